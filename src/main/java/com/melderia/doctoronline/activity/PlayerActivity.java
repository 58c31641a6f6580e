/*
 * Plays a knowledge video from one of two sources and shows the item's details. onCreate reads the
 * two extras. With a path, it starts the local file at once. With a knowledgeid above 0, it sends
 * two independent Volley requests: the detail request fills the text views, and the play-count
 * request discards its outcome. The detail response stores the shared knowledge field and calls
 * showKnowledge. That method streams the remote video and reveals the download button only when no
 * local path was given. The download button then queues that loaded item with the course download
 * helpers.
 */
package com.melderia.doctoronline.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Knowledge;
import com.melderia.doctoronline.course_download.CoursePreviewInfo;
import com.melderia.doctoronline.course_download.DownloadUtil;
import com.melderia.doctoronline.course_download.GetCourseDownloads;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.view.WinToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频知识播放：opened with "knowledgeid" (int) it loads the knowledge item, plays its video and
 * counts the play; with "path" (a finished download) it plays that local file instead.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /** local video file of a finished download (String) */
    public static final String EXTRA_PATH = "path";

    /**
     * Stays 0 when the extra is missing, and only a value above 0 triggers the two server
     * requests.
     */
    private int knowledgeid;
    /**
     * Null unless a finished download was opened. When set, the local file plays and the remote
     * video URL is never used.
     */
    private String path;
    /**
     * Null until a detail response with result "0" arrives. The download click reads it, and that
     * button is made visible only after it is set.
     */
    private Knowledge knowledge;

    private TextView tvTitle;
    private TextView tvSpeaker;
    private TextView tvCounts;
    private TextView tvIntroduce;
    private Button btnDownload;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // getIntExtra returns the default 0 when the caller sent no id, as when a download row
        // without a known id is opened.
        knowledgeid = getIntent().getIntExtra("knowledgeid", 0);
        path = getIntent().getStringExtra(EXTRA_PATH);

        findViewById(R.id.tv_player_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_player_title);
        tvSpeaker = (TextView) findViewById(R.id.tv_player_speaker);
        tvCounts = (TextView) findViewById(R.id.tv_player_counts);
        tvIntroduce = (TextView) findViewById(R.id.tv_player_introduce);
        btnDownload = (Button) findViewById(R.id.btn_player_download);
        btnDownload.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Returning true marks the error as handled, so VideoView shows only this toast instead of
        // its own error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                WinToast.toast(PlayerActivity.this, getString(R.string.player_cannot_play));
                return true;
            }
        });

        // The file name serves as a title straight away. If a knowledgeid also came with the
        // intent, showKnowledge later replaces it with the server title but keeps the local file
        // playing.
        if (path != null) {
            tvTitle.setText(new File(path).getName());
            play(Uri.fromFile(new File(path)));
        }
        // Counting does not wait for the details, so a play is counted even when the detail
        // request fails.
        if (knowledgeid > 0) {
            getKnowledgeInfo();
            countPlay();
        }
    }

    /**
     * setVideoURI prepares asynchronously. Calling start right after it only records the intent to
     * play, and VideoView begins once preparation finishes.
     */
    private void play(Uri uri) {
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /**
     * 获取视频知识详情
     */
    private void getKnowledgeInfo() {
        Map<String, String> params = new HashMap<>();
        // Volley form parameters are strings, so the int is concatenated into one, e.g. 42 becomes
        // "42".
        params.put("knowledgeid", "" + knowledgeid);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.KNOWLEDGE_DETAIL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A result of "0" means success. optString gives "" for a missing key, so
                        // an absent result counts as failure and toasts the "error" field, which
                        // may be empty.
                        if ("0".equals(response.optString("result"))) {
                            // "data" is read as a string and parsed by Gson. A missing key yields
                            // "", which Gson turns into null, and showKnowledge would then fail.
                            knowledge = new Gson().fromJson(response.optString("data"), Knowledge.class);
                            showKnowledge();
                        } else {
                            WinToast.toast(PlayerActivity.this, response.optString("error"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse failures are handed to VideoErrorHelper only in name;
                        // the call goes to VolleyErrorHelper with this activity, and nothing on
                        // screen changes here.
                        VolleyErrorHelper.getMessage(error, PlayerActivity.this);
                    }
                }));
    }

    private void showKnowledge() {
        tvTitle.setText(knowledge.getTitle());
        tvSpeaker.setText(getString(R.string.player_speaker, knowledge.getSpeaker()));
        // The counts string is formatted with the play count first and the download count second,
        // matching the order of its format arguments.
        tvCounts.setText(getString(R.string.player_counts, knowledge.getPlay(), knowledge.getDownload()));
        tvIntroduce.setText(knowledge.getIntroduce());
        // a local file is already playing and needs no download
        if (path == null) {
            // The remote video is a URL string, so Uri.parse is used here, while the local case
            // uses Uri.fromFile.
            play(Uri.parse(knowledge.getVideo()));
            btnDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放次数加一
     */
    private void countPlay() {
        Map<String, String> params = new HashMap<>();
        params.put("knowledgeid", "" + knowledgeid);
        RequestQueue q = MyApplication.getRequestQueue();
        // Fire-and-forget: both listeners are empty, so success and failure of the count update
        // look the same to the user.
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.KNOWLEDGE_PLAY,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_player_back:
                finish();
                break;
            case R.id.btn_player_download:
                // The record holds the loaded item's video URL, title and id. It is registered
                // with GetCourseDownloads before the transfer starts, and the button is disabled
                // so this screen cannot queue the same item twice.
                CoursePreviewInfo coursePreviewInfo = new CoursePreviewInfo(knowledge.getVideo(), knowledge.getTitle(), knowledgeid);
                GetCourseDownloads.addCourse(coursePreviewInfo);
                DownloadUtil.startDownLoad(this, coursePreviewInfo, knowledgeid);
                btnDownload.setEnabled(false);
                btnDownload.setText(R.string.player_download_added);
                WinToast.toast(this, getString(R.string.player_download_added));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the VideoView's media player so playback does not outlive the screen.
        videoView.stopPlayback();
    }
}
