/*
 * Returns a new LoginFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.LoginFragment;

/**
 * 描述：登录
 */
public class LoginActivity extends BaseAppCompatActivity{
    private LoginFragment mLoginFragment;

    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mLoginFragment = new LoginFragment();
        return mLoginFragment;
    }
}
