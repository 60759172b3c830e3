// Stand-in for the app's API server behind BuildConfig.DOMAIN: answers Api.getGameUrl on a given port.
package apiserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    /** Starts the server on port (0: a free one); getAddress().getPort() tells which. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/live/gameUrl", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String liveCode = query.getOrDefault("liveCode", "");
            String gameUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/game/" + liveCode
                    + "?gameType=" + query.get("gameType") + "&kind=" + query.get("kind");
            String body = liveCode.isEmpty() ? ""
                    : "pg".equals(liveCode) ? "<html><body><a href=\"" + gameUrl + "\">pg</a></body></html>" : gameUrl;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
