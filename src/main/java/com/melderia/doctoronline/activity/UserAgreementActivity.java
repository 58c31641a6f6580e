/*
 * Returns a new UserAgreementFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.UserAgreementFragment;

/**
 * 描述：用户使用规则
 */
public class UserAgreementActivity extends BaseAppCompatActivity {
    private UserAgreementFragment mUserAgreementFragment;

    @Override
    protected Fragment createFragment() {
        // Each call builds a new instance, and the field keeps the latest.
        mUserAgreementFragment = new UserAgreementFragment();
        return mUserAgreementFragment;
    }

}
