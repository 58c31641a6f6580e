/*
 * Copies the integer intent extra "saidid" into a new SomeDetailFragment's argument Bundle and
 * returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.SomeDetailFragment;

/**
 * 描述：小发生详情
 */
public class SomeDetailActivity extends BaseAppCompatActivity {
    private SomeDetailFragment mSomeDetailFragment;

    @Override
    protected Fragment createFragment() {
        // A missing extra yields 0, so the fragment then gets {saidid=0}.
        int saidId = getIntent().getIntExtra("saidid", 0);

        mSomeDetailFragment = new SomeDetailFragment();
        Bundle bundle = new Bundle();
        // Same key as the intent extra.
        bundle.putInt("saidid", saidId);
        mSomeDetailFragment.setArguments(bundle);

        return mSomeDetailFragment;
    }
}
