/*
 * Application object that stores itself in two static fields during onCreate, then initializes the
 * file downloader, ShareSDK, MobclickAgent and Netroid. The static helpers getContext,
 * getInstance, getRequestQueue and the user-info pair read those fields, so they work only after
 * onCreate. User info is kept in ACache under one key, a main activity can be recorded through a
 * weak reference, and onTerminate releases the downloader.
 */
package com.melderia.doctoronline.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.http.Netroid;
import com.melderia.doctoronline.util.ACache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Log;

public class MyApplication extends Application {

    private static Context sContext;

    private static MyApplication instance;

    private WeakReference<Activity> mMainActivity;

    private RequestQueue mRequestQueue;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library calls below, and every static helper in this class depends
        // on them.
        sContext = this;
        instance = this;
        initFileDownloader();

        ShareSDK.initSDK(sContext);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        Netroid.init(sContext);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The app's one Volley queue, started on first use and kept for the process's life.
     */
    public static RequestQueue getRequestQueue() {
        // Dereferences instance, so calling this before onCreate throws a NullPointerException.
        if (instance.mRequestQueue == null) {
            instance.mRequestQueue = Volley.newRequestQueue(instance);
        }
        return instance.mRequestQueue;
    }

    //退到到后台去
    public void moveToBack(Context me) {
        // Launching the home-screen intent puts the app in the background without finishing any of
        // its activities.
        Intent back = new Intent(Intent.ACTION_MAIN);
        back.addCategory(Intent.CATEGORY_HOME);
        me.startActivity(back);
    }


    public void setMainActivity(Activity activity) {
        // Only a weak reference is held, so the application object does not keep a destroyed
        // activity alive.
        mMainActivity = new WeakReference<>(activity);
    }

    /**
     * Null until setMainActivity is called, and get() on the result can also return null once the
     * activity is collected.
     */
    public WeakReference<Activity> getMainActivity() {
        return mMainActivity;
    }


    public static String getCurProcessName(Context context) {

        // Matches this pid against the running app processes and returns that name, or null when
        // none matches.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }

        return null;

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.v("aa", "dss-----------------------");
        // 在应用程序终止时释放这些资源。
        releaseFileDownloader();
    }

    /**
     * 初始化断点
     */
    private void initFileDownloader() {
        // 1.create FileDownloadConfiguration.Builder
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
        // 2.config FileDownloadConfiguration.Builder
        builder.configFileDownloadDir(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "FileDownloader");
        builder.configDownloadTaskSize(3);
        builder.configRetryDownloadTimes(5);
        // 3.init FileDownloadConfiguration with the builder, and init FileDownloader
        FileDownloadConfiguration configuration = builder.build();
        // Initialized once in onCreate and released in onTerminate, so the downloader lives as
        // long as the application object.
        FileDownloader.init(configuration);

    }

    /**
     * 释放文件下载组件
     */
    private void releaseFileDownloader() {
        FileDownloader.release();
    }

    public static void setUserInfo(UserInfo userInfo) {
        ACache mCache = ACache.get(getContext());
        // Writes under the key "userInfo", the same key getUserInfo reads.
        mCache.put("userInfo", userInfo);
    }

    public static UserInfo getUserInfo() {
        ACache mCache = ACache.get(getContext());
        UserInfo userInfo = (UserInfo) mCache.getAsObject("userInfo");
        // A missing entry yields a fresh empty UserInfo, so callers never get null from this
        // method.
        if (userInfo==null){
            userInfo = new UserInfo();
        }
        return userInfo;
    }

}
