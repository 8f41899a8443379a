/*
 * Polls the two LEDs of a device through the iDigi SCI interface and feeds the results to a
 * fenvaZoView form. run loops until stopped; while form.active is set it calls refreshStatus, then
 * it counts down the interval typed in form.jTextField1 while animating the form's busy icon.
 * refreshStatus rereads the credentials, URL and device id from the form, posts the request
 * through the shared SendRequest_thread, and passes each LED reading or error text back to the
 * form.
 */
package fenvazo;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TimerStatusRequest_thread implements Runnable {

	volatile Thread th;
	volatile boolean stop = false;
	String user = "";
	String password = "";
	String url = "";
	String deviceid = "";

	fenvaZoView form;

	SendRequest_thread sender;
	

	public TimerStatusRequest_thread(fenvaZoView form,SendRequest_thread sender, String user, String password, String restUrl, String device){
			
		this.user=user;
		this.password=password;
		this.url=restUrl;
		this.deviceid=device;
		this.form=form;
		this.sender=sender;
	}

	public void start() {

		if (th == null) {
			stop = false;
			th = new Thread(this);
			th.start();
		}

	}

	public void stop() {
		stop = true;
		th = null;
	}

	/**
	 * The values copied from the form replace the constructor arguments, so edits made in the form
	 * take effect from the next poll.
	 */
	public void refreshStatus() {
		
		this.user = form.user;
		this.password=form.password;
		this.url = form.url;
		this.deviceid = form.deviceid;
		
		String xml = "<sci_request><send_message cache=\"false\">";
		xml += "<targets><device id=\"" + deviceid + "\"/></targets>";
		xml += "<rci_request version=\"1.1\"><do_command target=\"user_defined\">";
		xml += "<led_read number=\"1\"/><led_read number=\"2\"/>";
		xml += "</do_command></rci_request></send_message></sci_request>";

		// This call blocks the polling thread until the server answers or the request fails.
		String response = sender.sendRequest(xml, user, password, url);

		String numled = "1";
		String status = "on";
		
		try {
			if (response != null) {

				SAXBuilder parser = new SAXBuilder();
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				
				StringReader sr = new StringReader(response);
				Document doc = parser.build(sr);
				
				Element root = doc.getRootElement();
				List<Element> list = root.getChildren("send_message");

				if (!list.isEmpty()) {
					Element send_message = list.get(0);

					list = send_message.getChildren("device");
					if (!list.isEmpty()) {
						Element device = list.get(0);
						list = device.getChildren("rci_reply");

						// When a device has no rci_reply but has an error element, each desc text
						// is shown through showCloseWindow. A device with neither element is
						// ignored.
						if (list.isEmpty()) {
							list = device.getChildren("error");
							if (!list.isEmpty()) {
								Element error = list.get(0);
								list=error.getChildren("desc");
								
								Iterator<Element> it= list.iterator();
								
								while(it.hasNext()){
									Element desc = it.next();
									
									String error_text = desc.getValue();
									form.showCloseWindow(error_text);
								}
								
								return;
							}

						} else {
							
							Element rci_reply = list.get(0);
							list=rci_reply.getChildren("do_command");
							
							if(!list.isEmpty()){
								Element do_command = list.get(0);
								list = do_command.getChildren("led_read");
								
								Iterator<Element> it = list.iterator();
								
								while(it.hasNext()){
									Element led_read = it.next();
									// Each led_read passes its number attribute and its text to
									// changeStatusLED.
									numled= led_read.getAttributeValue("number");
									status = led_read.getValue();
									
									
									form.changeStatusLED(numled, status);
								}
								
								return;
							}
							
						
						}

					}
				}

			} else {
				form.showCloseWindow("iDigi Server sent an invalid response");
			}
		} catch (Exception e) {
			// A parse failure and a null response from sendRequest both produce the same message.
			form.showCloseWindow("iDigi Server sent an invalid response");
		}

	}

	
	
	public void run() {

		
		while (!stop && th == Thread.currentThread()) {

			if(form.active)
				refreshStatus();

			int sleep_times = 3;
			
			try{
				sleep_times = Integer.parseInt(form.jTextField1.getText());
				
				// Negative or non-numeric input skips this wait and resets the field to 3, which
				// the next loop then uses.
				if(sleep_times<0){
					sleep_times = 0;
					form.jTextField1.setText("3");
				}
			}catch(Exception e){
				sleep_times = 0;
				form.jTextField1.setText("3");
			}
			
			int index = 0;
			int seconds = sleep_times;

			// Each tick is 100 ms, so the loop waits sleep_times seconds. Example with 3: there
			// are 30 ticks, seconds drops at j = 0, 10 and 20, and the icon shows 3, then 2, then
			// 1.
			for (int j = 0; j < (sleep_times * 10); j++) {

				try {
					// index adds j each tick modulo 14, giving 0, 1, 3, 6, 10, 1 for j = 0 to 5.
					index = (index + j) % 14;
					if ((j % 10) == 0)
						seconds--;
					form.changeStatusBusyIcon(index, seconds + 1);
					Thread.sleep(100);
				} catch (Exception e) {

				}
			}

			// Called once after the countdown, with index -1 and 0 seconds.
			form.changeStatusBusyIcon(-1, 0);

		}

	}

}
