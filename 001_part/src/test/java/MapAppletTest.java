/*
 * Drives MapApplet the way a user does, through its own Swing controls, which the helpers reach by
 * private field name through reflection and operate on the event dispatch thread. One Board UDP
 * server on loopback is shared by all tests and seeded once with Home and Dateline. Saves made by
 * one test stay on that board, so later tests see them. Before each test a fresh applet is
 * launched through AppletHost, while a helper thread answers the address dialog that the launch
 * opens. Map requests are checked by capturing the line that AppletHost's context prints to
 * System.out.
 */
import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AppletHost;
import stubs.Board;

/** The jobs of MapApplet, run through the applet host stand-in against the board stand-in on loopback. */
public class MapAppletTest {

    static Board board;
    MapApplet applet;

    @BeforeClass
    public static void startBoard() throws Exception {
        board = new Board();
        // Board.run blocks on receive until the socket closes, so it needs its own thread.
        new Thread(board).start();
        // Order matters: the list test expects Home first and Dateline second. Dateline's
        // longitude of 179.8 lets the wrap test cross the 180 line.
        store("Home#42.388505#-71.199474");
        store("Dateline#10.0#179.8");
    }

    @AfterClass
    public static void stopBoard() {
        // Closing the socket makes the receive fail and ends Board.run's loop, which checks
        // isClosed.
        board.close();
    }

