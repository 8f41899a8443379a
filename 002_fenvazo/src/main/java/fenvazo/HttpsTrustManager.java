/*
 * Implements an X509 trust manager that hands every client check, server check and accepted-issuer
 * query to a SunX509 trust manager built from the JVM's default trust material.
 */
package fenvazo;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsTrustManager implements X509TrustManager {

	KeyStore keyStore = null;
	X509TrustManager sunX509TrustManager = null;

	/**
	 * Setup exceptions are printed and not rethrown, so construction always completes.
	 */
	public HttpsTrustManager() {
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			initSunX509TrustManager(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		sunX509TrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		sunX509TrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return sunX509TrustManager.getAcceptedIssuers();
	}

	private void initSunX509TrustManager(KeyStore keystore) {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance("SunX509");
			// Passing a null key store makes the factory use the JVM's default trust store.
			tmf.init(keystore);
			TrustManager tms[] = tmf.getTrustManagers();
			// Only the first trust manager the factory returns is kept as the delegate.
			sunX509TrustManager = (X509TrustManager) tms[0];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
