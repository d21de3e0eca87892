// Stand-in for the collection server: a small collector on the JDK's HttpServer. It takes the SDK's
// POST, un-gzips it, checks "sign" as EventPayload.buildSignedQuery makes it, answers 200 when it
// matches and 403 when not, and prints each event it got.
package collector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import app.tracking.payload.EventPayload;

public final class Collector {
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final int port;
    private final String signKey;
    private HttpServer server;

    public Collector(int port, String signKey) {
        this.port = port;
        this.signKey = signKey;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 403;
        try {
            InputStream in = exchange.getRequestBody();
            byte[] body = in.readAllBytes();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject signed = request.deepCopy();
            JsonElement sign = signed.remove("sign");
            JsonArray received = (JsonArray) signed.remove("pspt");
            StringBuilder signText = new StringBuilder();
            EventPayload.Companion.appendJson(signText, null, signed, 0);
            signText.append(signKey);
            if (sign != null && md5Hex(signText.toString()).equals(sign.getAsString())) {
                status = 200;
                requests.add(request);
                System.out.println("collector: sign accepted, " + received.size() + " events");
                for (JsonElement event : received) {
                    System.out.println("collector: " + event);
                    events.add(event.getAsJsonObject());
                }
            } else {
                System.out.println("collector: refused a request whose sign does not match");
            }
        } catch (RuntimeException e) {
            System.out.println("collector: refused " + e);
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
