/*
 * Returns a new SystemSettingFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.SystemSettingFragment;

/**
 * 描述：系统设置
 */
public class SystemSettingActivity extends BaseAppCompatActivity{
    private SystemSettingFragment mSystemSettingFragment;

    @Override
    protected Fragment createFragment() {
        // Each call builds a new instance, and the field keeps the latest.
        mSystemSettingFragment = new SystemSettingFragment();
        return mSystemSettingFragment;
    }
}
