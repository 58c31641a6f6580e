/*
 * Returns a new HelpFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.HelpFragment;

/**
 * 描述：帮助中心
 */
public class HelpActivity extends BaseAppCompatActivity{
    private HelpFragment mHelpFragment;

    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mHelpFragment = new HelpFragment();
        return mHelpFragment;
    }
}
