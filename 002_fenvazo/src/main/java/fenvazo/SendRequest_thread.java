/*
 * Runs a background thread that only idles in 100 ms sleeps until stopped. sendRequest does not
 * use that thread: it performs a blocking XML POST on the caller's thread and returns the response
 * body, or null on any exception.
 */
package fenvazo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendRequest_thread implements Runnable {

	volatile Thread th;
	volatile boolean stop = false; 
	
	
	public void start(){
		
		if(th==null){
			stop = false;
			th = new Thread(this);
			th.start();
		}
		
	}

	/**
	 * Clearing th makes run exit at its next check and lets a later start create a new thread.
	 */
	public void stop(){
		stop = true;
		th = null;
	}
	
	public void run(){
		while(!stop && th==Thread.currentThread()){
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){}
		}
	}

	
	
	/**
	 * The XML is sent as UTF-8 with Content-Type text/xml. Response lines are joined without
	 * separators, so an empty body gives "".
	 */
	public String sendRequest(String xml, String user, String password, String restUrl){
		
		String response = "";
		HttpURLConnection conn = null;
		
		try {
			if(restUrl.toLowerCase().startsWith("https")){
				HttpsUtils.initializeHttps();
			}
			
			URL url		= new URL(restUrl);
				
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

				 
				 // An empty user name sends no Authorization header.
				 if (user.length() > 0) {
					 conn.setRequestProperty("Authorization", "Basic "+ 
					 Base64.encodeString(user + ":" + password, false));
				 }
				 
				 conn.setRequestProperty("Content-Type", "text/xml");

				OutputStream os = conn.getOutputStream();
				
				InputStream is = new ByteArrayInputStream(xml
						.getBytes("UTF-8"));

				byte[] buf = new byte[1024];
				int c;

				while ((c = is.read(buf)) > -1) {
					os.write(buf, 0, c);
				}

				os.flush();

				os.close();

				InputStreamReader in = new InputStreamReader(conn
						.getInputStream());
				BufferedReader input = new BufferedReader(in);
				String str;
				
				while (null != ((str = input.readLine()))) {
					response +=str;
				}
				input.close();
		}catch(Exception ex){ex.printStackTrace(); response = null;}
		finally{
			if(conn!=null)
				conn.disconnect();
		}
		
		return response;
		
	}

}
