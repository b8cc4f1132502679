/*
 * Reads on/off flags from plain-text files on a lottery server, registers participants with a
 * lottery engine script, and runs a multi-step charging flow against a separate charging service.
 * The charging flow in getItCashedHttps posts the controller's online user's login to a single
 * sign-on endpoint and keeps the "chargegatesso" cookie from the response. It then follows the
 * first link in the returned page with that cookie, and follows a further "OK" link when a
 * confirmation page appears. Shared state ties the methods together: isLotteryStateOn sets
 * doCharge, which doCharging reports, and the cookie fields set during the flow are read by
 * writeCookieToURLConnection. Network and parse failures come back as false or an empty string
 * rather than as exceptions.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the lottery server and to the ePoletti charging service.
 */
public class LotteryConnector {

	/**
	 * Status, charge and engine URLs are built as host + delim + path + delim + file name.
	 */
	String host = "http://203.0.113.1";
	private String path = "content/mobillottery";
	private String delim = "/";
	private String status_file = "lottery_status_file";
	private String charge_file = "lottery_charge_file";
	private String engine_file="lottery_engine_file.php";
	
	
	/**
	 * Only the text after "//" of the charge address is sent as chargegateurl, while the charge
	 * host is prefixed to the relative confirmation link.
	 */
	String ePoletChargeAddress="http://ep91001.epoletti.net/lottery/lottery_charge_file"; 
	String ePoletChargeHost="http://ep91001.epoletti.net";
	String ePoletSSOEngine="https://www.epoletti.com/auth/servlet/SSOEngine";
	
	
	private String CookieName ="";
	private String CookieValue="";
	private String CheckCookieName="";
	private String CheckCookieValue="";
	
	/**
	 * Starts true, so doCharging reports true until isLotteryStateOn has read the status file.
	 */
	private boolean doCharge=true;
	private boolean httpsInitialized = false;
	
	private boolean connected = false;
	private EpoletController cont=null;
	
	
	/**
	 * A null controller is rejected here because getItCashedHttps dereferences cont without
	 * checking it.
	 */
	public LotteryConnector (EpoletController controller)throws Exception{
		
		if (controller==null){
			throw new Exception ("Null Parameter controller");
		}
		
		cont=controller;
		
		
		
	}
	
	public boolean doCharging(){
		
		return doCharge;
	}
	
	public boolean isLotteryStateOn(){
			try{
				URL url = new URL(host+delim+path+delim+status_file);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;		
				String status_line="";
				String charge_line="";
				
				
				while ((inputLine = in.readLine()) !=null){
					// Because of the continue, a line containing both words, such as "status=on
					// charge", counts only as the status line; a later match replaces an earlier
					// one.
					if (inputLine.indexOf("status")>-1){
						status_line=inputLine;
						continue;
					}
					if (inputLine.indexOf("charge")>-1){
						charge_line = inputLine;	
					}
				}
				in.close();	
				// A missing charge line, or one without "on", switches charging off; "charge=on"
				// switches it on.
				if (charge_line != null && !charge_line.equals("")){
					if (charge_line.indexOf("on")>-1){
						doCharge=true;
						
					}else {
						// do not charge
						doCharge=false;
					}
				}else{
					// do not charge
					doCharge=false;
				}
												
				// Returns true only when the status line contains "on"; an exception before this
				// point returns false and leaves doCharge as it was.
				if (status_line!= null && !status_line.equals("")){
					if (status_line.indexOf("on")>-1){
						return true;
					}else {
						return false;
					}
				}else {
					return false;
				}			
				
			}catch (Exception e){
				return false;
			}
									
	}
	
