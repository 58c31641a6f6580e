/*
 * Returns a new MyReplyFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.MyReplyFragment;

/**
 * 描述：我的回复
 */
public class MyReplyActivity extends BaseAppCompatActivity{
    private MyReplyFragment mMyReplyFragment;

    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mMyReplyFragment = new MyReplyFragment();
        return mMyReplyFragment;
    }
}
