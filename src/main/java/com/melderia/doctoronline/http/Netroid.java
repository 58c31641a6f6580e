/*
 * Runs a single blocking HTTP POST of a JSON body on a new thread and returns the parsed JSON
 * reply, or any failure, to a Netroid Listener on the main thread. init must run first, because it
 * creates the main-thread Handler through which both outcomes are posted.
 */
package com.melderia.doctoronline.http;

import android.content.Context;
import android.os.Handler;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * JSON requests over the Netroid listener types (used by the update check): the request runs on
 * a background thread and the reply reaches the listener on the main thread.
 */
public class Netroid {
    /**
     * Set by init; getApiUrl posts both the success and the error result through it.
     */
    private static Handler sHandler;

    public static void init(Context context) {
        // Bound to the main looper so listener calls run on the UI thread whatever thread called
        // getApiUrl.
        sHandler = new Handler(context.getMainLooper());
    }

    /**
     * POSTs body as JSON (the only caller's method 1); the reply must be a JSON object.
     */
    public static void getApiUrl(final int method, final String url, final JSONObject body, final Listener<JSONObject> listener) {
        // Each call starts a fresh thread, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 10 s to connect and 20 s between reads; exceeding either throws, and
                    // the error reaches onError.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    // Encoded as UTF-8 to match the charset declared in the Content-Type header
                    // above.
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200, including other 2xx codes, is treated as a
                    // failure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    // A body that is not a JSON object, such as a JSON array, throws here and is
                    // reported through onError.
                    final JSONObject response = new JSONObject(bytes.toString("UTF-8"));
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    // Network, HTTP-status and parse failures all arrive here and are wrapped in
                    // NetroidError.
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new NetroidError(e));
                        }
                    });
                }
            }
        }).start();
    }
}