    /** Stores a location on the board the way the applet's save does. */
    static void store(String location) throws Exception {
        // Packet layout is byte 2, then "#name#lat#lon$", with one byte per char in ISO-8859-1.
        // The board drops the "$" and keeps "#Home#42.388505#-71.199474".
        byte[] data = ("\2#" + location + "$").getBytes(StandardCharsets.ISO_8859_1);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), Board.PORT));
        }
        // A store gets no UDP answer, so this polls the board's list until the location is there;
        // otherwise the applet could launch before the board holds it.
        while (!board.locations().contains("#" + location))
            Thread.sleep(10);
    }

    @Before
    public void launch() throws Exception {
        applet = launch("127.0.0.1");
    }

    /** Starts MapApplet in the host the way a user does, typing the address into its dialog, or cancelling it on null. */
    static MapApplet launch(String address, String... parameters) throws Exception {
        // The launch below cannot return while the dialog is open, so another thread polls for the
        // dialog and answers it.
        Thread answer = new Thread(() -> {
            JOptionPane pane;
            while ((pane = dialogPane()) == null)
                pause();
            JOptionPane typed = pane;
            // The pane is changed on the event dispatch thread. The input value is set before the
            // value because setting the value closes the dialog, and the input is read then.
            EventQueue.invokeLater(() -> {
                // UNINITIALIZED_VALUE with CANCEL_OPTION makes JOptionPane's input dialog return
                // null, as a real cancel does.
                typed.setInputValue(address == null ? JOptionPane.UNINITIALIZED_VALUE : address);
                typed.setValue(address == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
            });
        });
        answer.start();
        MapApplet launched = (MapApplet) AppletHost.launch("MapApplet", parameters);
        // Joining ensures the answering thread has finished before the test uses the applet.
        answer.join();
        return launched;
    }

    /** The message dialog on screen: JOptionPane's dialogs hold the pane as their only content. */
    static JOptionPane dialogPane() {
        // Window.getWindows also returns hidden windows from earlier launches, so only a showing
        // dialog counts; the first one found is used.
        for (Window window : Window.getWindows())
            if (window.isShowing() && window instanceof JDialog)
                return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
        return null;
    }

    static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Wrapped because it is called inside a Runnable, which cannot throw a checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        // Fields are looked up by exact name, so renaming one in MapApplet fails here at run time
        // with NoSuchFieldException.
        java.lang.reflect.Field field = MapApplet.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(applet);
    }

    void onEdt(Runnable action) throws Exception {
        // invokeAndWait makes the action's effects complete before the next assertion runs.
        EventQueue.invokeAndWait(action);
    }

    void click(String button) throws Exception {
        AbstractButton pressed = field(button);
        onEdt(pressed::doClick);
    }

    void pick(String name) throws Exception {
        JComboBox<?> choices = field("LocationChoices");
        onEdt(() -> choices.setSelectedItem(name));
    }

    double shown(String label) throws Exception {
        // Fails with NumberFormatException unless the label holds a plain decimal number.
        return Double.parseDouble(this.<JLabel>field(label).getText());
    }

    @Test
    public void startListsTheBoardsLocations() throws Exception {
        JComboBox<?> choices = field("LocationChoices");
        assertEquals("Home", choices.getItemAt(0));
        assertEquals("Dateline", choices.getItemAt(1));

        // A cancelled dialog falls back to the board address in the applet's parameter.
        applet = launch(null, "board=127.0.0.1");
        // A second launch, here with a cancelled dialog, still loads the same two seeded
        // locations.
        assertEquals("Dateline", this.<JComboBox<?>>field("LocationChoices").getItemAt(1));
    }

    @Test
    public void savedLocationsArePickedAndBadNamesRefused() throws Exception {
        JTextField name = field("SaveLocationTextField");
        AbstractButton save = field("SaveLocationButton");
        AbstractButton north = field("NButton");
        pick("Home");
        // Runs as one event-thread task, so no other event runs between the saves and the move.
        onEdt(() -> {
            name.setText("First");
            save.doClick();
            north.doClick();
            name.setText("Second");
            save.doClick();
        });
        JComboBox<?> choices = field("LocationChoices");
        assertEquals("Second", choices.getSelectedItem());
        // The save of "Second" is selected. One north step from Home, with the slider at its
        // starting value, moves 0.3 degrees: 42.388505 + 0.3 = 42.688505.
        assertEquals(42.688505, shown("LatitudeLabel"), 1e-9);

        pick("First");
        assertEquals(42.388505, shown("LatitudeLabel"), 1e-9);
        assertEquals(-71.199474, shown("LongitudeLabel"), 1e-9);

        // The board's count before the refused save; it must not change.
        int stored = board.locations().size();
        onEdt(() -> {
            name.setText("a#b");
            save.doClick();
        });
        // The refused name is replaced in the text field by this message.
        assertEquals("The name for the location cannot contain the char '$' or '#'.", name.getText());
        // A store has no reply to wait for, so this gives any packet sent by mistake time to
        // arrive.
        Thread.sleep(200);
        assertEquals(stored, board.locations().size());
    }

    @Test
    public void directionButtonsMoveBySliderStepAndWrapLongitude() throws Exception {
        JSlider degrees = field("DegreeSlider");
        onEdt(() -> degrees.setValue(10));
        // Slider value 10 shows 1.0, so the step is the slider value divided by ten; each button
        // below then moves by 1.0.
        assertEquals("1.0", this.<JLabel>field("DegreesToChangeLabel").getText());

        pick("Home");
        String[] buttons = {"NButton", "NEButton", "EButton", "SEButton", "SButton", "SWButton", "WButton", "NWButton"};
        // {latitude, longitude} change per button in steps: NE adds 1 to each, SW subtracts 1 from
        // each.
        int[][] moves = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        for (int i = 0; i < buttons.length; i++) {
            double lat = shown("LatitudeLabel"), lon = shown("LongitudeLabel");
            click(buttons[i]);
            assertEquals(buttons[i], lat + moves[i][0], shown("LatitudeLabel"), 1e-9);
            assertEquals(buttons[i], lon + moves[i][1], shown("LongitudeLabel"), 1e-9);
        }

        // The eight moves above add up to none; eight steps north stay within the latitude bounds.
        for (int i = 0; i < 8; i++)
            click("NButton");
        // The loop above ends back at 42.388505, so eight steps north give 42.388505 + 8 =
        // 50.388505.
        assertEquals(50.388505, shown("LatitudeLabel"), 1e-9);

        pick("Dateline");
        click("EButton");
        // East from 179.8 gives 180.8, which is shown as 180.8 - 360 = -179.2; West then crosses
        // back to 179.8.
        assertEquals(-179.2, shown("LongitudeLabel"), 1e-9);
        click("WButton");
        assertEquals(179.8, shown("LongitudeLabel"), 1e-9);
    }

    @Test
    public void mapOpensTheMapOrSatelliteViewThroughTheContext() throws Exception {
        JSlider zoom = field("ZoomLevelSlider");
        onEdt(() -> zoom.setValue(5));
        assertEquals("5", this.<JLabel>field("ZoomLevelLabel").getText());
        pick("Home");
        // Shared prefix: ll is latitude,longitude and the span is fixed. The suffix adds t=m for
        // map or t=h for satellite, then z for the zoom slider value.
        String where = "http://maps.google.com/maps?ll=42.388505,-71.199474&spn=0.009082,0.021458";
        assertEquals("showDocument " + where + "&t=m&z=5 in \"Google Maps\"", clickMap());
        click("UseSatelliteViewRadioButton");
        assertEquals("showDocument " + where + "&t=h&z=5 in \"Google Maps\"", clickMap());
    }

    /** Clicks MAP and returns what the host printed of the document it was asked to show. */
    String clickMap() throws Exception {
        // AppletHost's context prints showDocument calls, so System.out is swapped for a buffer.
        // It is restored in finally, so a failing click does not leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            click("MAPButton");
        } finally {
            System.setOut(out);
        }
        // \R matches any line break; the board's own log lines may be printed in between. The
        // whole output is returned when no showDocument line appears, so a failing assertion shows
        // what was printed.
        for (String line : printed.toString().split("\\R"))
            if (line.startsWith("showDocument"))
                return line;
        return printed.toString();
    }
}
