/*
 * Stand-in for a self-hosted Showdoc server, which cannot be had here. It serves only the call
 * that the showdoc docs generator (BaseGenerator) makes: POST
 * /server/index.php?s=/api/item/updateByApi with the form fields api_key, api_token, cat_name,
 * page_title and page_content. A request without api_key or api_token is refused; otherwise the
 * page is saved as <root>/<cat_name>/<page_title>.md, replacing a page of the same catalog and
 * title, and the answer is JSON with error_code 0 and the page's id.
 *
 * Start by hand: java stubs/showdoc/ShowdocStub.java <port> [root folder]
 */
package showdoc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ShowdocStub {

    private final HttpServer server;
    private final Path root;
    private final Map<Path, Integer> pageIds = new HashMap<>();

    public ShowdocStub(int port, Path root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/server/index.php", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The saved content of a page, or null where there is none. */
    public String page(String catalog, String title) throws IOException {
        Path file = root.resolve(catalog).resolve(title + ".md");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        String query = exchange.getRequestURI().getRawQuery();
        if (!"POST".equals(exchange.getRequestMethod()) || query == null || !"/api/item/updateByApi".equals(form(query).get("s"))) {
            status = 404;
            answer = "{\"error_code\":10101,\"error_message\":\"unknown call\"}";
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, read);
                }
            }
            Map<String, String> fields = form(new String(body.toByteArray(), StandardCharsets.UTF_8));
            if (blank(fields.get("api_key")) || blank(fields.get("api_token"))) {
                answer = "{\"error_code\":10306,\"error_message\":\"api_key or api_token missing\"}";
            } else {
                Path file = root.resolve(fields.getOrDefault("cat_name", "")).resolve(fields.get("page_title") + ".md");
                Files.createDirectories(file.getParent());
                Files.write(file, fields.getOrDefault("page_content", "").getBytes(StandardCharsets.UTF_8));
                Integer id = pageIds.computeIfAbsent(file, key -> pageIds.size() + 1);
                answer = "{\"error_code\":0,\"data\":{\"page_id\":\"" + id + "\"}}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ShowdocStub stub = new ShowdocStub(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "showdoc-pages"));
        System.out.println("Showdoc stand-in on 127.0.0.1:" + stub.getPort());
    }
}
