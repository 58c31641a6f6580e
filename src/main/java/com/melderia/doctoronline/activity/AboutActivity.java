/*
 * Returns a new AboutFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.AboutFragment;

/**
 * 描述：关于
 */
public class AboutActivity extends BaseAppCompatActivity{
    private AboutFragment mAboutFragment;

    @Override
    protected Fragment createFragment() {
        // Each call builds a new instance, and the field keeps only the latest one.
        mAboutFragment = new AboutFragment();
        return mAboutFragment;
    }
}
