/* Stand-in for the e-payment site, its charge gateway and the lottery server that client.service.epoletti reads
 * (smartservices.properties "epaymenturl", "lotteryurl", "epoletssourl", "epoletchargehost", "epoletchargeurl").
 * It serves on this machine the pages the client reads:
 *   POST /Login.jsp (username, password)  sets the JSESSIONID cookie for an account of the file
 *   POST /Login.jsp?logout=logout         ends that session
 *   GET  /index.jsp                       the account page; its line "Rahaa tilillä: <balance> euroa"
 *   GET  /content/mobillottery/lottery_status_file          "status=on" and "charge=on"
 *   POST /content/mobillottery/lottery_engine_file.php      (name, email, phone, userid) "status=ok", "id=<die>"
 *   POST /auth/servlet/SSOEngine (username, password, chargegateurl)  sets the chargegatesso cookie, links the gate
 *   GET  /lottery/lottery_charge_file     the confirmation page ("Vahvistus", an OK link)
 *   GET  /lottery/confirm                 the charge: this stand-in never confirms one, it answers unpaid
 *   GET  /, /Uutiset.jsp, /store, /Register.jsp   the pages of the Links tab (home page, news, store, registration)
 * Accounts: a UTF-8 file with one "username password balance" line each (balance as 12,50).
 * Start: java standin.epayment.EPayment [port (8086)] [accounts file (accounts.txt)] */
package standin.epayment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EPayment {
    private final HttpServer server;
    /** username -> {password, balance} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** cookie value -> username, for JSESSIONID and chargegatesso alike */
    private final Map<String, String> sessions = new HashMap<>();
    private int dice = 0;
    private static final Map<String, String> LINKS = Map.of("/", "SmartRotuaari", "/Uutiset.jsp", "ePoletti: uutiset",
        "/store", "SmartRotuaari Store", "/Register.jsp", "ePoletti: rekister\u00f6ityminen");

    /** Serves on 127.0.0.1:port (0 takes a free port) for the accounts of the file. */
    public EPayment(int port, File accountFile) throws IOException {
        for (String line : Files.readAllLines(accountFile.toPath())) {
            String[] a = line.trim().split("\\s+");
            if (a.length == 3) accounts.put(a[0], new String[] {a[1], a[2]});
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), "UTF-8").trim(), "&");
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        String cookie = parse(cookies == null ? "" : cookies, ";").getOrDefault(
            path.startsWith("/lottery/") ? "chargegatesso" : "JSESSIONID", "");
        String user = sessions.get(cookie);
        String page;
        if (path.equals("/Login.jsp") && "logout=logout".equals(ex.getRequestURI().getQuery())) {
            sessions.remove(cookie);
            page = "<p>Olet kirjautunut ulos.</p>";
        } else if (path.equals("/Login.jsp") || path.equals("/auth/servlet/SSOEngine")) {
            String[] account = accounts.get(form.get("username"));
            if (account == null || !account[0].equals(form.get("password"))) {
                page = "<p>V\u00e4\u00e4r\u00e4 k\u00e4ytt\u00e4j\u00e4tunnus tai salasana.</p>";
            } else {
                String session = UUID.randomUUID().toString();
                sessions.put(session, form.get("username"));
                boolean gate = path.startsWith("/auth/");
                ex.getResponseHeaders().add("Set-Cookie", (gate ? "chargegatesso=" : "JSESSIONID=") + session + "; Path=/");
                page = gate ? "<p>Maksu: <a href=\"http://" + form.get("chargegateurl") + "\">jatka</a></p>"
                    : "<p>Tervetuloa, " + form.get("username") + "!</p>";
            }
        } else if (path.equals("/index.jsp")) {
            page = user == null ? "<p>Kirjaudu sis\u00e4\u00e4n.</p>"
                : "<table>\n<tr><td>K\u00e4ytt\u00e4j\u00e4:</td><td>" + user + "</td></tr>\n<tr><td>Rahaa tilill\u00e4:</td><td>"
                    + accounts.get(user)[1] + " euroa</td></tr>\n</table>";
        } else if (path.equals("/content/mobillottery/lottery_status_file")) {
            page = "status=on\ncharge=on";
        } else if (path.equals("/content/mobillottery/lottery_engine_file.php")) {
            System.out.println("lottery registration " + form);
            page = form.getOrDefault("name", "").isEmpty() ? "status=error" : "status=ok\nid=" + (++dice);
        } else if (path.equals("/lottery/lottery_charge_file")) {
            page = user == null ? "<p>Kirjaudu ensin.</p>"
                : "<p>Vahvistus: arvan hinta 1,00 euroa tililt\u00e4 " + user + ".</p>\n<p><a href=\"/lottery/confirm\">OK</a></p>";
        } else if (path.equals("/lottery/confirm")) {
            page = user == null ? "<p>Kirjaudu ensin.</p>" : charge(user);
        } else if (LINKS.containsKey(path)) {
            page = "<h1>" + LINKS.get(path) + "</h1>";
        } else {
            page = null;
        }
        byte[] body = (page == null ? "not found" : page.startsWith("status") ? page
            : "<html><body>\n" + page + "\n</body></html>").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", (page != null && page.startsWith("status") ? "text/plain" : "text/html") + "; charset=UTF-8");
        ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer of the charge gateway: the charge is not confirmed, the account is not charged. */
    protected String charge(String user) {
        return "<p>Veloitus ei onnistunut: maksua ei vahvistettu.</p>";
    }

    private static Map<String, String> parse(String text, String separator) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq).trim(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        File file = new File(args.length > 1 ? args[1] : "accounts.txt");
        EPayment site = new EPayment(port, file);
        System.out.println("E-payment and lottery stand-in for the accounts of " + file.getAbsolutePath() + " at http://127.0.0.1:" + site.getPort());
    }
}
