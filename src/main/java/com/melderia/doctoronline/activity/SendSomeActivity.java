/*
 * Returns a new SendSomeFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.SendSomeFragment;

/**
 * 描述：发生、编辑发生
 */
public class SendSomeActivity extends BaseAppCompatActivity{
    private SendSomeFragment mSendFragment;
    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mSendFragment = new SendSomeFragment();
        return mSendFragment;
    }
}
