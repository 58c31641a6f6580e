/*
 * Forwards the "userid" integer and "name" string from the launching intent into a new
 * UserHomepageFragment's arguments and returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.UserHomepageFragment;

/**
 * 描述：用户主页
 */
public class UserHomepageActivity extends BaseAppCompatActivity {
    private UserHomepageFragment mUserHomepageFragment;

    @Override
    protected Fragment createFragment() {
        // userId defaults to 0 and name to null when the extras are missing.
        int userId = getIntent().getIntExtra("userid", 0);
        String name = getIntent().getStringExtra("name");

        mUserHomepageFragment = new UserHomepageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userid", userId);
        // Both values are written under the keys they were read from, so an intent with only
        // "userid" 5 gives {userid=5, name=null}.
        bundle.putString("name", name);
        mUserHomepageFragment.setArguments(bundle);

        return mUserHomepageFragment;
    }
}
