/*
 * Stand-in for the upload-token service that ApiClient.requestUploadToken asks (a server that can't be
 * had here), run on this machine. GET <path>?product=&source=&saveKey= with the app's access_token header
 * answers a BaseResponse: code 200 and a token computed from the three values, or another code and a msg.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class UploadTokenServer {
    public static final String PATH = "/message/image/uploadtoken";
    private final HttpServer server;

    public UploadTokenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The address to put in ApiClient.uploadTokenUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        if (exchange.getRequestHeaders().getFirst("access_token") == null) {
            body = "{\"code\":401,\"msg\":\"no access token\"}";
        } else {
            body = null;
            for (String name : new String[]{"product", "source", "saveKey"}) {
                String value = query.get(name);
                if (value == null || value.isEmpty()) {
                    body = "{\"code\":400,\"msg\":\"missing " + name + "\"}";
                    break;
                }
            }
            if (body == null) {
                String token = token(query.get("product"), query.get("source"), query.get("saveKey"));
                body = "{\"code\":200,\"msg\":\"ok\",\"result\":{\"token\":\"" + token + "\"}}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** SHA-256 of product, source and saveKey, in hex. */
    public static String token(String product, String source, String saveKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((product + "\n" + source + "\n" + saveKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        UploadTokenServer server = new UploadTokenServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("upload-token service at " + server.url());
    }
}
