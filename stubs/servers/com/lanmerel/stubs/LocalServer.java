package com.lanmerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's servers (resources, updates, ads, accounts, IM server API, files,
 * licences): one HTTP server on 127.0.0.1 that the app reaches through its developer-server
 * setting ("dev_server"). Each stand-in service registers the paths it answers.
 */
public class LocalServer {
    private final HttpServer server;

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 404, "not found");
            }
        });
    }

    /** Answers every request whose path starts with prefix. */
    public LocalServer route(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
        return this;
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    public static void reply(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // Each request gets its own connection: a client that kept one for later could write to
        // a socket this server has already closed.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query and (form-encoded) body parameters of a request. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
