/*
 * Returns a new CourseDownloadFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.course_download.CourseDownloadFragment;

/**
 * 描述：课程下载
 */
public class DownLoaderActivity extends BaseAppCompatActivity{
    private CourseDownloadFragment mCourseDownloadFragment;

    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mCourseDownloadFragment = new CourseDownloadFragment();
        return mCourseDownloadFragment;
    }
}
