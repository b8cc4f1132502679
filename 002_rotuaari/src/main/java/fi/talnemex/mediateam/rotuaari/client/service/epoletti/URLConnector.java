/*
 * Keeps a cookie-based HTTPS session with the e-payment site and reads the user's balance from its
 * main page. The constructor registers an SSL provider and the HTTPS URL handler once. LoginToURL
 * posts the credentials and stores the JSESSIONID cookie, which writeCookieToURLConnection then
 * adds to later requests. readUserStatus returns null until a login has succeeded; after that it
 * scans the page for the balance line and fills the EpoletUser with the amount, the login time and
 * the online status.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public class URLConnector{

    String host = "https://www.epayment.example";
    String delim = "/";
    String loginURI = "Login.jsp";
    String mainURI = "index.jsp";
    String logoutURI = "Login.jsp?logout=logout";

    /**
     * Session cookie from the last login; while these stay empty, requests carry no Cookie header.
     */
    String CookieName = "";
    String CookieValue = "";
    boolean httpsInitialized = false;
    /**
     * Set true by LoginToURL; no method here sets it back to false.
     */
    boolean connected = false;
    public final static String EPOLET_HTTPS_URL="https://www.epayment.example/Login.jsp";

    /**
     * Constructor
     */
    public URLConnector(){
        initHttps();
    }

    // https-settings
    public void initHttps(){
        // The flag stays false when registration throws, so a later call tries again.
        if(!httpsInitialized){
            try {
                 Security.addProvider(new Provider());
                 Properties sysPros = System.getProperties();
                 // This system property is JVM-wide and affects URL objects created afterwards for
                 // the https protocol.
                 sysPros.put( "java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
                 System.setProperties(sysPros);
                 httpsInitialized = true;
             }
            catch( Exception ex ) {}
        }
    }

    // Login to URL
    // Read cookie
    public boolean LoginToURL(String username, String password){
        try {

            String request = "";
            // Form body with each value URL-encoded; the one-argument encode uses the platform's
            // default charset.
            request = "username="+URLEncoder.encode(username)+"&password="+URLEncoder.encode(password)+"&Login="+URLEncoder.encode("Kirjaudu sis\u00e4\u00e4n");
            URL url = new URL(host+delim+loginURI);
            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // setFollowRedirects is static, so it changes the default for every HttpURLConnection
            // in the JVM.
            HttpURLConnection.setFollowRedirects(true);
            PrintWriter out;
            out = new PrintWriter (connection.getOutputStream());
            out.println(request);
            out.close();

            // The parser reads cookies from this connection's response; if it does not initialize,
            // login fails and the stored cookie is left unchanged.
            CookieParser parser= new CookieParser (connection);
            if (!parser.isInitialized())
                return false;
            String[] keys = parser.getKeys();
            // Keys are matched ignoring case, and the last match wins. connected becomes true even
            // when no JSESSIONID is found, in which case later requests are sent without a cookie.
            for (int i=0;i<keys.length;i++)
                if (keys[i].equalsIgnoreCase("JSESSIONID")){
                    CookieName=keys[i];
                    CookieValue=parser.getValue(keys[i]);
                }
            connected=true;
            return true;
        }
        catch( Exception ex) {
            return false;
        }
    }

    public boolean LogoutFromURL(){
        try {
            URL    url        = new URL (host+delim+logoutURI);
            HttpURLConnection    connection     = (HttpURLConnection)url.openConnection();

            String request="";
            connection.setUseCaches (false);
            connection.setDoOutput(true);    // Let the system know that we want to do output
            connection.setDoInput (true);    // and input, too.
            connection.setRequestMethod ("POST");    // Set the method to POST
            HttpURLConnection.setFollowRedirects (true);

            // The Cookie header has to be set before getOutputStream opens the request.
            writeCookieToURLConnection(connection);

            PrintWriter out = new PrintWriter (connection.getOutputStream());
            out.println(request);
            out.close();
            // The request goes out only when its answer is read.
            connection.getInputStream().close();
            return true;
        }
        catch( Exception ex) {
            return false;
        }
    }

    /**
     * Updates http-protocol values in User object
     */
    public EpoletUser readUserStatus(EpoletUser user) throws Exception{

        // Without a prior successful login this returns null and sends no request.
        if(!connected)
            return null;

        System.currentTimeMillis();
        URL mainUrl = new URL(host+delim+mainURI);
        HttpURLConnection connection2 = (HttpURLConnection)mainUrl.openConnection();
        connection2.setUseCaches (false);
        connection2.setDoOutput(true);    // Let the system know that we want to do output
        connection2.setDoInput (true);    // and input, too.
        writeCookieToURLConnection(connection2);
        BufferedReader in = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
        String inputLine, moneyAmount = null;

        try {
        // Keeps the last page line that contains the balance marker; moneyAmount stays null if no
        // line does.
        while ((inputLine = in.readLine()) != null){
            if(inputLine.indexOf("Rahaa tilill\u00e4")>-1)
                moneyAmount = inputLine;
        }
        } finally {
            in.close();
        }

        // An empty result from getMoneyFloat, caused by no marker line or no "euroa" in it, makes
        // the method return null and leaves the user unchanged.
        if(getMoneyFloat(moneyAmount).equals(""))
            return null;
        else{
            user.setBalanceText(getMoneyFloat(moneyAmount));

            //Get current system time (as user's login time)
            Calendar cal = Calendar.getInstance();
            // The login time is the local clock at this call, formatted as day.month.year
            // hours:minutes.
            SimpleDateFormat format = new SimpleDateFormat ("dd.MM.yyyy HH:mm");
            user.setLoginTime(format.format(cal.getTime()));

            user.setOnlineStatus(true);

            return user;
        }
    }

    private void writeCookieToURLConnection(HttpURLConnection connection){
        // The header is added only when both the cookie name and the cookie value are non-null and
        // non-empty.
        if (connection!=null && (CookieName!=null) && (!CookieName.equals("")) && (CookieValue!=null) && (!CookieValue.equals("")))
            connection.setRequestProperty("Cookie",CookieName+"="+CookieValue);
    }

    private String getMoneyFloat(String mesh){
        if(mesh==null)
            return "";
        // Example: "<td>12,50 euroa</td>" gives euroInt 10. The test euroInt>0 rejects a match at
        // index 0, where no number could come before it.
        int euroInt = mesh.indexOf("euroa");
        if(euroInt>0){
            // This drops the one character before "euroa" (the space in the example), takes the
            // text after the last '>' to get "12,50", and returns "12.50". If there is no '>',
            // begin is -1 and the whole prefix is kept.
            String temp = mesh.substring(0,euroInt-1);
            int begin = temp.lastIndexOf(">");
            String value = temp.substring(begin+1,temp.length());
            return value.replace(',','.');
        }
        else
            return "";
    }
}
