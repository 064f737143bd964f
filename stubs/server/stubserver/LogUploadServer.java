/*
 * Stand-in for the log-upload endpoint that logupload.UploadService posts to (a server that can't be had
 * here), run on this machine. It keeps each posted file under its fileName with the query's parameters.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Its url() is handed to logupload.UploadService.start. */
public class LogUploadServer extends LocalServer {    /** fileName to the file's text */
    public final Map<String, String> files = new ConcurrentHashMap<>();
    /** fileName to the parameters that came with it */
    public final Map<String, Map<String, String>> parameters = new ConcurrentHashMap<>();

    public LogUploadServer(int port) throws IOException {
        super(port, "/log/upload");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String fileName = query.get("fileName");
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod()) && fileName != null) {
            try (InputStream in = exchange.getRequestBody()) {
                files.put(fileName, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            parameters.put(fileName, query);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        LogUploadServer server = new LogUploadServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("log-upload endpoint at " + server.url());
    }
}
