package standin;

import com.belbetix.fusefm.Utils.URLs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1. Its state is seeded
 * from seed.json beside this file and kept in memory while it runs; each endpoint answers from that state and from
 * what it is sent. Every /api/ request must carry an access_token that decrypts, with the app's key and IV, to
 * SIGNIN_ENC|&lt;timestamp&gt;. /image serves stored images by name; any other path serves a stored file.
 * Run alone: java standin.Server [port] (8080 by default, the app's base_url setting).
 */
public class Server {

    /** What an endpoint is sent: the query and form fields, and any uploaded files. */
    public static class Call {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public boolean multipart;

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public final JsonObject state;
    private final HttpServer http;
    private final Map<String, Function<Call, JsonObject>> endpoints = new HashMap<>();

    public Server(int port) throws IOException {
        try (InputStream seed = Server.class.getResourceAsStream("seed.json")) {
            state = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        Endpoints.register(this);
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stand-in server on " + server.url());
    }

    public Server start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers an endpoint under /api/&lt;name&gt;. */
    public void on(String name, Function<Call, JsonObject> endpoint) {
        endpoints.put(name, endpoint);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Call call = new Call();
            parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                call.multipart = true;
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            if (path.startsWith("/api/")) {
                Function<Call, JsonObject> endpoint = endpoints.get(path.substring(5));
                if (endpoint == null) {
                    send(exchange, 404, "application/json; charset=utf-8", json(0, "no such endpoint"));
                } else if (!validToken(call.get("access_token"))) {
                    send(exchange, 403, "application/json; charset=utf-8", json(0, "invalid access token"));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", endpoint.apply(call));
                }
            } else if (path.equals("/image")) {
                JsonElement image = state.getAsJsonObject("images").get(call.get("image"));
                sendBytes(exchange, image, "image/png");
            } else {
                sendBytes(exchange, state.getAsJsonObject("files").get(path.substring(1)), "application/octet-stream");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", json(0, String.valueOf(e)));
        }
    }

    /** A token is the app's AES/CBC of "SIGNIN_ENC|" and a timestamp, in hex. */
    static boolean validToken(String token) {
        try {
            byte[] bytes = new byte[token.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(token.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(URLs.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(URLs.IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).matches("SIGNIN_ENC\\|\\d+");
        } catch (Exception e) {
            return false;
        }
    }

    public static JsonObject json(int success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        return reply;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                call.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void sendBytes(HttpExchange exchange, JsonElement base64, String type) throws IOException {
        if (base64 == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, Base64.getDecoder().decode(base64.getAsString()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, JsonObject reply) throws IOException {
        send(exchange, status, type, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
