/*
 * Returns a new VerifyPhoneFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.VerifyPhoneFragment;

/**
 * 描述：验证手机号码
 */
public class VerifyPhoneActivity extends BaseAppCompatActivity{
    private VerifyPhoneFragment mVerifyPhoneFragment;
    @Override
    protected Fragment createFragment() {
        // Each call builds a new instance.
        mVerifyPhoneFragment = new VerifyPhoneFragment();
        return mVerifyPhoneFragment;
    }
}