	public boolean getItCashedHttps (){
		// PART 1 - 
		// authenticate myself for the servlet.
		
		String username="";
		String password="";
		

		// Without an online user no request is made and the result is false.
		if (cont.getUser()!= null && cont.getUser().isOnline()){
			
			
			try{
				String urli = ePoletSSOEngine;
				username = cont.getUser().getLoginName();
				password = cont.getUser().getPassWord();
				
				URL url = new URL(urli);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestMethod("POST");
				// This flag is static, so it applies to every HttpURLConnection created
				// afterwards, not just this one.
				HttpURLConnection.setFollowRedirects(true);
				
				String request = "username="+URLEncoder.encode(username)+"&password="+URLEncoder.encode(password)+"&login="+URLEncoder.encode("Maksa")+"&chargegateurl="+URLEncoder.encode(ePoletChargeAddress.substring(ePoletChargeAddress.indexOf("//")+2));
				
				PrintWriter out = new PrintWriter(connection.getOutputStream());			
				out.println(request);
				out.close();             		
				
				// PART 2 -
				// pick up the session cookie for the charge requests.
				CookieParser cp = new CookieParser(connection);
	      		
	      		if (cp.isInitialized()){
					String[] keys = cp.getKeys();
					for (int i=0;i<keys.length;i++){
						if (keys[i].equals("chargegatesso")){
							CookieName="chargegatesso";
							CookieValue=cp.getValue(keys[i]);
						}
					}
	      		}
				
				// Lines are joined without separators, so link searches below run over a single
				// string.
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		             
	      		int count = 0;
	      		StringBuffer buf = new StringBuffer();
	      		String inputLine;
	      		
	      		while ((inputLine = in.readLine()) !=null){       			
	      			buf.append(inputLine); 
	               	count++;
	      		}
	      		
	      		in.close();
	      		
				// The first href in the login response is the next page to request; if none is
				// found the charge fails.
				String uuu = getTheUrlToAsk(buf.toString());
	      		if (uuu == null || uuu.equals("")){
	      			return false;
	      		}
				URL url2 = new URL(uuu);
				HttpURLConnection connection2 = (HttpURLConnection) url2.openConnection();
				connection2.setUseCaches(false);
				connection2.setDoOutput(true);
				connection2.setDoInput(true);
				
				writeCookieToURLConnection(connection2);
				
				in = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
							
				boolean checkProcedure = false;
	      		
				StringBuffer buffer = new StringBuffer();   		
				
				String wasBuyingOK= new String();		
				
				while ((inputLine = in.readLine()) !=null){
					buffer.append(inputLine);
					// A line containing "Vahvistus" marks a confirmation page whose OK link must
					// be followed before the result can be judged.
					if (inputLine.indexOf("Vahvistus")>-1){
						checkProcedure=true;				
					}				
				}
				
				wasBuyingOK=buffer.toString();
				
				
				/*
				 *And the last cookie check..
				 */				
				if (checkProcedure){
					
					String getURL = getCheckUrl(buffer.toString());
					buffer=null;
					URL url4 = new URL(ePoletChargeHost+getURL);
					HttpURLConnection connection4 = (HttpURLConnection) url4.openConnection();
					connection4.setUseCaches(false);
					connection4.setDoOutput(true);
					connection4.setDoInput(true);
					
					writeCookieToURLConnection(connection4);
					
					in= new BufferedReader(new InputStreamReader(connection4.getInputStream()));
					
					StringBuffer bufferi = new StringBuffer();   		
					
					while ((inputLine = in.readLine()) !=null){
						bufferi.append(inputLine);								
					}
					
					// When the confirmation step runs, its page, not the previous one, decides
					// success.
					wasBuyingOK=bufferi.toString();
				}
				
				in.close();		
				// Success means the final page text contains "Lottery Fee Charged!".
				if (!checkBuyingStatus(wasBuyingOK)){
					return false;
					
				}else{
					return true;
					
				}			
				
			}catch (Exception ex){
				return false;
			}
		} else{
			return false;
		}					
	}
		
	
	/**
	 * Registers a participant with the lottery engine.
	 * 
	 * @param name
	 * @param email
	 * @param phone
	 * @param userid
	 * @return The id returned by the engine, or an empty string on failure.
	 */
	
