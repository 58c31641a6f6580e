/*
 * Returns a new NewsFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.NewsFragment;

/**
 * 描述：头条
 */
public class NewsActivity extends BaseAppCompatActivity {
    private NewsFragment mNewsFragment;

    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mNewsFragment = new NewsFragment();
        return mNewsFragment;
    }
}
