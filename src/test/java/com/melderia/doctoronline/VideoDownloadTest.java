/*
 * Robolectric tests cover playing a knowledge video, downloading it to external storage and
 * managing it in the downloads screen. setUp restarts the server and fixes the expected file and
 * its byte size, taken from the video.mp4 resource beside StubServer, and download() counts a
 * download as done only when the file reaches that size. Server counters are read back through
 * knowledge(), and the downloads RecyclerView is measured and laid out by hand in list(). Because
 * rows exist only after that layout, checks call list() again each time they look at rows.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melderia.doctoronline.activity.DownLoaderActivity;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.activity.PlayerActivity;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    private File video;
    private long size;

    @Before
    public void setUp() {
        TestServer.start();
        // where MyApplication points FileDownloader; the file name is the url's last segment
        video = new File(Environment.getExternalStorageDirectory(), "FileDownloader/video.mp4");
        // getPath() on the resource URL names a file only when the resource sits on disk, not
        // inside a jar.
        size = new File(StubServer.class.getResource("video.mp4").getPath()).length();
    }

    private static JsonObject knowledge(int id) {
        JsonObject reply = TestServer.post("knowledge/api/getKnowledgeInfo.do?", "knowledgeid=" + id);
        // The reply's data field is itself a JSON string, so it is parsed a second time into an
        // object.
        return new Gson().fromJson(reply.get("data").getAsString(), JsonObject.class);
    }

    private static PlayerActivity openPlayer(int knowledgeid) {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("knowledgeid", knowledgeid)).setup().get();
        TextView title = player.findViewById(R.id.tv_player_title);
        // A non-empty title is taken as the sign that the video's info has arrived.
        TestServer.waitUntil("video loaded", () -> title.getText().length() > 0);
        return player;
    }

    /** Opens the player, taps download and waits until the file is complete. */
    private PlayerActivity download() {
        PlayerActivity player = openPlayer(1);
        player.findViewById(R.id.btn_player_download).performClick();
        // A file that never reaches the full size fails the wait after about four seconds.
        TestServer.waitUntil("download finished", () -> video.length() == size);
        return player;
    }

    private static RecyclerView list(Activity downloads) {
        RecyclerView list = downloads.findViewById(R.id.rvCourseDownload);
        // A RecyclerView adds and binds child rows only during layout; without these calls
        // getChildAt returns null. 1280 pixels of height fit the rows these tests list.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static String row(RecyclerView list, int i, int id) {
        // i is a child index, not an adapter position; they match only while every row fits in the
        // laid-out height.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void playerShowsTheVideoAndCountsAPlay() {
        PlayerActivity player = openPlayer(1);
        assertEquals("高血压的家庭自测", ((TextView) player.findViewById(R.id.tv_player_title)).getText().toString());
        assertEquals("主讲：张明", ((TextView) player.findViewById(R.id.tv_player_speaker)).getText().toString());
        VideoView videoView = player.findViewById(R.id.video_view);
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("/files/video.mp4"));
        // The play is counted by a request sent after the player opens, so the server is polled
        // until it reports 41.
        TestServer.waitUntil("play counted", () -> knowledge(1).get("play").getAsInt() == 41);
    }

    @Test
    public void downloadFinishesIntoTheFolderAndIsListed() {
        PlayerActivity player = download();
        assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
        // The button is disabled once tapped, so the same video cannot be queued twice from this
        // screen.
        assertFalse(player.findViewById(R.id.btn_player_download).isEnabled());
        TestServer.waitUntil("download counted", () -> knowledge(1).get("download").getAsInt() == 7);

        Activity downloads = Robolectric.buildActivity(DownLoaderActivity.class).setup().get();
        TestServer.waitUntil("list loaded", () -> list(downloads).getAdapter().getItemCount() == 1);
        RecyclerView list = list(downloads);
        assertEquals("高血压的家庭自测", row(list, 0, R.id.tv_name));
        assertEquals("已完成", row(list, 0, R.id.tv_status));
        // Sizes show as kilobytes with one decimal, done over total; Locale.US keeps a dot as
        // separator. A 150000-byte file gives 146.5K/146.5K.
        String k = String.format(Locale.US, "%.1fK", size / 1024f);
        assertEquals(k + "/" + k, row(list, 0, R.id.tv_size));

        // a finished download plays the local file
        list.getChildAt(0).performClick();
        // A finished row starts the player with the file's absolute path in path, instead of a
        // knowledge id.
        Intent next = shadowOf(downloads).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra("path"));
        PlayerActivity local = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
        assertEquals(Uri.fromFile(video).toString(),
                shadowOf((VideoView) local.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void openListFollowsADownloadStartedLater() {
        Activity downloads = Robolectric.buildActivity(DownLoaderActivity.class).setup().get();
        // Opened before any download, the screen shows its empty view, and the edit toggle stays
        // hidden while there is nothing to edit.
        TestServer.waitUntil("empty view", () -> downloads.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
        assertEquals("您可以去知识里下载您喜欢的视频",
                ((TextView) downloads.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, downloads.findViewById(R.id.text_custom).getVisibility());

        download();
        // The screen stays open while the download runs; its row must appear and reach the
        // finished status without reopening.
        TestServer.waitUntil("row completed", () -> list(downloads).getChildCount() == 1
                && row(list(downloads), 0, R.id.tv_status).equals("已完成"));
        assertEquals(View.GONE, downloads.findViewById(R.id.view_nodata).getVisibility());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.text_custom).getVisibility());
    }

    @Test
    public void deleteRemovesTheDownloadAndItsFile() {
        download();
        Activity downloads = Robolectric.buildActivity(DownLoaderActivity.class).setup().get();
        TestServer.waitUntil("list loaded", () -> list(downloads).getAdapter().getItemCount() == 1);
        TextView delete = downloads.findViewById(R.id.tv_delete);

        // text_custom toggles edit mode; delete stays disabled until a row is selected.
        downloads.findViewById(R.id.text_custom).performClick();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.ll_select).getVisibility());
        assertFalse(delete.isEnabled());
        // In edit mode a tap selects the row instead of playing it; with the only row selected,
        // the select-all label switches to its undo form.
        list(downloads).getChildAt(0).performClick();
        assertTrue(delete.isEnabled());
        assertEquals("取消全选", ((TextView) downloads.findViewById(R.id.tv_sure)).getText().toString());

        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除选中的 1 个下载吗？", shadowOf(confirm).getTitle().toString());
        // The positive button confirms, and the next wait shows the row removed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil("list emptied", () -> list(downloads).getAdapter().getItemCount() == 0);
        // The file is removed from disk, not just the row from the list.
        assertFalse(video.exists());
        assertEquals("删除完成，共删除：1", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.view_nodata).getVisibility());
        // After a delete the screen leaves edit mode on its own.
        assertEquals(View.GONE, downloads.findViewById(R.id.ll_select).getVisibility());
    }

    @Test
    public void selectAllTogglesAndCancelKeepsTheDownload() {
        download();
        Activity downloads = Robolectric.buildActivity(DownLoaderActivity.class).setup().get();
        TestServer.waitUntil("list loaded", () -> list(downloads).getAdapter().getItemCount() == 1);
        TextView sure = downloads.findViewById(R.id.tv_sure);
        TextView delete = downloads.findViewById(R.id.tv_delete);
        downloads.findViewById(R.id.text_custom).performClick();

        // tv_sure toggles select-all, and delete is enabled exactly while something is selected.
        sure.performClick();
        assertEquals("取消全选", sure.getText().toString());
        assertTrue(delete.isEnabled());
        sure.performClick();
        assertEquals("全选", sure.getText().toString());
        assertFalse(delete.isEnabled());

        // Selects all again so delete opens its dialog, then the negative button dismisses it
        // without deleting.
        sure.performClick();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(video.exists());
        assertEquals(1, list(downloads).getAdapter().getItemCount());

        // leaving edit mode hides the marks and a tap plays again
        downloads.findViewById(R.id.text_custom).performClick();
        assertEquals(View.GONE, downloads.findViewById(R.id.ll_select).getVisibility());
        // Each row's checkbox is hidden too, not only the bottom bar.
        assertEquals(View.GONE, list(downloads).getChildAt(0).findViewById(R.id.cb_select).getVisibility());
    }

    @Test
    public void knowledgeOpenedAfterAClosedOneShowsItsLoadingOnItsOwnWindow() {
        ActivityController<KnowledgeDetailActivity> first = Robolectric.buildActivity(KnowledgeDetailActivity.class,
                new Intent().putExtra("knowledgeid", 2)).setup();
        // Opening a knowledge screen shows a loading dialog; the test waits for it to close before
        // destroying the screen.
        Dialog firstHud = ShadowDialog.getLatestDialog();
        TestServer.waitUntil("first loaded", () -> !firstHud.isShowing());
        first.pause().stop().destroy();

        KnowledgeDetailActivity second = Robolectric.buildActivity(KnowledgeDetailActivity.class,
                new Intent().putExtra("knowledgeid", 2)).setup().get();
        // The dialog's context may be wrapped; the loop unwraps it until an Activity turns up, and
        // a context that is neither throws ClassCastException.
        Context owner = ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // The second screen's dialog must belong to it and not to the destroyed first one, which
        // is why TestServer.start clears the static spinners between tests.
        assertSame(second, owner);
    }
}
