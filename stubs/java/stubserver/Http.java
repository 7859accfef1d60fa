/*
 * Stub server, HTTP layer. Stands in for the web servers behind the app's two APIs and S3, which
 * can't be reached here (see StubServer): the JDK's HttpsServer, with the request and answer in
 * the small shapes the handlers use. The JDK server answers 400 by itself to a request line that
 * java.net.URI rejects, such as a raw "{" (NetworkInterface percent-encodes those characters).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class Http {

    interface Handler { Response handle(Request request); }

    /** An error answer: the status and the text that goes out as {"Message": ...}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static final class Request {
        final String method, path, query;
        final Map<String, String> headers;
        final byte[] body;

        Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method; this.path = path; this.query = query; this.headers = headers; this.body = body;
        }

        String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }

        String host() {
            String h = header("host");
            if (h == null) return "";
            int colon = h.indexOf(':');
            return (colon < 0 ? h : h.substring(0, colon)).toLowerCase(Locale.ROOT);
        }

        /** The body's fields: a JSON object, or a url-encoded form read as strings. */
        JsonObject params() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
            JsonObject o = new JsonObject();
            if (text.isEmpty()) return o;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                o.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return o;
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Response json(int status, Object value) {
            String text = value instanceof String ? (String) value : Json.GSON.toJson(value);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response message(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("Message", message);
            return json(status, o);
        }

        Response header(String name, String value) { headers.put(name, value); return this; }
    }

    /**
     * Starts an HttpsServer on address:port whose every exchange goes to handler. Call it from a
     * daemon thread: the server's dispatcher thread takes its daemon status from the caller.
     */
    static HttpsServer listen(SSLContext context, String address, int port, Handler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> exchange(exchange, handler));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-exchange");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void exchange(HttpExchange exchange, Handler handler) throws IOException {
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
            URI uri = exchange.getRequestURI();
            Request request = new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT), uri.getPath(),
                    uri.getRawQuery() == null ? "" : uri.getRawQuery(), headers, exchange.getRequestBody().readAllBytes());
            Response response = handler.handle(request);
            boolean noBody = response.status == 304 || response.status == 204 || request.method.equals("HEAD");
            Headers out = exchange.getResponseHeaders();
            response.headers.forEach(out::set);
            if (response.type != null && response.status != 304) out.set("Content-Type", response.type);
            // a HEAD keeps the Content-Length of the body a GET would get (the S3 SDK reads it)
            if (request.method.equals("HEAD")) out.set("Content-Length", String.valueOf(response.body.length));
            exchange.sendResponseHeaders(response.status, noBody || response.body.length == 0 ? -1 : response.body.length);
            if (!noBody) exchange.getResponseBody().write(response.body);
        } finally {
            exchange.close();
        }
    }
}
