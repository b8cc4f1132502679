/* Stand-in for the weather station's XML feed that server.weather.VTTWeatherSensor reads (rserver.properties
 * "weatherurl"): serves a local XML file at /weather.xml, read anew on every request, e.g.
 * <weather><station><location>Oulu</location><tempnow>-3.5</tempnow><windspeed>4.2</windspeed></station></weather>
 * Start: java standin.weatherfeed.WeatherFeed [port (8084)] [file (weather.xml)] */
package standin.weatherfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WeatherFeed {
    private final HttpServer server;

    /** Serves the file on 127.0.0.1:port (0 takes a free port). */
    public WeatherFeed(int port, final File file) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weather.xml", (HttpExchange ex) -> {
            byte[] body;
            int status = 200;
            try {
                body = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                body = ("no weather file " + file).getBytes("UTF-8");
                status = 404;
            }
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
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
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8084;
        File file = new File(args.length > 1 ? args[1] : "weather.xml");
        WeatherFeed feed = new WeatherFeed(port, file);
        System.out.println("Weather feed of " + file.getAbsolutePath() + " at http://127.0.0.1:" + feed.getPort() + "/weather.xml");
    }
}
