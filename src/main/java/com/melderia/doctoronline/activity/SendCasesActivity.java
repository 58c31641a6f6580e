/*
 * Returns a new SendCasesFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.SendCasesFragment;

/**
 * 描述：发表病例
 */
public class SendCasesActivity extends BaseAppCompatActivity{
    private SendCasesFragment mSendCasesFragment;
    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mSendCasesFragment = new SendCasesFragment();
        return mSendCasesFragment;
    }
}
