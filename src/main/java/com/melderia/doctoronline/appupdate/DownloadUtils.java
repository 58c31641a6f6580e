/*
 * Serves two roles. The shared instance asks an update server for the latest version through
 * Netroid and passes the URL, version and state to the registered DownloadStatusListener. The
 * static download streams a URL into a file with Apache HttpClient: it can resume from the file's
 * current length through a Range header, it unwraps gzip responses, and it reports whole-percent
 * progress and completion to a DownloadListener on the calling thread.
 */
package com.melderia.doctoronline.appupdate;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.melderia.doctoronline.http.Netroid;
import com.melderia.doctoronline.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {
    /**
     * There is one shared instance, so the listener last given to setListener is the only one that
     * receives version replies.
     */
    public static DownloadUtils sInstance = new DownloadUtils();
    private DownloadStatusListener mListener;
    /**
     * Timeouts in milliseconds: 10 s to connect, and 40 s of silence allowed while reading data.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int DATA_TIMEOUT = 40000;
    private static final int DATA_BUFFER = 8192;

    public static DownloadUtils getInstance() {
        return sInstance;
    }

    private DownloadUtils() {

    }

    public void getServerVer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ver", "20160108");
            jsonObject.put("type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The update address is read from the system property doctoronline.update on each call,
        // with the built-in address as fallback.
        Netroid.getApiUrl(1,
                System.getProperty("doctoronline.update", "http://update-server.example/?app=api&mod=VcVersion&act=version_update&oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET"),
                jsonObject, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString returns "" when "code" is absent, so such replies and any code other
                // than "1" are ignored without calling the listener.
                if ("1".equals(response.optString("code"))) {
                    JSONObject obj = response.optJSONObject("data");
                    if (obj != null) {
                        String url = obj.optString("url");
                        int ver = obj.optInt("new");
                        int state = obj.optInt("state");
                        if (mListener != null) mListener.onGetVersion(url, ver, state);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Errors go only to the base handling; the listener is not told, so no dialog
                // appears.
                super.onError(error);
            }
        });
    }

    /**
     * With overwrite false, any existing file is deleted and the whole file is fetched. With true,
     * the download resumes from the current file length and appends when the server answers 206;
     * a 200 carries the whole file, which replaces it. Any other status throws.
     */
    public static long download(String urlStr, File saveFile, boolean overwrite, DownloadListener downloadListener) throws Exception {
        if ((!overwrite) && (saveFile.exists()) && saveFile.isFile()) {
            saveFile.delete();
        }

        long currentSize = 0;
        // A just-opened FileInputStream reports the bytes left to read, which here is the whole
        // file length and becomes the resume offset.
        if (overwrite && (saveFile.exists()) && (saveFile.exists())) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(saveFile);
                currentSize = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null)
                    fis.close();
            }
        }

        // stays negative when the server does not answer with 200 or 206, which marks the download as failed
        long downSize = -1;
        LogUtil.d("DownloadUtils", "Update file == " + saveFile.getAbsolutePath());
        HttpGet get = new HttpGet(urlStr);
        if (overwrite && currentSize > 0) {
            // For example, 4096 bytes already on disk gives "bytes=4096-", which asks for
            // everything from that offset to the end.
            get.addHeader("RANGE", "bytes=" + currentSize + "-");
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DATA_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        FileOutputStream out = null;
        InputStream in = null;
        try {
            HttpResponse response = httpClient.execute(get);
            int status = response.getStatusLine().getStatusCode();
            if (status == 200 || status == 206) {
                // Zero rather than -1 marks the download as successful, even when the body is
                // empty.
                downSize = 0;
                in = response.getEntity().getContent();
                // -1 when the server gives no length, which turns off progress reporting.
                long totleSize = response.getEntity().getContentLength();
                Header header = response.getFirstHeader("Content-Encoding");
                if ((header != null) && (header.getValue().equalsIgnoreCase("gzip"))) {
                    in = new GZIPInputStream(in);
                    // the length counts compressed bytes, not the bytes read below
                    totleSize = -1;
                }
                // In append mode only when the server resumes (206), so a whole file truncates it.
                out = new FileOutputStream(saveFile, status == 206);
                byte[] buffer = new byte[DATA_BUFFER];
                int readsize = 0;
                float lastsize = 0;
                while ((readsize = in.read(buffer)) > 0) {
                    out.write(buffer, 0, readsize);
                    out.flush();
                    downSize += readsize;
                    // Without a known length (-1) no percentage can be given.
                    if (downloadListener != null && totleSize > 0) {
                        // The division is on longs before conversion, so it truncates: 5000 of
                        // 20000 bytes gives 25. On a 206 response, both numbers count only the
                        // resumed part.
                        float progress = (downSize * 100) / totleSize;
                        // A callback is made only when the percentage has risen by at least one
                        // whole point since the last report.
                        if (progress - lastsize >= 1) {
                            downloadListener.downloading((int) progress);
                            lastsize = progress;
                        }
                    }
                }
                if (downSize < 0) {
                    downSize = 0;
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
        if (downSize < 0) {
            throw new Exception("Download file fail: " + urlStr);
        }
        // Called on the caller's thread before returning, so the caller's completion handling runs
        // before download returns.
        if (downloadListener != null) {
            downloadListener.downloaded();
        }
        // Counts only the bytes written in this call, not any part already on disk.
        return downSize;
    }

    public void setListener(DownloadStatusListener listener) {
        this.mListener = listener;
    }

    public interface DownloadStatusListener {
        void onGetVersion(String url, int ver, int state);
    }

    public interface DownloadListener {
        void downloading(int percent);

        void downloaded();
    }
}
