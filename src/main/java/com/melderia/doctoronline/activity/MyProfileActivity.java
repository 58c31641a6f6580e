/*
 * Reads the UserInfo serialized under "user" in the launching intent and passes it to a new
 * MyProfileFragment through its argument Bundle.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.fragment.MyProfileFragment;

/**
 * 描述：个人资料
 */
public class MyProfileActivity extends BaseAppCompatActivity{
    private MyProfileFragment mMyProfileFragment;

    @Override
    protected Fragment createFragment() {
        // Null when no "user" extra was set; a value of another type would throw
        // ClassCastException on this cast.
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user");

        mMyProfileFragment = new MyProfileFragment();
        Bundle bundle = new Bundle();
        // Re-stored under the same "user" key.
        bundle.putSerializable("user", userInfo);
        mMyProfileFragment.setArguments(bundle);

        return mMyProfileFragment;
    }
}
