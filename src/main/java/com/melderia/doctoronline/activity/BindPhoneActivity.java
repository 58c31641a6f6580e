/*
 * Passes the intent's "phone" string into a new BindPhoneFragment's arguments under the same key
 * and returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.BindPhoneFragment;

/**
 * 描述：绑定电话
 */
public class BindPhoneActivity extends BaseAppCompatActivity{
    private BindPhoneFragment mBindPhoneFragment;

    @Override
    protected Fragment createFragment() {
        // getStringExtra gives null when the extra is absent, and that null is stored in the
        // Bundle as is.
        String phone = getIntent().getStringExtra("phone");
        mBindPhoneFragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        mBindPhoneFragment.setArguments(bundle);

        return mBindPhoneFragment;
    }
}
