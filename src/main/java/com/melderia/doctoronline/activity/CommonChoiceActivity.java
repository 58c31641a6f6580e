/*
 * Copies the integer intent extra "code" into both a field and a new CommonChoiceFragment's
 * arguments, then returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.CommonChoiceFragment;

/**
 * 描述：一般选择类
 */
public class CommonChoiceActivity extends BaseAppCompatActivity {
    private CommonChoiceFragment mCommonChoiceFragment;
    /**
     * Holds the "code" extra read by the latest createFragment call, 0 if absent.
     */
    private int code;

    @Override
    protected Fragment createFragment() {
        code = getIntent().getIntExtra("code", 0);

        mCommonChoiceFragment = new CommonChoiceFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the value under the same "code" key.
        bundle.putInt("code", code);
        mCommonChoiceFragment.setArguments(bundle);

        return mCommonChoiceFragment;
    }
}
