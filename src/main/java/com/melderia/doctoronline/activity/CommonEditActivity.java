/*
 * Forwards the "name" and "content" strings from the launching intent into a new
 * CommonEditFragment's argument Bundle and returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.CommonEditFragment;

/**
 * 描述：一般编辑类
 */
public class CommonEditActivity extends BaseAppCompatActivity{
    private CommonEditFragment mCommonEditFragment;
    /**
     * Set by each createFragment call; either may be null when its extra is missing.
     */
    private String name, content;
    @Override
    protected Fragment createFragment() {
        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");

        mCommonEditFragment = new CommonEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        // Both keys are written even when null, so the Bundle always holds two entries.
        bundle.putString("content", content);

        mCommonEditFragment.setArguments(bundle);
        return mCommonEditFragment;
    }
}
