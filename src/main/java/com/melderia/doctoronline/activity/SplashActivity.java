/*
 * Returns a new SplashFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.SplashFragment;

/**
 * 描述：闪屏页
 */
public class SplashActivity extends BaseAppCompatActivity {
    private SplashFragment mSplashFragment;

    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mSplashFragment = new SplashFragment();
        return mSplashFragment;
    }
}
