/*
 * Stand-in for the upload-token service that ApiClient.requestUploadToken asks (a server that can't be
 * had here), run on this machine. GET <path>?product=&source=&saveKey= with the app's access_token header
 * answers a BaseResponse: code 200 and a token computed from the three values, or another code and a msg.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/** Its url() goes in ApiClient.uploadTokenUrl. */
public class UploadTokenServer extends LocalServer {
    public UploadTokenServer(int port) throws IOException {
        super(port, "/message/image/uploadtoken");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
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

    public static void main(String[] args) throws IOException {
        UploadTokenServer server = new UploadTokenServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("upload-token service at " + server.url());
    }
}
