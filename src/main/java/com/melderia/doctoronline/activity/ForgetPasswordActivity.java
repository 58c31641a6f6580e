/*
 * Passes the intent's "type" string into a new ForgetPasswordFragment's arguments and returns that
 * fragment from createFragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.ForgetPasswordFragment;

/**
 * 描述：忘记密码、修改密码
 */
public class ForgetPasswordActivity extends BaseAppCompatActivity{
    private ForgetPasswordFragment mForgetPasswordFragment;

    @Override
    protected Fragment createFragment() {
        // Null when the caller sets no "type"; the null is forwarded unchanged.
        String type = getIntent().getStringExtra("type");

        mForgetPasswordFragment = new ForgetPasswordFragment();
        Bundle bundle = new Bundle();
        // Same key as the intent extra.
        bundle.putString("type", type);
        mForgetPasswordFragment.setArguments(bundle);

        return mForgetPasswordFragment;
    }
}
