/*
 * Returns a new PasswordLoginFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.PasswordLoginFragment;

/**
 * 描述：密码登录
 */
public class PasswordLoginActivity extends BaseAppCompatActivity{
    private PasswordLoginFragment mPasswordLoginFragment;

    @Override
    protected Fragment createFragment() {
        // Each call builds a new instance, and the field keeps the latest.
        mPasswordLoginFragment = new PasswordLoginFragment();
        return mPasswordLoginFragment;
    }
}
