/*
 * Copies the integer intent extra "activityid" into the argument Bundle of a new
 * ActivityDetailFragment and returns that fragment from createFragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.ActivityDetailFragment;

/**
 * 描述：某个活动详情
 */
public class ActivityDetailActivity extends BaseAppCompatActivity{
    private ActivityDetailFragment mActivityDetailFragment;
    @Override
    protected Fragment createFragment() {
        // A missing extra yields 0, so an intent without "activityid" gives the fragment arguments
        // {activityid=0}.
        int id = getIntent().getIntExtra("activityid", 0);

        mActivityDetailFragment = new ActivityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("activityid", id);
        mActivityDetailFragment.setArguments(bundle);

        return mActivityDetailFragment;
    }
}
