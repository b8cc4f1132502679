/* Stand-in for the web browser (explorer.exe) that the client's SmartServices.showURL starts (smartservices.properties
 * "browser"): there is no browser here, so it opens the URL (GET), prints the URL, the status line, the content type
 * and the first lines of the page, and shows the same text in a window (closing it ends the program).
 * Start: java standin.browser.Browser <url> */
package standin.browser;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class Browser {
    public static void main(String[] args) throws Exception {
        StringBuilder page = new StringBuilder(args[0] + "\n");
        try {
            URLConnection c = new URL(args[0]).openConnection();
            if (c instanceof HttpURLConnection) {
                HttpURLConnection h = (HttpURLConnection) c;
                page.append(h.getResponseCode()).append(' ').append(h.getResponseMessage()).append('\n');
            }
            page.append("Content-Type: ").append(c.getContentType()).append('\n');
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                for (int i = 0; i < 40 && (line = in.readLine()) != null; i++) {
                    page.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            page.append(e).append('\n');
        }
        System.out.print("Browser stand-in: " + page);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Frame frame = new Frame("Browser stand-in: " + args[0]);
        frame.add(new TextArea(page.toString()));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setSize(240, 200);
        frame.setVisible(true);
    }
}
