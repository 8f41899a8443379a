/*
 * Checks IDigiDeviceDiscoverer against one DeviceCloudServer over HTTPS, shared by all tests:
 * device listing, a rejected password, and answers given directly as XML strings.
 */
package fenvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.DeviceCloudServer;

public class IDigiDeviceDiscovererTest {

	/**
	 * dev-1 is connected with LED 1 on and LED 2 off; dev-2 has no LED states, so it is reported
	 * as not connected.
	 */
	static DeviceCloudServer cloud = new DeviceCloudServer("user", "secret", "dev-1:on:off", "dev-2");
	static String host;

	@BeforeClass
	public static void startCloud() throws Exception {
		// Port 0 lets the server pick a free port. trustedKeyStore also sets the JVM trust store,
		// so the discoverer's HTTPS connection accepts the server's certificate.
		host = "127.0.0.1:" + cloud.start(0, SendRequest_threadTest.trustedKeyStore(), "changeit");
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Test
	public void discoversTheAccountsDevices() {
		ArrayList<IDigiDevice> devices = new IDigiDeviceDiscoverer(host, "user", "secret", 5).getDevices();
		assertEquals(2, devices.size());
		IDigiDevice first = devices.get(0);
		assertEquals("dev-1", first.getConnectWareID());
		assertTrue(first.isConnected());
		assertEquals("LED board", first.getProduct());
		assertEquals("1", first.getGroup());
		// Product, group and IP are the same fixed values that the server reports for every
		// device.
		assertEquals("127.0.0.1", first.getIP());
		assertEquals("dev-2", devices.get(1).getConnectWareID());
		assertFalse(devices.get(1).isConnected());
	}

	@Test
	public void wrongPasswordIsReported() {
		IDigiDeviceDiscoverer discoverer = new IDigiDeviceDiscoverer(host, "user", "wrong", 5);
		assertNull(discoverer.getDevices());
		assertEquals("Error retrieving iDigi devices: iDigi user or password not valid.", discoverer.getErrorMessage());
	}

	@Test
	public void answersHandedInAsStrings() {
		// A single XML string is parsed in place of a server answer: zero rows gives an empty
		// list, and a document that is not a result gives null with an error message.
		assertTrue(new IDigiDeviceDiscoverer("<result><resultTotalRows>0</resultTotalRows></result>").getDevices().isEmpty());
		IDigiDeviceDiscoverer discoverer = new IDigiDeviceDiscoverer("<error/>");
		assertNull(discoverer.getDevices());
		assertEquals("Error retrieving iDigi devices: Invalid answer", discoverer.getErrorMessage());
	}
}
