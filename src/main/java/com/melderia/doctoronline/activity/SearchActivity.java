/*
 * Copies three intent extras, "type", "knowledge" and "title", into a new SearchFragment's
 * argument Bundle under the same keys and returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.SearchFragment;

/**
 * 描述：搜索病例和小发生
 */
public class SearchActivity extends BaseAppCompatActivity{
    private SearchFragment mSearchFragment;

    @Override
    protected Fragment createFragment() {
        // Both integer extras default to 0 when missing.
        int type = getIntent().getIntExtra("type", 0);
        int curknowledge = getIntent().getIntExtra("knowledge", 0);
        // Null when absent, and forwarded as null.
        String title = getIntent().getStringExtra("title");

        mSearchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The local curknowledge goes back under the same "knowledge" key it was read from.
        bundle.putInt("knowledge", curknowledge);
        bundle.putString("title", title);
        mSearchFragment.setArguments(bundle);

        return mSearchFragment;
    }
}