	public String takePartToARace(String name, String email, String phone,
			String userid) {
		
		try {
			URL url = new URL(host + delim + path + delim + engine_file);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");

			// Each field is URL-encoded and sent as a form body.
			String request = "name=" + URLEncoder.encode(name) + "&email="
					+ URLEncoder.encode(email) + "&phone="
					+ URLEncoder.encode(phone) + "&userid="
					+ URLEncoder.encode(userid);

			PrintWriter out = new PrintWriter(connection.getOutputStream());
			out.println(request);
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String inputLine;

			boolean ok = false;
			boolean id = false;
			String idline = "";

			try {
			while ((inputLine = in.readLine()) != null) {

				// A line needs "status=" and "ok" anywhere in it to count as success; the last
				// line containing "id=" supplies the id.
				if (inputLine.indexOf("status=") > -1) {
					if (inputLine.indexOf("ok") > -1) {
						ok = true;
					}
				}
				if (inputLine.indexOf("id=") > -1) {
					id = true;
					idline = inputLine;
				}
			}
			} finally {
				in.close();
			}

			// Both a success status and an id line are needed, otherwise an empty string is
			// returned.
			if (!ok || !id) {
				return "";
			} else {
				// "id=<value>"
				return getIdOutOfIT(idline);
			}

		} catch (Exception e) {
			return "";
		}
	
	}
	 
	/**
	 * Returns everything after the first "=", so "id=42" gives "42" and "a=b=c" gives "b=c". Input
	 * without "=", or null input, gives null, so takePartToARace can return null as well as an
	 * empty string.
	 */
	public String getIdOutOfIT(String mesh){
		try{
			int ii = mesh.indexOf("=");
			if(ii>-1){
				return mesh.substring(ii+1, mesh.length());
			}
			return null;
		}catch(Exception ex){
			return null;
		}	
	}
	
	public boolean checkBuyingStatus(String teksti){
		
		if (teksti != null){
			if (teksti.indexOf("Lottery Fee Charged!")>-1){
				return true;
			}
		}
		return false;
		
	}
	
	
	
	/**
	 * Takes the text before the first "\">OK<" and returns what follows the last quote in it, so
	 * `<a href="/c?x">OK</a>` gives "/c?x". A match at position 0 or no match gives an empty
	 * string.
	 */
	public String getCheckUrl(String mesh){
		
		if (mesh == null){
			return ("");
		}
		String delim ="\">OK<";
		int euroInt = mesh.indexOf(delim);
		if (euroInt > 0){						
			String temp = mesh.substring(0,euroInt);
			int begin =temp.lastIndexOf("\"");
			String value = temp.substring(begin+1,temp.length());
			return value;
		}
		
		return "";			
	}
	
	/**
	 * Returns the text between the first `<a href="` and the next quote, so `x<a href="/p?q">`
	 * gives "/p?q". A missing closing quote throws, which getItCashedHttps turns into false.
	 */
	public String getTheUrlToAsk (String mesh){
		
		if (mesh == null){
			return ("");
		}
		String delim ="<a href=\"";
		int euroInt = mesh.indexOf(delim);
		if (euroInt > 0){						
			String temp = mesh.substring(euroInt+delim.length(),mesh.length());
			int begin =temp.indexOf("\"");
			String value = temp.substring(0,begin);
			return value;
		}
		
		return "";	
	}
	
	
	/**
	 * Reads the charge file and returns true only when the last line containing "status" also
	 * contains "on"; failures print a stack trace and return false.
	 */
	public boolean getItCashedHttp(){
 
		try{
			
			URL url = new URL(host+delim+path+delim+charge_file);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;		
			String status_line="";
			
			
			while ((inputLine = in.readLine()) !=null){
				if (inputLine.indexOf("status")>-1){
					status_line=inputLine;
				}
				
			}
			in.close();	
			if (status_line!= null && !status_line.equals("")){
				if (status_line.indexOf("on")>-1){
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}		
							
		 
		 
		 }catch(Exception e){
			 e.printStackTrace();
			 return false;
		 }		
			
	}
	
	/**
	 * The Cookie header is set only when both name and value are non-empty, and it replaces any
	 * Cookie header already set on the connection.
	 */
	private void writeCookieToURLConnection(HttpURLConnection connection){
		
		if (connection != null){
			if (CookieName!=null && !CookieName.equals("")){
				if (CookieValue!=null && !CookieValue.equals("")){
					
					connection.setRequestProperty("Cookie",CookieName+"="+CookieValue);
					
				}
			}
		}
		
	}
	
	
	
}
