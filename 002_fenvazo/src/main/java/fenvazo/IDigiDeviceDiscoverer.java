/*
 * Lists the devices of an account on the iDigi service, either by fetching the DeviceCore resource
 * over HTTPS with Basic authentication or by parsing an XML response supplied up front. getDevices
 * picks the path by whether a response string is set, then passes the XML to parseResponse.
 * parseResponse hands each DeviceCore element to parseDevice, which appends to the shared devices
 * list. Caught failures become a null return plus a text kept in errorMessage, which callers read
 * through getErrorMessage after a null result.
 */
package fenvazo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class IDigiDeviceDiscoverer {

	private static final String HTTP_HEAD = "https://";
	private static final String REQUEST_PATH = "/ws/DeviceCore";

	private static final String FIELD_RESULT = "result";
	private static final String FIELD_TOTAL_ROWS = "resultTotalRows";
	private static final String FIELD_RESULT_SIZE = "resultSize";
	private static final String FIELD_DEVICE_CORE = "DeviceCore";
	private static final String FIELD_DEV_CELLULAR_MODEM_ID = "devCellularModemId";
	private static final String FIELD_DEV_CONNECTWARE_ID = "devConnectwareId";
	private static final String FIELD_DEV_EFFECTIVE_END_DATE = "devEffectiveEndDate";
	private static final String FIELD_DEV_EFFECTIVE_START_DATE = "devEffectiveStartDate";
	private static final String FIELD_DEV_ID = "devId";
	private static final String FIELD_DEV_MAC = "devMac";
	private static final String FIELD_DEV_PART_NUMBER = "devPartNumber";
	private static final String FIELD_DEV_RECORD_END_DATE = "devRecordEndDate";
	private static final String FIELD_DEV_RECORD_START_DATE = "devRecordStartDate";
	private static final String FIELD_DEV_SERIAL_NO = "devSerialNo";
	private static final String FIELD_DEV_TERMINATED = "devTerminated";
	private static final String FIELD_DEV_VERSION = "devVersion";
	private static final String FIELD_DP_CONNECTION_STATUS = "dpConnectionStatus";
	private static final String FIELD_DP_CONTACT = "dpContact";
	private static final String FIELD_DP_DESCRIPTION = "dpDescription";
	private static final String FIELD_DP_DNS_HOST = "dpDnshost";
	private static final String FIELD_DP_DEVICE_TYPE = "dpDeviceType";
	private static final String FIELD_DP_FIRMWARE_LEVEL = "dpFirmwareLevel";
	private static final String FIELD_DP_FIRMWARE_LEVEL_DESC = "dpFirmwareLevelDesc";
	private static final String FIELD_DP_GLOBAL_IP = "dpGlobalIp";
	private static final String FIELD_DP_LAST_CONNECT_TIME = "dpLastConnectTime";
	private static final String FIELD_DP_LAST_KNOWN_IP = "dpLastKnownIp";
	private static final String FIELD_DP_LOCATION = "dpLocation";
	private static final String FIELD_DP_MAP_LAT = "dpMapLat";
	private static final String FIELD_DP_MAP_LONG = "dpMapLong";
	private static final String FIELD_DP_PAN_ID = "dpPanId";
	private static final String FIELD_DP_RESTRICTED_STATUS = "dpRestrictedStatus";
	private static final String FIELD_DP_SERVER_ID = "dpServerId";
	private static final String FIELD_ID = "id";
	private static final String FIELD_CST_ID = "cstId";
	private static final String FIELD_GRP_ID = "grpId";
	private static final String FIELD_XP_EXT_ADDR = "xpExtAddr";

	private String user;
	private String password;
	private String host;
	/**
	 * Holds the text of the last failure; read it after getDevices returns null.
	 */
	private String errorMessage;
	private String response;

	/**
	 * Each parse clears and refills this list and then returns this same instance, so a list
	 * obtained from an earlier call changes on the next one.
	 */
	ArrayList<IDigiDevice> devices = new ArrayList<IDigiDevice>();
	/**
	 * Read timeout in seconds; it is multiplied by 1000 before it is set on the connection.
	 */
	private int timeout;

	public IDigiDeviceDiscoverer(String host, String user, String password,
			int timeout) {
		this.user = user;
		this.password = password;
		this.host = host;
		this.timeout = timeout;
	}

	/**
	 * A discoverer built this way never contacts the network, because getDevices parses this text;
	 * host and credentials stay null.
	 */
	public IDigiDeviceDiscoverer(String response) {
		this.response = response;
	}

	/**
	 * A non-null value makes later getDevices calls parse this text, and setting null sends them
	 * back to the network request.
	 */
	public void setResponse(String response) {
		this.response = response;

	}

	public ArrayList<IDigiDevice> getDevices() {

		// A stored response takes priority over the network, and its parse errors become an error
		// message and a null result.
		if (this.response != null) {
			try {
				return parseResponse(this.response);
			} catch (JDOMException e1) {
				errorMessage = "Error retrieving iDigi devices: "
						+ e1.getMessage();

				return null;
			} catch (IOException e1) {

				errorMessage = "Error retrieving iDigi devices: "
						+ e1.getMessage();

				return null;
			}

		} else {

			// errorMessage is reset only on this network path; the stored-response path leaves an
			// earlier message in place.
			errorMessage = "";
			HttpURLConnection connection = null;
			BufferedReader read = null;
			try {

				URL url = new URL(HTTP_HEAD + host + REQUEST_PATH);
				connection = (HttpURLConnection) url.openConnection();
				// Example: a timeout of 30 gives a read timeout of 30000 ms.
				connection.setReadTimeout(timeout * 1000);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				// Credentials must be applied before getInputStream, which sends the request.
				setCredentials(connection, user, password);
				read = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				StringBuilder response = new StringBuilder();
				while ((line = read.readLine()) != null) {

					response.append(line);
				}

				// getInputStream has already thrown an IOException for 4xx and 5xx statuses, so
				// this check catches the remaining non-200 codes.
				int responseCode = connection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {

					errorMessage = "Error retrieving iDigi devices: HTTP Status "
							+ responseCode
							+ " - "
							+ connection.getResponseMessage();
					return null;
				
				}else{
					return parseResponse(response.toString());	
				}
				
			} catch (MalformedURLException e) {
				errorMessage = "Error retrieving iDigi devices: " + e.getMessage();
				
				return null;
			} catch (IOException e) {
			
				// HttpURLConnection reports an exceeded redirect limit with this message, and the
				// code treats that case as rejected credentials.
				if (e.getMessage().contains("Server redirected too many")) {
					errorMessage = "Error retrieving iDigi devices: iDigi user or password not valid.";
				} else {
					errorMessage = "Error retrieving iDigi devices: "
							+ e.getMessage();
				}
				
				return null;
			} catch (JDOMException e) {
				errorMessage = "Error retrieving iDigi devices: "
						+ e.getMessage();
				
				return null;
			} finally {
				// The reader is closed and the connection disconnected on every exit, including
				// the early returns above.
				if (read != null)
					try {
						read.close();
					} catch (IOException e) {
					}
				if (connection != null)
					connection.disconnect();
			}
			

		}

	}

	private ArrayList<IDigiDevice> parseResponse(String response) throws JDOMException, IOException{
		
		devices.clear();
					
			SAXBuilder parser = new SAXBuilder();
			// External entities and external DTDs are switched off, so parsing reads nothing
			// beyond the given string.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc;
			
				doc = parser.build(new StringReader(response));
			
			Element root = doc.getRootElement();
			// Only a root named result is accepted; any other root sets errorMessage and yields
			// null.
			if (root.getName().equals(FIELD_RESULT)) {

				Element results = root.getChild(FIELD_TOTAL_ROWS);
				// A total of 0 returns the emptied list without looking for DeviceCore elements.
				if (Integer.parseInt(results.getValue()) == 0)
					return devices;

				List<Element> devicesFound = root.getChildren(FIELD_DEVICE_CORE);
				Iterator<Element> it = devicesFound.iterator();
				while (it.hasNext()) {
					Element deviceElement = it.next();
					parseDevice(deviceElement);
				}

				return devices;

			} else {
				errorMessage = "Error retrieving iDigi devices: Invalid answer";
				
				return null;
			}
	}

	/**
	 * Builds one IDigiDevice from a DeviceCore element and appends it to devices; an element whose
	 * devConnectwareId is missing or blank is skipped.
	 */
	private void parseDevice(Element deviceElement) {
		if (deviceElement == null)
			return;

		String connectWareID = deviceElement.getChildText(FIELD_DEV_CONNECTWARE_ID);
		if ((connectWareID == null) || (connectWareID.trim().length() == 0)) {
			return;
		} else {

			IDigiDevice device = new IDigiDevice(connectWareID);

			// The status text must parse as an integer. A value of 1 means connected and any other
			// value means disconnected, so "0" gives false.
			int connected = Integer.parseInt(deviceElement.getChildText(FIELD_DP_CONNECTION_STATUS));
			if (connected == 1) {
				device.setConnected(true);
			} else
				device.setConnected(false);

			device.setProduct(deviceElement.getChildText(FIELD_DP_DEVICE_TYPE));
			device.setGroup(deviceElement.getChildText(FIELD_GRP_ID));
			// getChild returns null when the element is absent, so the IP is set only when the
			// response carries one.
			Element ipElement = deviceElement.getChild(FIELD_DP_LAST_KNOWN_IP);
			if (ipElement != null)
				device.setIP(ipElement.getValue());

			devices.add(device);
		}

	}

	/**
	 * Builds "user" or "user:password" for Basic authentication, adding the password only after a
	 * non-empty user name. For example, user "a" and password "b" give "a:b", while an empty user
	 * gives no header and no authenticator.
	 */
	private void setCredentials(HttpURLConnection conn, String username,
			String password) {

		StringBuilder credentials = new StringBuilder();
		if ((username != null) && (username.length() > 0))
			credentials.append(username);
		if ((password != null) && (credentials.length() > 0))
			credentials.append(":").append(password);

		// The default Authenticator is JVM-wide, so it is cleared first and replaced only when
		// credentials exist, leaving no earlier login for later connections.
		Authenticator.setDefault(null);
		if (credentials.length() > 0) {
			conn.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeString(credentials.toString(), false));

			Authenticator.setDefault(new HttpAuthenticator(username, password));
		}
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Answers every authentication challenge the JDK raises with the same fixed user and password.
	 */
	public static class HttpAuthenticator extends Authenticator {
		private String user;
		private String password;

		public HttpAuthenticator(String user, String password) {
			this.user = user;
			this.password = password;
		}

		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(user, password.toCharArray());
		}
	}

}
