/*
 * Stand-in for the studio's push registration server, for tests: it listens on loopback, takes the
 * app's POST on /clients/api (enable, registration_id, idApp in the query), records for each
 * registration_id its idApp and whether it is enabled, and answers 200 saying what it stored.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

    /** What is stored for one registration_id. */
    public static class Registration {
        public final String idApp;
        public final boolean enabled;

        Registration(String idApp, boolean enabled) {
            this.idApp = idApp;
            this.enabled = enabled;
        }
    }

    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clients/api", this::register);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/clients/api";
    }

    public Registration registration(String registrationId) {
        return registrations.get(registrationId);
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String id = query.get("registration_id");
        int status;
        String body;
        if (!"POST".equals(exchange.getRequestMethod()) || id == null || id.isEmpty()) {
            status = 400;
            body = "expected a POST with registration_id";
        } else {
            boolean enabled = Boolean.parseBoolean(query.get("enable"));
            registrations.put(id, new Registration(query.get("idApp"), enabled));
            status = 200;
            body = "stored " + id + " idApp=" + query.get("idApp") + " enabled=" + enabled;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
