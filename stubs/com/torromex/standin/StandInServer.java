// Stand-in for the game's own servers, which are not rebuilt: one local HTTP server for all of them.
package com.torromex.standin;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Plain stand-in for the game's own servers, which are not rebuilt: one small HTTP server on
 * 127.0.0.1 that answers the calls the game's clients make and keeps what they send (players,
 * clans, feed, towers, referral codes, digital star activations) in memory only. Nothing is
 * checked (no keys, no signatures) and nothing is stored on disk.
 *
 * Each client gets its own path prefix, so the configuration points each base URL at
 * http://127.0.0.1:PORT/PREFIX (see the services for the prefixes).
 *
 * Start: java -cp ... com.torromex.standin.StandInServer [port [required app version]]
 * (default 8080, any version passes)
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 8080;

    static final ObjectMapper MAPPER = new ObjectMapper()
            .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true))
            .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

    /**
     * One area of the stand-in (clans, referrals, ...) answering the paths under its prefix.
     */
    interface Service {
        /**
         * @return the answer body (JSON node or text), or null when the path is unknown
         */
        Object handle(String path, Request request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Service> services = new LinkedHashMap<>();

    public StandInServer(int port) throws IOException {
        this(port, System.getProperty("standin.requiredVersion"));
    }

    /**
     * @param requiredVersion the lowest app version the version check lets pass; null lets all pass
     */
    public StandInServer(int port, String requiredVersion) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        ReferralService referrals = new ReferralService(base);
        services.put("/api", new GameApiService());
        services.put("/clans", new ClanService());
        services.put("/mtg", new TowerService());
        services.put("/referrals", referrals);
        services.put("/r", referrals.linkService());
        services.put("/sqba", new SqbaService(base, requiredVersion));
        services.put("/partnerapi", new DigitalStarService());
        services.put("/apps", new AppsService(base));

        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object answer = null;
        int status = 200;
        try {
            for (Map.Entry<String, Service> entry : services.entrySet()) {
                String prefix = entry.getKey();
                if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                    Request request = Request.read(exchange);
                    synchronized (this) {
                        answer = entry.getValue().handle(path.substring(prefix.length()), request);
                    }
                    break;
                }
            }
            if (answer == null) {
                status = 404;
                answer = "Unknown path " + path;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] body;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        } else {
            body = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The envelope the game's servers wrap every answer in: action, error_code (0 when all went
     * well), error_message and the payload under "response".
     */
    static ObjectNode envelope(String action, Object response) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("action", action);
        node.put("error_code", 0);
        node.putNull("error_message");
        node.set("response", MAPPER.valueToTree(response));
        return node;
    }

    static ObjectNode error(String action, int code, String message) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("action", action);
        node.put("error_code", code);
        node.put("error_message", message);
        node.putNull("response");
        return node;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = args.length > 1 ? new StandInServer(port, args[1]) : new StandInServer(port);
        server.start();
        System.out.println("Stand-in server listening on " + server.getBaseUrl());
    }
}
