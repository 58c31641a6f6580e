package com.melderia.doctoronline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.util.SharedPreferencesData;
import com.melderia.doctoronline.view.LoadingView;
import com.melderia.doctoronline.view.LoadingView2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        // the spinners are kept in statics, bound to a window manager of an earlier test
        for (Class<?> c : new Class<?>[]{LoadingView.class, LoadingView2.class}) {
            try {
                java.lang.reflect.Field hud = c.getDeclaredField("hud");
                hud.setAccessible(true);
                hud.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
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

    /** Logs in with a seed account's password, as the password login does, and returns the user. */
    public static UserInfo login(String phone, String password) {
        JsonObject reply = post("user/api/loginPassword.do?", "phone=" + phone + "&password=" + password);
        UserInfo user = new Gson().fromJson(reply.get("data").getAsString(), UserInfo.class);
        MyApplication.setUserInfo(user);
        SharedPreferencesData.setIsLogin(MyApplication.getContext(), true);
        return user;
    }

    /** Posts a form to the stand-in, as the app's requests do, and returns its JSON reply. */
    public static JsonObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
