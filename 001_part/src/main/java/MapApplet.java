/*
 * Runs a Swing applet that keeps a current latitude and longitude, lets the user step it in eight
 * compass directions, and opens a web map page centred on it, while named locations are stored on
 * a board and read back over UDP. init builds the widgets and then calls setup on the event
 * thread; setup opens the socket, asks for the board address, fetches the saved list and fills the
 * combo box. The fields lat, lon, locations, socket and serverAddr are shared by the handlers. The
 * direction buttons change lat and lon and then call update_lat_lon_info to wrap and display them,
 * saving sends one record and reloads the whole list, and choosing a list entry copies its
 * coordinates into lat and lon. Each request is one datagram whose first byte is a command code,
 * and replies are '#'-separated text.
 */
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applet whose listeners all run on the Swing event thread and share the coordinate, socket and
 * location-list fields declared after the handlers.
 */
public class MapApplet extends JApplet {

    public void init() {
        try {
            // invokeAndWait builds the widgets and runs setup on the event dispatch thread and
            // blocks init until both finish, so the address dialog and the first list download
            // happen before init returns; an interruption or an exception thrown inside run is
            // only printed.
            EventQueue.invokeAndWait(new Runnable() {

                public void run() {
                    initComponents();
                    setup();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void destroy() {
        // socket is still null when setup never reached or failed the DatagramSocket constructor,
        // so the check avoids closing a socket that was never opened.
        if (socket != null) {
            socket.close();
        }
    }

    private void initComponents() {
        // Every widget is created before any is configured, because the listeners and layout
        // groups below refer to several of them.
        MapTypeButtonGroup = new ButtonGroup();
        GoogleApp = new JPanel();
        ControlPanel = new JPanel();
        NWButton = new JButton();
        NButton = new JButton();
        NEButton = new JButton();
        WButton = new JButton();
        SWButton = new JButton();
        MAPButton = new JButton();
        EButton = new JButton();
        SButton = new JButton();
        SEButton = new JButton();
        DegreeSlider = new JSlider();
        DegreeIndentifier = new JLabel();
        DegreesToChangeLabel = new JLabel();
        ZoomLevelSlider = new JSlider();
        ZoonIndentifier = new JLabel();
        ZoomLevelLabel = new JLabel();
        UseMapViewRadioButton = new JRadioButton();
        UseSatelliteViewRadioButton = new JRadioButton();
        InformationPanel = new JPanel();
        LatitudeIndentifier = new JLabel();
        LatitudeLabel = new JLabel();
        LongitudeIdentifier = new JLabel();
        LongitudeLabel = new JLabel();
        SaveLocationTextField = new JTextField();
        SaveLocationButton = new JButton();
        LocationChoices = new JComboBox<String>();
        InstructionsPane = new JPanel();
        InstructionTextBox = new JScrollPane();
        jTextArea1 = new JTextArea();
        ControlPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        NWButton.setText("NW");
        // Each of the nine direction and MAP buttons forwards its click to a matching private
        // handler; apart from a list choice, those handlers are the only code that changes lat and
        // lon.
        NWButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                NWButtonActionPerformed(evt);
            }
        });
        NButton.setText("N");
        NButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                NButtonActionPerformed(evt);
            }
        });
        NEButton.setText("NE");
        NEButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                NEButtonActionPerformed(evt);
            }
        });
        WButton.setText("W");
        WButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                WButtonActionPerformed(evt);
            }
        });
        SWButton.setText("SW");
        SWButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                SWButtonActionPerformed(evt);
            }
        });
        MAPButton.setText("MAP");
        MAPButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MAPButtonActionPerformed(evt);
            }
        });
        EButton.setText("E");
        EButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                EButtonActionPerformed(evt);
            }
        });
        SButton.setText("S");
        SButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                SButtonActionPerformed(evt);
            }
        });
        SEButton.setText("SE");
        SEButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                SEButtonActionPerformed(evt);
            }
        });
        // The range 1 to 10 is read as tenths of a degree, so each direction click moves 0.1 to
        // 1.0 degrees; the default 3 gives 0.3.
        DegreeSlider.setMaximum(10);
        DegreeSlider.setMinimum(1);
        DegreeSlider.setMinorTickSpacing(1);
        DegreeSlider.setValue(3);
        DegreeSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                DegreeSliderStateChanged(evt);
            }
        });
        DegreeIndentifier.setText("Degrees to Change:");
        // The label is set from the slider once here, because the change listener only runs on
        // later moves; the default 3 shows 0.3.
        DegreesToChangeLabel.setText(Double.toString(DegreeSlider.getValue() / 10.0));
        // Zoom runs from 1 to 19 and is passed unchanged as the z value of the map URL; it starts
        // at 14.
        ZoomLevelSlider.setMaximum(19);
        ZoomLevelSlider.setMinimum(1);
        ZoomLevelSlider.setMinorTickSpacing(1);
        ZoomLevelSlider.setValue(14);
        ZoomLevelSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                ZoomLevelSliderStateChanged(evt);
            }
        });
        ZoonIndentifier.setText("Level of Zoom:");
        ZoomLevelLabel.setText(Integer.toString(ZoomLevelSlider.getValue()));
        // Both radio buttons share one group so only one can be selected; map view starts
        // selected, so MAPButtonActionPerformed uses t=m until satellite view is chosen.
        MapTypeButtonGroup.add(UseMapViewRadioButton);
        UseMapViewRadioButton.setSelected(true);
        UseMapViewRadioButton.setText("Use Map View");
        UseMapViewRadioButton.setAutoscrolls(true);
        MapTypeButtonGroup.add(UseSatelliteViewRadioButton);
        UseSatelliteViewRadioButton.setText("Use Satelitte View");
        GroupLayout ControlPanelLayout = new GroupLayout(ControlPanel);
        ControlPanel.setLayout(ControlPanelLayout);
        ControlPanelLayout.setHorizontalGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ControlPanelLayout.createSequentialGroup().addContainerGap().addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ControlPanelLayout.createSequentialGroup().addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(DegreeSlider, 0, 0, Short.MAX_VALUE).addGroup(ControlPanelLayout.createSequentialGroup().addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addGroup(GroupLayout.Alignment.LEADING, ControlPanelLayout.createSequentialGroup().addComponent(SWButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(SButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.LEADING, ControlPanelLayout.createSequentialGroup().addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(WButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(NWButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(NButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(MAPButton, GroupLayout.Alignment.TRAILING)))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(NEButton, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE).addComponent(EButton, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE).addComponent(SEButton, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)))).addGroup(GroupLayout.Alignment.TRAILING, ControlPanelLayout.createSequentialGroup().addComponent(DegreeIndentifier, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(DegreesToChangeLabel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))).addContainerGap()).addGroup(ControlPanelLayout.createSequentialGroup().addComponent(ZoomLevelSlider, 0, 0, Short.MAX_VALUE).addGap(12, 12, 12)).addGroup(GroupLayout.Alignment.TRAILING, ControlPanelLayout.createSequentialGroup().addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(UseSatelliteViewRadioButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE).addComponent(UseMapViewRadioButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE).addGroup(ControlPanelLayout.createSequentialGroup().addComponent(ZoonIndentifier, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ZoomLevelLabel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))).addContainerGap()))));
        // Stacks three button rows, NW N NE, then W MAP E, then SW S SE, so MAP sits at the
        // centre, followed by the degree slider and its value, the zoom slider and its value, and
        // the two radio buttons.
        ControlPanelLayout.setVerticalGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ControlPanelLayout.createSequentialGroup().addContainerGap().addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(NWButton).addComponent(NButton).addComponent(NEButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(MAPButton).addComponent(EButton).addComponent(WButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(SWButton).addComponent(SEButton).addComponent(SButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(DegreeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(DegreeIndentifier).addComponent(DegreesToChangeLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ZoomLevelSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ControlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(ZoonIndentifier).addComponent(ZoomLevelLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(UseMapViewRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(UseSatelliteViewRadioButton).addContainerGap()));
        InformationPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        LatitudeIndentifier.setText("Latitude:");
        // These placeholder texts are replaced by update_lat_lon_info, which setup calls before
        // any network work.
        LatitudeLabel.setText("jLabel2");
        LongitudeIdentifier.setText("Longitude:");
        LongitudeLabel.setText("jLabel1");
        // This prompt is sent as the name if the user saves without editing it.
        SaveLocationTextField.setText("Enter Name For This Location");
        SaveLocationButton.setText("Save This Location");
        SaveLocationButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                SaveLocationButtonActionPerformed(evt);
            }
        });
        // Runs whenever the combo box selection changes, including selections made by code such as
        // setSelectedIndex in SaveLocationButtonActionPerformed.
        LocationChoices.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                LocationChoicesActionPerformed(evt);
            }
        });
        GroupLayout InformationPanelLayout = new GroupLayout(InformationPanel);
        InformationPanel.setLayout(InformationPanelLayout);
        InformationPanelLayout.setHorizontalGroup(InformationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(InformationPanelLayout.createSequentialGroup().addContainerGap().addGroup(InformationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(SaveLocationTextField, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE).addGroup(InformationPanelLayout.createSequentialGroup().addGroup(InformationPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(LongitudeIdentifier, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(LatitudeIndentifier, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(InformationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(LongitudeLabel, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).addComponent(LatitudeLabel, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE))).addComponent(SaveLocationButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE).addComponent(LocationChoices, 0, 452, Short.MAX_VALUE)).addContainerGap()));
        InformationPanelLayout.setVerticalGroup(InformationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(InformationPanelLayout.createSequentialGroup().addContainerGap().addGroup(InformationPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(LatitudeIndentifier).addComponent(LatitudeLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(InformationPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(LongitudeIdentifier).addComponent(LongitudeLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(SaveLocationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(SaveLocationButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(LocationChoices, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        InstructionsPane.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new Font("Verdana", 0, 10));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText("Instructions:\n\nTo open a map at the current Latitude \nand longitude values click on the MAP \nbutton in the middle of the direction \narrows.  This will open a new window with \nthe map loaded in it.\n\nUse the Cardinal direction arrows to \nchange the value of Latitude and \nLongitude.\n\nTo change how many degrees are \nchanged when a button is pressed used \nthe top slider. \n\nTo change the level of zoom, use the \nzoom slider.  The higher the number the \ncloser zoomed in you are.\n\nChoose between Map view and the \nSatellite view using the radio buttons.\n\nTo save the current location for later use \nenter a name for the location and click \nthe 'Save This Location' button.\n\nTo retrieve a saved location select it \nfrom the drop down box.");
        InstructionTextBox.setViewportView(jTextArea1);
        GroupLayout InstructionsPaneLayout = new GroupLayout(InstructionsPane);
        InstructionsPane.setLayout(InstructionsPaneLayout);
        InstructionsPaneLayout.setHorizontalGroup(InstructionsPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(InstructionsPaneLayout.createSequentialGroup().addContainerGap().addComponent(InstructionTextBox, GroupLayout.PREFERRED_SIZE, 261, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        InstructionsPaneLayout.setVerticalGroup(InstructionsPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(InstructionsPaneLayout.createSequentialGroup().addContainerGap().addComponent(InstructionTextBox, GroupLayout.PREFERRED_SIZE, 232, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        GroupLayout GoogleAppLayout = new GroupLayout(GoogleApp);
        GoogleApp.setLayout(GoogleAppLayout);
        // Puts ControlPanel and InstructionsPane side by side, with InformationPanel spanning the
        // full width below them.
        GoogleAppLayout.setHorizontalGroup(GoogleAppLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GoogleAppLayout.createSequentialGroup().addContainerGap().addGroup(GoogleAppLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(InformationPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.LEADING, GoogleAppLayout.createSequentialGroup().addComponent(ControlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(InstructionsPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        GoogleAppLayout.setVerticalGroup(GoogleAppLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, GoogleAppLayout.createSequentialGroup().addContainerGap().addGroup(GoogleAppLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(InstructionsPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(ControlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(InformationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(GoogleApp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(GoogleApp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
    }
    // Variables declaration - do not modify  
    private JPanel ControlPanel;
    private JLabel DegreeIndentifier;
    private JSlider DegreeSlider;
    private JLabel DegreesToChangeLabel;
    private JButton EButton;
    private JPanel GoogleApp;
    private JPanel InformationPanel;
    private JScrollPane InstructionTextBox;
    private JPanel InstructionsPane;
    private JLabel LatitudeIndentifier;
    private JLabel LatitudeLabel;
    private JComboBox LocationChoices;
    private JLabel LongitudeIdentifier;
    private JLabel LongitudeLabel;
    private JButton MAPButton;
    private ButtonGroup MapTypeButtonGroup;
    private JButton NButton;
    private JButton NEButton;
    private JButton NWButton;
    private JButton SButton;
    private JButton SEButton;
    private JButton SWButton;
    private JButton SaveLocationButton;
    private JTextField SaveLocationTextField;
    private JRadioButton UseMapViewRadioButton;
    private JRadioButton UseSatelliteViewRadioButton;
    private JButton WButton;
    private JLabel ZoomLevelLabel;
    private JSlider ZoomLevelSlider;
    private JLabel ZoonIndentifier;
    private JTextArea jTextArea1;
    // End of variables declaration   

    private void setup() {
        // Wraps and shows the starting coordinates first, so the labels are filled even if the
        // socket or address steps below fail and return early.
        update_lat_lon_info();
        try {
            socket = new DatagramSocket();
            // Each receive waits at most 1500 ms; getSavedLocations relies on this so a missing
            // end-of-list reply cannot hold the event thread indefinitely.
            socket.setSoTimeout(1500);
        } catch (Exception e) {
            System.out.println("Unable to set the Timeout on the socket");
            // Returning here leaves serverAddr null and the location list and combo box empty.
            return;
        }
        System.out.println("Socket created");
        try {
            String address = JOptionPane.showInputDialog(
                    null,
                    "Enter the boards IP Address",
                    "What is the boards IP Address?",
                    JOptionPane.QUESTION_MESSAGE);
            // An empty or cancelled entry falls back to the applet's "board" parameter, else to a
            // built-in board address.
            if (address == null || address.trim().equals("")) {
                String board = getParameter("board");
                address = board == null ? "10.52.35.102" : board;
            }
            // A host name is resolved by lookup; an unknown host throws UnknownHostException, an
            // IOException, and setup stops without loading saved locations.
            serverAddr = InetAddress.getByName(address);
        } catch (IOException e) {
            System.out.println("InetAddress call failed");
            return;
        }
        // The list must be fetched first, since updateListOfLocations only copies names out of
        // locations.
        getSavedLocations();
        updateListOfLocations();
    }

    /**
     * Asks the board for every stored location and rebuilds locations from the reply datagrams.
     * The request is command byte 1 followed by '#'. Each reply is read into a 512-byte buffer and
     * split on '#': a first field of 3 carries name, latitude and longitude, a first field of 6
     * ends the list, and any other first field is skipped. For example "3#Home#42.3#-71.1" adds
     * Home at 42.3, -71.1.
     */
    private void getSavedLocations() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(1);
            // ByteArrayOutputStream does not throw on write, so the empty catch only satisfies the
            // checked exception DataOutputStream declares.
            dos.writeByte('#');
        } catch (IOException e) {
        }
        // Requests go to port local_port, 2001, on the board address chosen in setup.
        DatagramPacket pkt = new DatagramPacket(baos.toByteArray(), baos.size(),
                serverAddr, local_port);
        try {
            socket.send(pkt);
        } catch (IOException ex) {
            Logger.getLogger(MapApplet.class.getName()).log(Level.SEVERE, null, ex);
            // If sending fails, locations keeps its old contents, so the combo box still shows the
            // previous list.
            return;
        }

        try {
            boolean tryAgain = true;
            // The list is cleared only after a successful send, so the replies replace the old
            // entries instead of adding to them.
            locations.clear();
            while (tryAgain) {
                byte[] buf = new byte[512];
                DatagramPacket recv = new DatagramPacket(buf, buf.length);
                // If the end marker never arrives, receive times out after 1500 ms with
                // SocketTimeoutException, an IOException caught below, and the records read so far
                // are kept.
                socket.receive(recv);
                // Only recv.getLength() bytes are decoded, so unused buffer bytes never enter the
                // text; a datagram longer than 512 bytes is cut to the buffer size.
                String message = new String(recv.getData(), 0, recv.getLength());
                String[] vals = message.split("#");

                if (vals[0].equals("3")) { //saved location record
                    locations.add(new Location(vals[1], Double.valueOf(vals[2]), Double.valueOf(vals[3])));
                } else if (vals[0].equals("6")) { //if end of stream
                    tryAgain = false;
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(MapApplet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends one location for the board to store, as command byte 2 followed by "#name#lat#lon$".
     * With the name Home and the starting coordinates the text is "#Home#42.388505#-71.199474$".
     * The caller must reject names containing '#' or '$', because those characters delimit the
     * fields. No reply is read here; SaveLocationButtonActionPerformed reloads the list
     * afterwards.
     */
    private void send_location(String name) {
        StringBuffer sb = new StringBuffer();
        sb.append('#');
        sb.append(name);
        sb.append('#');
        sb.append(lat);
        sb.append('#');
        sb.append(lon);
        sb.append('$');
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(2);
            // writeBytes keeps only the low 8 bits of each char, so characters outside that range
            // are not sent as typed.
            dos.writeBytes(new String(sb));
        } catch (IOException e) {
        }
        DatagramPacket pkt = new DatagramPacket(baos.toByteArray(), baos.size(),
                serverAddr, local_port);
        try {
            socket.send(pkt);
        } catch (IOException ex) {
            Logger.getLogger(MapApplet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the combo box from locations in list order, so item i matches locations.get(i)
     * right after this call. Adding the first item to the empty box selects it, which runs
     * LocationChoicesActionPerformed and moves lat and lon to that location. Names are also
     * printed to standard output.
     */
    private void updateListOfLocations() {
        int size = locations.size();
        LocationChoices.removeAllItems();
        for (int i = 0; i < size; ++i) {
            LocationChoices.addItem(locations.get(i).getName());
            System.out.println(locations.get(i).getName());
        }
    }
//Update the lat and lon values on the GUI

    private void update_lat_lon_info() {
        //adjust lat and lon so they are within apporpriate bounds
        if (lat < -90) {
            // Each bound is corrected by one shift, which covers a single step of at most 1.0
            // degree; a latitude of -89.9 moved south by 0.3 becomes -90.2 and is shifted to 89.8.
            // Exactly -90 and 90 are left unchanged.
            lat += 180;
        }
        if (lat > 90) {
            lat -= 180;
        }

        if (lon < -180) {
            // A longitude of -179.5 moved west by 1.0 becomes -180.5 and is shifted to 179.5;
            // 180.5 likewise becomes -179.5.
            lon += 360;
        }
        if (lon > 180) {
            lon -= 360;
        }


        // The labels show the full double text, so repeated tenth-of-a-degree steps can leave
        // floating-point tails in the displayed value.
        LatitudeLabel.setText(Double.toString(lat));
        LongitudeLabel.setText(Double.toString(lon));
    }
//Show the value of the Degrees Slider in its lable

    private void DegreeSliderStateChanged(ChangeEvent evt) {
        // Dividing by 10.0 rather than 10 keeps the fraction; slider value 3 shows 0.3 instead of
        // 0.
        String value = Double.toString(DegreeSlider.getValue() / 10.0);
        DegreesToChangeLabel.setText(value);
    }
//Show the value of the Zoom Slider in its lable

    private void ZoomLevelSliderStateChanged(ChangeEvent evt) {
        String value = Integer.toString(ZoomLevelSlider.getValue());
        ZoomLevelLabel.setText(value);
    }

    /**
     * Builds a web map URL from lat, lon and the zoom slider and asks the browser, through the
     * applet context, to show it in the window named "Google Maps", so later clicks can reuse that
     * window. The t parameter is m for map view and h otherwise, and the spn span is fixed. At the
     * starting values and zoom 14, ll becomes 42.388505,-71.199474 and z becomes 14.
     */
    private void MAPButtonActionPerformed(ActionEvent evt) {
        AppletContext ac = this.getAppletContext();
        String googleStrings = "";
        if (UseMapViewRadioButton.isSelected()) {
            googleStrings = "http://maps.google.com/maps?ll=" + lat + "," + lon + 
                    "&spn=0.009082,0.021458&t=m&z=" + ZoomLevelSlider.getValue();
        } else {
            googleStrings = "http://maps.google.com/maps?ll=" + lat + "," + lon + 
                    "&spn=0.009082,0.021458&t=h&z=" + ZoomLevelSlider.getValue();
        }
        URL target;
        try {
            target = new URL(googleStrings);
            System.out.println(target.toString());
            ac.showDocument(target, "Google Maps");
        } catch (MalformedURLException ex) {
            Logger.getLogger(MapApplet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Moves north-west: latitude grows and longitude shrinks by the same step, so at the default
     * 0.3 the start 42.388505, -71.199474 goes to about 42.688505, -71.499474 before wrapping.
     */
    private void NWButtonActionPerformed(ActionEvent evt) {
        Double latChange = DegreeSlider.getValue() / 10.0;
        Double lonChange = latChange;
        lat += latChange;
        lon -= lonChange;
        update_lat_lon_info();
    }

    /**
     * Moves north-east: both latitude and longitude grow by the step.
     */
    private void NEButtonActionPerformed(ActionEvent evt) {
        Double latChange = DegreeSlider.getValue() / 10.0;
        Double lonChange = latChange;
        lat += latChange;
        lon += lonChange;
        update_lat_lon_info();
    }

    /**
     * Moves north: only latitude changes; wrapping applies past 90.
     */
    private void NButtonActionPerformed(ActionEvent evt) {
        Double latChange = DegreeSlider.getValue() / 10.0;
        lat += latChange;
        update_lat_lon_info();
    }

    /**
     * Moves west: only longitude shrinks; wrapping applies below -180.
     */
    private void WButtonActionPerformed(ActionEvent evt) {
        lon -= (DegreeSlider.getValue() / 10.0);
        update_lat_lon_info();
    }

    /**
     * Moves east: only longitude grows; wrapping applies past 180.
     */
    private void EButtonActionPerformed(ActionEvent evt) {
        lon += (DegreeSlider.getValue() / 10.0);
        update_lat_lon_info();
    }

    /**
     * Moves south-west: both latitude and longitude shrink by the step.
     */
    private void SWButtonActionPerformed(ActionEvent evt) {
        Double latChange = DegreeSlider.getValue() / 10.0;
        Double lonChange = latChange;
        lat -= latChange;
        lon -= lonChange;
        update_lat_lon_info();
    }

    /**
     * Moves south: only latitude shrinks; wrapping applies below -90.
     */
    private void SButtonActionPerformed(ActionEvent evt) {
        lat -= DegreeSlider.getValue() / 10.0;
        update_lat_lon_info();
    }

    /**
     * Moves south-east: latitude shrinks and longitude grows by the same step.
     */
    private void SEButtonActionPerformed(ActionEvent evt) {
        Double latChange = DegreeSlider.getValue() / 10.0;
        Double lonChange = latChange;
        lat -= latChange;
        lon += lonChange;
        update_lat_lon_info();
    }

    /**
     * Saves under the typed name, then downloads the whole list again so the combo box shows what
     * the board holds rather than a local copy.
     */
    private void SaveLocationButtonActionPerformed(ActionEvent evt) {
        String locName = SaveLocationTextField.getText();
        // '#' and '$' are the field and record delimiters send_location uses, so a name holding
        // either is refused and the field shows an error instead; that error text contains both
        // characters, so saving it unchanged is refused too.
        if (!locName.contains("#") && !locName.contains("$")) {
            send_location(locName);
            getSavedLocations();
            updateListOfLocations();
            // Selecting the last item fires LocationChoicesActionPerformed, so the coordinates
            // jump to whichever location the board listed last. With an empty list the index is
            // -1, which clears the selection.
            LocationChoices.setSelectedIndex(LocationChoices.getItemCount() - 1);
        } else {
            SaveLocationTextField.setText("The name for the location cannot contain the char '$' or '#'.");
        }
    }

    /**
     * Copies the coordinates of the location whose name equals the selected item into lat, lon and
     * the labels. The item-count check avoids reading a null selection from an empty box. Every
     * entry is compared, so with duplicate names the last match wins. The copied values are shown
     * as received, without passing through update_lat_lon_info.
     */
    private void LocationChoicesActionPerformed(ActionEvent evt) {
        if (LocationChoices.getItemCount() > 0) {
            Iterator<Location> it = locations.iterator();
            while (it.hasNext()) {
                Location next = it.next();
                if (next.getName().equals(LocationChoices.getSelectedItem().toString())) {
                    LatitudeLabel.setText(Double.toString(next.lat));
                    LongitudeLabel.setText(Double.toString(next.lon));
                    lat = next.lat;
                    lon = next.lon;
                }
            }
        }
    }
    /**
     * Starting coordinates in degrees, kept until a direction click or a list choice changes them.
     */
    private double lat = 42.388505;
    private double lon = -71.199474;
    /**
     * Created in setup and closed in destroy; every request and reply uses this one socket.
     */
    DatagramSocket socket;
    /**
     * Board port that both the list request and the save request are sent to.
     */
    int local_port = 2001;
    int server_port = 2000;
    /**
     * Set in setup from the typed address, the board parameter or the built-in default.
     */
    InetAddress serverAddr;
    /**
     * Filled only by getSavedLocations; updateListOfLocations and LocationChoicesActionPerformed
     * read it by name and index.
     */
    LinkedList<Location> locations = new LinkedList<Location>();

    /**
     * Holds one saved location as received from the board; the outer class reads lat and lon
     * directly, and since both are boxed Doubles each read unboxes them.
     */
    class Location {

        private String name;
        private Double lat, lon;

        public Location(String name, Double lat, Double lon) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }

        public String getName() {
            return name;
        }

        public Double getLatitude() {
            return lat;
        }

        public Double getLongitude() {
            return lon;
        }
    }
}
