/*
 * A stand-in for the statistics server (stats.example), which can't be had here. It answers
 * GET /appevent with 200 and a short text naming the event, keeps each event's decoded query
 * parameters and prints them, one line an event. Run it with `java stubs/StatsServer.java PORT`
 * and point the app's "key_stats_url" setting at http://127.0.0.1:PORT/appevent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class StatsServer {

    public final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public StatsServer(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/appevent", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/appevent";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final Map<String, String> params = new LinkedHashMap<>();
        final String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (final String pair : query.split("&")) {
                final int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        System.out.println("appevent " + params);
        final byte[] body = ("tracked " + params.get("event")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        events.add(params);
    }

    private static String decode(final String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    public static void main(final String[] args) throws IOException {
        final StatsServer server = new StatsServer(Integer.parseInt(args[0]));
        System.out.println("statistics stand-in at " + server.url());
    }
}
