import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's online hi-score server, on 127.0.0.1. A request may carry
 * &userid=…&scores=…&name=…; a score sent is kept, and every request is answered with the best
 * ten as lines "N)name=score", with a Content-Length (0 while it holds none).
 */
public class HiScoreServer implements HttpHandler {

    final List<String> names = new ArrayList<String>();
    final List<Integer> scores = new ArrayList<Integer>();

    /**
     * Starts the server on a port of 127.0.0.1; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HiScoreServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("hi-scores on 127.0.0.1:" + server.getAddress().getPort());
    }

    public synchronized void handle(HttpExchange ex) {
        try {
            String name = null;
            String score = null;
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String p : query.split("&")) {
                    int eq = p.indexOf('=');
                    if (eq > 0) {
                        String v = URLDecoder.decode(p.substring(eq + 1), "UTF-8");
                        if (p.startsWith("name=")) {
                            name = v;
                        } else if (p.startsWith("scores=")) {
                            score = v;
                        }
                    }
                }
            }
            if (name != null && score != null) {
                int s = Integer.parseInt(score);
                int i = 0;
                while (i < scores.size() && scores.get(i) >= s) {
                    i++;
                }
                names.add(i, name);
                scores.add(i, s);
            }
            StringBuilder table = new StringBuilder();
            for (int i = 0; i < names.size() && i < 10; i++) {
                table.append(i + 1).append(')').append(names.get(i)).append('=').append(scores.get(i)).append('\n');
            }
            byte[] body = table.toString().getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(400, -1);
            } catch (Exception e2) {
            }
        } finally {
            ex.close();
        }
    }
}
