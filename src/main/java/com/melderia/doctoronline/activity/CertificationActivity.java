/*
 * Reads the serialized UserInfo under "user" from the intent and hands it to a new
 * CertificationFragment through its argument Bundle.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.fragment.CertificationFragment;

/**
 * 描述：身份认证
 */
public class CertificationActivity extends BaseAppCompatActivity {
    private CertificationFragment mCertificationFragment;

    @Override
    protected Fragment createFragment() {
        // An absent extra casts to null without error, while a value of another Serializable type
        // would throw ClassCastException here.
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user");

        mCertificationFragment = new CertificationFragment();
        Bundle bundle = new Bundle();
        // Re-stored under the same "user" key.
        bundle.putSerializable("user", userInfo);
        mCertificationFragment.setArguments(bundle);

        return mCertificationFragment;
    }
}
