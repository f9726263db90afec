/*
 * Starts an HttpServer on a fixed loopback port in its constructor and answers every path from one
 * handler. A name set through serve wins; otherwise the matching file under stubs/server is sent,
 * and failing that a 404 with no body. requests counts each hit. settle and await are the two ways
 * a test lets the main looper run what the answers posted: one waits a fixed time, the other
 * polls.
 */
package com.symedor.backcameraselfie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's server for tests: serves stubs/server on the address of server_base_url, with files
 * that a test may replace.
 */
public class LocalServer {
    private final HttpServer server;
    private final Map<String, String> overrides = new HashMap<>();
    public int requests;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            requests++;
            // The path drops its leading slash and excludes the query, so a request for
            // /version.json?id=x looks up version.json.
            String name = exchange.getRequestURI().getPath().substring(1);
            Path file = Paths.get("stubs/server", name);
            byte[] body = overrides.containsKey(name) ? overrides.get(name).getBytes(StandardCharsets.UTF_8)
                    : Files.exists(file) ? Files.readAllBytes(file) : null;
            // A length of -1 tells HttpServer there is no body; otherwise the exact byte count is
            // sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null)
                    out.write(body);
            }
        });
        // No executor is set, so requests are handled on the server's own thread, not on the
        // test's thread.
        server.start();
    }

    public void serve(String name, String body) {
        overrides.put(name, body);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Gives answers already on their way time to arrive, then runs what they posted.
     */
    public static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Idling the Robolectric main looper runs the callbacks that the arrived answers posted
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for answers that come back from a thread.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Gives up after 10 seconds, checking the condition every 20 milliseconds.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
