/*
 * Builds the main window, which has fields for the server URL, user, password and refresh
 * interval, a device list, and LED and status labels. Discover turns the URL into host and port,
 * fetches devices through IDigiDeviceDiscoverer on the event thread, and fills the list. The
 * monitor toggle copies the form into volatile fields that other threads can read. The constructor
 * starts a TimerStatusRequest_thread with this window and a SendRequest_thread. changeStatusLED
 * and changeStatusBusyIcon post their label changes through invokeLater, so any thread may call
 * them.
 */
package fenvazo;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class fenvaZoView extends JFrame {

	/**
	 * Written on the event thread by switchMonitoring; volatile so that other threads see the new
	 * values.
	 */
	volatile String user = "", password = "", url = "", deviceid = "";
	volatile boolean active = false;

	JTextField urlField = new JTextField("https://127.0.0.1:8443/ws/sci");
	JTextField userField = new JTextField();
	JPasswordField passwordField = new JPasswordField();
	/**
	 * Refresh interval in seconds, per its label; defaults to 3.
	 */
	JTextField jTextField1 = new JTextField("3");
	JButton discoverButton = new JButton("Discover");
	DefaultListModel<String> deviceListModel = new DefaultListModel<String>();
	JList<String> deviceList = new JList<String>(deviceListModel);
	JToggleButton monitorButton = new JToggleButton("Monitor LEDs");
	JLabel led1Label = new JLabel("LED 1: ?");
	JLabel led2Label = new JLabel("LED 2: ?");
	JLabel statusLabel = new JLabel(" ");

	/**
	 * Rows of deviceListModel are added in this list's order, so a list selection index picks the
	 * matching device. The whole list is replaced on each successful discovery.
	 */
	ArrayList<IDigiDevice> devices = new ArrayList<IDigiDevice>();

	public fenvaZoView() {
		super("fenvaZo");
		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel("SCI URL:"));
		fields.add(urlField);
		fields.add(new JLabel("User:"));
		fields.add(userField);
		fields.add(new JLabel("Password:"));
		fields.add(passwordField);
		fields.add(new JLabel("Refresh every (s):"));
		fields.add(jTextField1);
		fields.add(discoverButton);
		fields.add(monitorButton);
		JPanel status = new JPanel(new GridLayout(0, 1));
		status.add(led1Label);
		status.add(led2Label);
		status.add(statusLabel);
		add(fields, BorderLayout.NORTH);
		add(new JScrollPane(deviceList), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);

		discoverButton.addActionListener(e -> discoverDevices());
		monitorButton.addActionListener(e -> switchMonitoring(monitorButton.isSelected()));

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();

		SendRequest_thread sender = new SendRequest_thread();
		// Java passes these strings by value, so the timer gets the empty starting values. Later
		// changes from switchMonitoring can only be seen through this window, which is passed as
		// well.
		new TimerStatusRequest_thread(this, sender, user, password, url, deviceid).start();
	}

	void discoverDevices() {
		deviceListModel.clear();
		String host;
		try {
			URL sci = new URL(urlField.getText());
			host = sci.getPort() < 0 ? sci.getHost() : sci.getHost() + ":" + sci.getPort();
		} catch (Exception e) {
			showCloseWindow("Invalid URL: " + e.getMessage());
			return;
		}
		IDigiDeviceDiscoverer discoverer = new IDigiDeviceDiscoverer(host, userField.getText(),
				new String(passwordField.getPassword()), 10);
		ArrayList<IDigiDevice> found = discoverer.getDevices();
		// Null means the discovery failed and getErrorMessage holds the reason; the list stays
		// empty because it was cleared above.
		if (found == null) {
			showCloseWindow(discoverer.getErrorMessage());
			return;
		}
		devices = new ArrayList<IDigiDevice>(found);
		for (IDigiDevice device : devices) {
			deviceListModel.addElement(device.getConnectWareID() + "  "
					+ (device.isConnected() ? "connected" : "disconnected") + "  "
					+ device.getProduct() + "  group " + device.getGroup() + "  IP " + device.getIP());
		}
	}

	void switchMonitoring(boolean on) {
		if (on) {
			url = urlField.getText();
			user = userField.getText();
			password = new String(passwordField.getPassword());
			int index = deviceList.getSelectedIndex();
			// With no selection the device ID is empty.
			deviceid = index < 0 ? "" : devices.get(index).getConnectWareID();
		}
		// Written last: once another thread sees active become true, the volatile writes above are
		// already visible to it. Switching off keeps the old values.
		active = on;
	}

	public void showCloseWindow(String text) {
		// Modal dialog, so it blocks the calling thread until dismissed.
		JOptionPane.showMessageDialog(this, text, "fenvaZo", JOptionPane.ERROR_MESSAGE);
	}

	public void changeStatusLED(String number, String status) {
		// Any number other than "1" updates the LED 2 label.
		EventQueue.invokeLater(() -> ("1".equals(number) ? led1Label : led2Label)
				.setText("LED " + number + ": " + status));
	}

	public void changeStatusBusyIcon(int index, int seconds) {
		// A negative index sets a single space, which clears the text without collapsing the
		// label.
		EventQueue.invokeLater(() -> statusLabel
				.setText(index < 0 ? " " : "Next refresh in " + seconds + " s"));
	}

	public static void main(String[] args) {
		// The window is built and shown on the event dispatch thread.
		EventQueue.invokeLater(() -> new fenvaZoView().setVisible(true));
	}
}
