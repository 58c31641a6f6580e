// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: send() does a multipart/form-data request over
// HttpURLConnection on a background thread and reports to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {

    private final Handler main = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = upload(method, url, params, callBack);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final HttpException e) {
                    fail(callBack, e);
                } catch (IOException e) {
                    fail(callBack, new HttpException(e));
                }
            }
        }).start();
    }

    private void fail(final RequestCallBack<String> callBack, final HttpException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private String upload(HttpRequest.HttpMethod method, String url, RequestParams params,
                          final RequestCallBack<String> callBack) throws IOException, HttpException {
        String boundary = UUID.randomUUID().toString();
        // Each part: head bytes, file, "\r\n"; then the closing boundary.
        List<byte[]> heads = new ArrayList<byte[]>();
        List<File> files = new ArrayList<File>();
        long total = 0;
        for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
            File f = e.getValue();
            String type = URLConnection.guessContentTypeFromName(f.getName());
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + f.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8");
            heads.add(head);
            files.add(f);
            total += head.length + f.length() + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        total += end.length;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            long current = 0;
            byte[] buf = new byte[8192];
            for (int i = 0; i < files.size(); i++) {
                out.write(heads.get(i));
                current += heads.get(i).length;
                InputStream in = new FileInputStream(files.get(i));
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        progress(callBack, total, current);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
                current += 2;
            }
            out.write(end);
            out.close();
            progress(callBack, total, total);

            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private void progress(final RequestCallBack<String> callBack, final long total, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }
}
