/* Stand-in for the news source that client.service.news.NewsServiceController reads (smartservices.properties
 * "newsurl", e.g. http://127.0.0.1:8085/news/). The articles come from a local UTF-8 file, one a line:
 * category TAB headline TAB text (a "\n" in the text is a line break); the line number is the article's id and
 * later lines are newer. It answers in UTF-8:
 *   headlines?mode=latest|personal&user=U&first=N&count=C  "id TAB headline" lines, newest first; "personal" puts
 *                                                           first the categories that U gave + feedback to
 *   article?id=I                                            the text of the article (404 if there is none)
 *   feedback?id=I&user=U&value=plus|minus                   records the feedback (printed too), answers OK
 * Start: java standin.news.NewsSource [port (8085)] [file (news.txt)] */
package standin.news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSource {
    private final HttpServer server;
    private final List<String[]> articles = new ArrayList<>();
    /** user -> category -> sum of the feedback (+1/-1) */
    private final Map<String, Map<String, Integer>> feedback = new HashMap<>();

    /** Serves the articles of the file on 127.0.0.1:port (0 takes a free port) under /news/. */
    public NewsSource(int port, File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath())) {
            String[] a = line.split("\t", 3);
            if (a.length == 3) articles.add(new String[] {a[0], a[1], a[2].replace("\\n", "\n")});
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/news/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String what = ex.getRequestURI().getPath().substring("/news/".length());
        String user = q.getOrDefault("user", "");
        StringBuilder body = new StringBuilder();
        int status = 200;
        try {
            if (what.equals("headlines")) {
                List<Integer> ids = new ArrayList<>();
                for (int id = articles.size(); id >= 1; id--) ids.add(id);
                if ("personal".equals(q.get("mode"))) {
                    Map<String, Integer> likes = feedback.getOrDefault(user, new HashMap<>());
                    // stable: newest first among equal scores
                    ids.sort((a, b) -> likes.getOrDefault(article(b)[0], 0) - likes.getOrDefault(article(a)[0], 0));
                }
                int first = Integer.parseInt(q.getOrDefault("first", "0"));
                int count = Integer.parseInt(q.getOrDefault("count", "6"));
                for (int i = first; i < Math.min(ids.size(), first + count); i++) {
                    body.append(ids.get(i)).append('\t').append(article(ids.get(i))[1]).append('\n');
                }
            } else if (what.equals("article")) {
                body.append(article(Integer.parseInt(q.get("id")))[2]);
            } else if (what.equals("feedback")) {
                int id = Integer.parseInt(q.get("id"));
                int value = "plus".equals(q.get("value")) ? 1 : -1;
                feedback.computeIfAbsent(user, u -> new HashMap<>()).merge(article(id)[0], value, Integer::sum);
                System.out.println("feedback " + (value > 0 ? "+" : "-") + " from \"" + user + "\" on " + id);
                body.append("OK");
            } else {
                status = 404;
            }
        } catch (RuntimeException e) {
            // no such article, or a number that is not one
            status = 404;
            body.setLength(0);
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String[] article(int id) {
        return articles.get(id - 1);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        File file = new File(args.length > 1 ? args[1] : "news.txt");
        NewsSource source = new NewsSource(port, file);
        System.out.println("News source of " + file.getAbsolutePath() + " at http://127.0.0.1:" + source.getPort() + "/news/");
    }
}
