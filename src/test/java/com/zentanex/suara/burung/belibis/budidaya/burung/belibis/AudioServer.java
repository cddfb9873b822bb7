/*
 * Serves fixed audio bytes over loopback HTTP, so the download tests go through a real socket. The
 * system picks the port, so addresses must be built with url(). The slow path holds a download
 * halfway until a test counts release down. close counts it down too, so no handler stays blocked
 * after the test.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 for the downloads: any path answers AUDIO as audio/wav, a path
 * ending in .html answers text/html, and a path starting with /slow sends half of AUDIO, then
 * waits for release before the rest.
 */
final class AudioServer implements AutoCloseable {
    /**
     * The array is static but refilled by every constructor with the same pattern, byte i holding
     * (byte) i: 64 KiB of 0 to 255 repeating.
     */
    static final byte[] AUDIO = new byte[64 * 1024];

    /**
     * There is one count, so a single countDown frees every waiting handler, and later slow
     * requests no longer wait.
     */
    final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    AudioServer() throws IOException {
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) i;
        }
        // Port 0 asks the system for a free port; a backlog of 0 leaves the queue length to the
        // system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The Content-Type depends only on how the path ends; the body is always AUDIO.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/wav");
            // The full length of 65536 is declared even on the slow path, so the client expects
            // the second half.
            exchange.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream body = exchange.getResponseBody()) {
                // On /slow, half is 32768; on any other path the whole array is sent in one write.
                int half = path.startsWith("/slow") ? AUDIO.length / 2 : AUDIO.length;
                body.write(AUDIO, 0, half);
                body.flush();
                if (half < AUDIO.length) {
                    // The wait is limited to 10 s, so a test that never releases cannot hold the
                    // handler forever; the rest is sent either way.
                    release.await(10, TimeUnit.SECONDS);
                    body.write(AUDIO, half, AUDIO.length - half);
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        release.countDown();
        // stop(0) does not wait for open exchanges to finish.
        server.stop(0);
    }
}
