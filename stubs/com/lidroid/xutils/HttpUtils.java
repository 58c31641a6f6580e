// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: send() does a multipart/form-data request over
// HttpURLConnection on a background thread and reports success or failure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {

    private final Handler main = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = upload(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (IOException e) {
                    final HttpException error = new HttpException(e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String upload(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName() + "\"\r\n\r\n").getBytes("UTF-8"));
                Files.copy(e.getValue().toPath(), out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() >= 300) {
                throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(in.readAllBytes(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
