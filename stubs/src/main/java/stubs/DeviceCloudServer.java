/*
 * Stand-in for the device-cloud server that 002_fenvazo talks to: a plain loopback server, not the
 * real service. It serves GET /ws/DeviceCore (the account's device list) and POST /ws/sci (led_read
 * commands), both behind HTTP Basic auth, over HTTP, or over HTTPS when given a PKCS12 key store.
 * Its devices and their LED states live in memory; a line "<id> <led> <on|off>" on standard input
 * changes a state while it runs.
 *
 * java stubs.DeviceCloudServer [--https keystore.p12 storepass] port user password device...
 * where a device is "id:led1:led2" (connected, e.g. dev1:on:off) or "id" (not connected).
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class DeviceCloudServer {

    private final String expectedAuthorization;
    /** LED states by device id, in the order given; null for a device that is not connected. */
    private final Map<String, String[]> devices = new LinkedHashMap<>();
    private HttpServer server;

    public DeviceCloudServer(String user, String password, String... deviceSpecs) {
        expectedAuthorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        for (String spec : deviceSpecs) {
            String[] parts = spec.split(":");
            devices.put(parts[0], parts.length == 3 ? new String[] {parts[1], parts[2]} : null);
        }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), with HTTPS when keyStore is not null; returns the port. */
    public int start(int port, String keyStore, String storePassword) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (keyStore == null) {
            server = HttpServer.create(address, 0);
        } else {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keyStore)) {
                store.load(in, storePassword.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, storePassword.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        }
        server.createContext("/ws/DeviceCore", exchange -> answer(exchange, this::deviceCore));
        server.createContext("/ws/sci", exchange -> answer(exchange, () -> sci(exchange.getRequestBody().readAllBytes())));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setLed(String deviceId, int number, String state) {
        String[] leds = devices.get(deviceId);
        if (leds == null)
            throw new IllegalArgumentException("no connected device " + deviceId);
        leds[number - 1] = state;
        System.out.println("device " + deviceId + " LED " + number + " is now " + state);
    }

    private void answer(HttpExchange exchange, Callable<String> answer) throws IOException {
        if (!expectedAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"device cloud\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        int status = 200;
        String xml;
        try {
            xml = answer.call();
        } catch (Exception e) {
            status = 400;
            xml = "<error>" + e + "</error>";
        }
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String deviceCore() {
        StringBuilder xml = new StringBuilder("<result><resultTotalRows>" + devices.size()
                + "</resultTotalRows><resultSize>" + devices.size() + "</resultSize>");
        for (Map.Entry<String, String[]> device : devices.entrySet()) {
            xml.append("<DeviceCore><devConnectwareId>").append(device.getKey())
                    .append("</devConnectwareId><dpConnectionStatus>").append(device.getValue() == null ? 0 : 1)
                    .append("</dpConnectionStatus><dpDeviceType>LED board</dpDeviceType><grpId>1</grpId>")
                    .append("<dpLastKnownIp>127.0.0.1</dpLastKnownIp></DeviceCore>");
        }
        return xml.append("</result>").toString();
    }

    /**
     * This stub answers only led_read, from its in-memory states, and ignores any other command in
     * the request, where the real service passes the request on to the device itself.
     */
    private String sci(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        String id = ((Element) doc.getElementsByTagName("device").item(0)).getAttribute("id");
        StringBuilder xml = new StringBuilder("<sci_reply version=\"1.0\"><send_message><device id=\"")
                .append(id).append("\">");
        synchronized (this) {
            String[] leds = devices.get(id);
            if (leds == null) {
                xml.append("<error id=\"2001\"><desc>Device ").append(id)
                        .append(devices.containsKey(id) ? " is not connected" : " is not known")
                        .append("</desc></error>");
            } else {
                xml.append("<rci_reply version=\"1.1\"><do_command target=\"user_defined\">");
                NodeList reads = doc.getElementsByTagName("led_read");
                for (int i = 0; i < reads.getLength(); i++) {
                    String number = ((Element) reads.item(i)).getAttribute("number");
                    xml.append("<led_read number=\"").append(number).append("\">")
                            .append(leds[Integer.parseInt(number) - 1]).append("</led_read>");
                }
                xml.append("</do_command></rci_reply>");
            }
        }
        return xml.append("</device></send_message></sci_reply>").toString();
    }

    public static void main(String[] args) throws Exception {
        String keyStore = null, storePassword = null;
        if (args.length > 0 && args[0].equals("--https")) {
            keyStore = args[1];
            storePassword = args[2];
            args = Arrays.copyOfRange(args, 3, args.length);
        }
        DeviceCloudServer cloud = new DeviceCloudServer(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        int port = cloud.start(Integer.parseInt(args[0]), keyStore, storePassword);
        System.out.println("device cloud stand-in on " + (keyStore == null ? "http" : "https") + "://127.0.0.1:" + port
                + " with " + cloud.devices.keySet() + "; type \"<id> <led> <on|off>\" to change a LED");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+");
            try {
                cloud.setLed(words[0], Integer.parseInt(words[1]), words[2]);
            } catch (RuntimeException e) {
                System.out.println("usage: <id> <led> <on|off> (" + e + ")");
            }
        }
    }
}
