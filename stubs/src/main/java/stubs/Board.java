/*
 * Stand-in for the embedded board that MapApplet talks to: a plain UDP server, not the board's
 * firmware. It keeps saved locations in memory, in order. A packet of byte 2 then
 * "#name#lat#lon$" stores one (no answer); a packet starting with byte 1 is answered, to its
 * sender, with one "3#name#lat#lon" packet per stored location, then a "6" packet.
 *
 * java stubs.Board        (listens on 127.0.0.1:2001, the port that MapApplet sends to)
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Board implements Runnable {

    public static final int PORT = 2001;

    private final DatagramSocket socket;
    private final List<String> locations = new CopyOnWriteArrayList<>();

    public Board() throws IOException {
        socket = new DatagramSocket(PORT, InetAddress.getLoopbackAddress());
    }

    public void run() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                handle(packet.getData()[0], new String(buf, 1, packet.getLength() - 1, StandardCharsets.ISO_8859_1),
                        packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    private void handle(byte type, String rest, SocketAddress sender) throws IOException {
        if (type == 2 && rest.endsWith("$")) {
            String location = rest.substring(0, rest.length() - 1);
            locations.add(location);
            System.out.println("board stores " + location);
        } else if (type == 1) {
            for (String location : locations)
                send("3" + location, sender);
            send("6", sender);
        }
    }

    private void send(String message, SocketAddress to) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.ISO_8859_1);
        socket.send(new DatagramPacket(data, data.length, to));
        System.out.println("board sends " + message);
    }

    /** The stored locations, each as "#name#lat#lon". */
    public List<String> locations() {
        return locations;
    }

    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("board stand-in on UDP 127.0.0.1:" + PORT);
        new Board().run();
    }
}
