/*
 * Starts a course download and then reports it to the server. startDownLoad first fetches the
 * download list through GetCourseDownloads; only when that succeeds does it start FileDownloader
 * on the course url and post the knowledge id to the knowledge-down endpoint, so a failed fetch
 * starts nothing.
 */
package com.melderia.doctoronline.course_download;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.http.CommonLemonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloader;

public class DownloadUtil {

    /**
     * 开始下载
     */
    public static void startDownLoad(final Context context, final CoursePreviewInfo coursePreviewInfo, int id) {
        GetCourseDownloads getCourseDownloads = new GetCourseDownloads();
        getCourseDownloads.getCourseDownloads(context, new GetCourseDownloads.OnGetCourseDownloadsListener() {
            @Override
            public void onGetCourseDownloadsSucceed(List<CoursePreviewInfo> coursePreviewInfos) {
                // The fetched list itself is not used; the successful fetch only gates the start.
                FileDownloader.start(coursePreviewInfo.getCourseUrl());
                knowledgeDown(context, id);
            }

            @Override
            public void onGetCourseDownloadsFailed() {
            }
        });
    }


    private static void knowledgeDown(Context context, int id) {
        String knowledgeDownUrl = DoctorChatApi.API + DoctorChatApi.KNOWLEDGE_DOWN;
        Map<String, String> params = new HashMap<>();
        // The id is sent as the decimal string of the int, e.g. 42 becomes "42".
        params.put("knowledgeid", "" + id);

        RequestQueue q = MyApplication.getRequestQueue();
        // The request is fire-and-forget: both the response and any error are ignored.
        q.add(new CommonLemonRequest(params, knowledgeDownUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // nothing.
                    }
                }));
    }
}
