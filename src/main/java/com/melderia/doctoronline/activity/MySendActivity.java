/*
 * Returns a new MySendFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.MySendFragment;

/**
 * 描述：如我的便签、病例
 */
public class MySendActivity extends BaseAppCompatActivity{
    private MySendFragment mMySendFragment;
    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mMySendFragment = new MySendFragment();
        return mMySendFragment;
    }
}
