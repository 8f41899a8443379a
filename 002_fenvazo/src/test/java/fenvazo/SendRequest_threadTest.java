package fenvazo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

import stubs.DeviceCloudServer;

public class SendRequest_threadTest {

	/** Makes a key store for the cloud stand-in on 127.0.0.1 and names it as the JVM's trust store. */
	static String trustedKeyStore() throws Exception {
		File keyStore = new File(Files.createTempDirectory("https").toFile(), "cloud.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit",
				"-alias", "cloud", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		return keyStore.getPath();
	}

	@Test
	public void httpsRequestsTrustTheJvmsTrustStore() throws Exception {
		// The JVM's default HTTPS context is made now, before the trust store names the stand-in's
		// certificate: only a context that HttpsUtils makes afterwards can trust it.
		HttpsURLConnection.getDefaultSSLSocketFactory();
		DeviceCloudServer cloud = new DeviceCloudServer("user", "secret", "dev-1:off:on");
		int port = cloud.start(0, trustedKeyStore(), "changeit");
		String request = "<sci_request><send_message><targets><device id=\"dev-1\"/></targets><rci_request>"
				+ "<do_command><led_read number=\"2\"/></do_command></rci_request></send_message></sci_request>";
		String response = new SendRequest_thread().sendRequest(request, "user", "secret",
				"https://127.0.0.1:" + port + "/ws/sci");
		cloud.stop();
		assertEquals("<sci_reply version=\"1.0\"><send_message><device id=\"dev-1\"><rci_reply version=\"1.1\">"
				+ "<do_command target=\"user_defined\"><led_read number=\"2\">on</led_read></do_command>"
				+ "</rci_reply></device></send_message></sci_reply>", response);
	}
}
