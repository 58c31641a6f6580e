/*
 * Copies the integer extra "diseaseid" from the launching intent into a new CasesDetailFragment's
 * arguments and returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.CasesDetailFragment;

/**
 * 描述：病例详情
 */
public class CasesDetailActivity extends BaseAppCompatActivity {
    private CasesDetailFragment mCasesDetailFragment;

    @Override
    protected Fragment createFragment() {
        // Defaults to 0 when the caller sets no "diseaseid", so the fragment then sees id 0.
        int diseaseId = getIntent().getIntExtra("diseaseid", 0);

        mCasesDetailFragment = new CasesDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("diseaseid", diseaseId);
        mCasesDetailFragment.setArguments(bundle);

        return mCasesDetailFragment;
    }
}
