package fenvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

import stubs.DeviceCloudServer;

/** Monitoring through the real main window, as its user does it, against the cloud stand-in. */
public class fenvaZoViewTest {

	// A modal error dialog opened inside invokeAndWait would block the test forever; the timeout fails it.
	@Test(timeout = 60000)
	public void monitorsTheChosenDevicesLeds() throws Exception {
		DeviceCloudServer cloud = new DeviceCloudServer("user", "secret", "dev-1:on:off", "dev-2");
		int port = cloud.start(0, SendRequest_threadTest.trustedKeyStore(), "changeit");
		fenvaZoView view = new fenvaZoView();
		EventQueue.invokeAndWait(() -> {
			view.urlField.setText("https://127.0.0.1:" + port + "/ws/sci");
			view.userField.setText("user");
			view.passwordField.setText("secret");
			view.jTextField1.setText("1");
			view.discoverButton.doClick();
			view.deviceList.setSelectedIndex(0);
			view.monitorButton.doClick();
		});
		await(() -> view.led1Label.getText() + " " + view.led2Label.getText(), "LED 1: on LED 2: off");
		await(() -> view.statusLabel.getText().startsWith("Next refresh in") + "", "true");

		cloud.setLed("dev-1", 2, "on");
		await(() -> view.led2Label.getText(), "LED 2: on");

		EventQueue.invokeAndWait(() -> {
			view.monitorButton.doClick();
			view.deviceList.setSelectedIndex(1);
			view.monitorButton.doClick();
		});
		Supplier<String> error = () -> {
			JOptionPane pane = errorPane();
			return pane == null ? null : pane.getMessage().toString();
		};
		await(error, "Device dev-2 is not connected");
		Runnable dismiss = () -> {
			view.monitorButton.doClick();
			errorPane().setValue(JOptionPane.OK_OPTION);
		};
		EventQueue.invokeAndWait(dismiss);

		// A request that gets no XML back, here one to a path the server does not serve, is reported.
		EventQueue.invokeAndWait(() -> {
			view.urlField.setText("https://127.0.0.1:" + port + "/ws/none");
			view.monitorButton.doClick();
		});
		await(error, "iDigi Server sent an invalid response");
		EventQueue.invokeAndWait(dismiss);
		cloud.stop();
	}

	@Test
	public void stopEndsTheSenderAndTheTimer() throws Exception {
		SendRequest_thread sender = new SendRequest_thread();
		TimerStatusRequest_thread timer = new TimerStatusRequest_thread(new fenvaZoView(), sender, "", "", "", "");
		sender.start();
		timer.start();
		Thread senderThread = sender.th, timerThread = timer.th;
		sender.stop();
		timer.stop();
		senderThread.join(5000);
		timerThread.join(5000);
		assertFalse(senderThread.isAlive());
		assertFalse(timerThread.isAlive());
	}

	static void await(Supplier<String> actual, String expected) throws InterruptedException {
		for (int i = 0; i < 100 && !expected.equals(actual.get()); i++)
			Thread.sleep(100);
		assertEquals(expected, actual.get());
	}

	/** The message dialog on screen: JOptionPane's dialogs hold the pane as their only content. */
	static JOptionPane errorPane() {
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof JDialog)
				return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
		return null;
	}
}
