/*
 * Copies the integer intent extra "knowledgeid" into the argument Bundle of a new
 * KnowledgeDetailFragment and returns that fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.KnowledgeDetailFragment;

/**
 * 描述：知识详情
 */
public class KnowledgeDetailActivity extends BaseAppCompatActivity {
    private KnowledgeDetailFragment mKnowledgeDetailFragment;

    @Override
    protected Fragment createFragment() {
        // A missing extra gives 0, so the fragment then receives {knowledgeid=0}.
        int knowledgeId = getIntent().getIntExtra("knowledgeid", 0);

        mKnowledgeDetailFragment = new KnowledgeDetailFragment();
        Bundle bundle = new Bundle();
        // Stored under the same key as the intent extra.
        bundle.putInt("knowledgeid", knowledgeId);
        mKnowledgeDetailFragment.setArguments(bundle);

        return mKnowledgeDetailFragment;
    }
}
