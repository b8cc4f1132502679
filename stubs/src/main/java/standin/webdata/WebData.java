/* Stand-in for the web server of the client's user data (smartservices.properties "WebDataURL") and for the weather
 * station's XML feed that server.weather.VTTWeatherSensor reads (rserver.properties "weatherurl"): serves the files of
 * a local folder over HTTP, e.g. index.txt (one icon path per line, read by the home options), the icons it names
 * and weather.xml (<weather><station><location/><tempnow/><windspeed/></station></weather>, read anew each time).
 * Start: java standin.webdata.WebData [port (8087)] [folder (src/main/resources/webdata)] */
package standin.webdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class WebData {
    private final HttpServer server;

    /** Serves the folder on 127.0.0.1:port (0 takes a free port); paths outside the folder are not found. */
    public WebData(int port, final File folder) throws IOException {
        final String root = folder.getCanonicalPath() + File.separator;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", (HttpExchange ex) -> {
            File file = new File(root + URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8")).getCanonicalFile();
            byte[] body;
            int status = 200;
            if (file.getPath().startsWith(root) && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                String type = Files.probeContentType(file.toPath());
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            } else {
                body = ("not found: " + ex.getRequestURI()).getBytes("UTF-8");
                status = 404;
            }
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        File folder = new File(args.length > 1 ? args[1] : "src/main/resources/webdata");
        WebData data = new WebData(port, folder);
        System.out.println("Web data of " + folder.getAbsolutePath() + " at http://127.0.0.1:" + data.getPort() + "/");
    }
}
