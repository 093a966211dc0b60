// Stand-in for the game's server, which is not part of this SDK: it answers the force-logout check
// with {"data":{"isAuth":...}} on 127.0.0.1, and 404 on any other path.
// Start: java stubs/com/caldaza/server/GameServer.java PORT [forced]
// ("forced": this player is forced to log out, so isAuth is false)
package com.caldaza.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameServer {

    public static final String CHECK_PATH = "/api/check-force-logout";

    /** Starts serving on {@code port} (0: a free one) and returns the running server. */
    public static HttpServer start(int port, boolean forcedOut) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            boolean check = CHECK_PATH.equals(exchange.getRequestURI().getPath());
            byte[] body = (check ? "{\"data\":{\"isAuth\":" + !forcedOut + "}}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(check ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 && "forced".equals(args[1]));
        System.out.println("Game server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
