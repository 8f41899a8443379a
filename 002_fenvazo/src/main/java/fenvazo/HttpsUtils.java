/*
 * Sets, as the default for every HttpsURLConnection created afterwards, a TLS socket factory whose
 * certificate checks come from HttpsTrustManager.
 */
package fenvazo;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpsUtils {

	public static void initializeHttps() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new HttpsTrustManager() }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}
}
