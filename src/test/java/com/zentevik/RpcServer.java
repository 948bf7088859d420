/*
 * Lets tests script the server between calls: reply is read on each request, so reassigning it
 * changes the next answer, and request lets a test inspect or reset what was last sent.
 */
package com.zentevik;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A loopback HTTP server for the tests: answers each POST with reply and keeps the last request body. */
public class RpcServer {
    public String reply;
    public String request;
    private final HttpServer server;

    public RpcServer(String reply) throws IOException {
        this.reply = reply;
        // Port 0 asks the system for a free port; url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] body = this.reply.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, not the char count, so non-ASCII replies keep correct
            // framing.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // Zero delay; later requests to this server's port fail, which tests use as an unreachable
        // server.
        server.stop(0);
    }
}
