package com.melderia.doctoronline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Starts the backend stand-in with its seed data for each test, always on the same port, and
 * points the app at it before the app reads its settings.
 */
public final class TestServer {
    private static StubServer server;
    private static int port;

    public static StubServer start() {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(port);
        port = server.port();
        System.setProperty("doctoronline.api", server.url());
        System.setProperty("doctoronline.update", server.updateUrl());
        return server;
    }

    /** Runs the main looper, where the network replies arrive, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
