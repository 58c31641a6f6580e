/*
 * Returns a new KnowledgeSearchFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.KnowledgeSearchFragment;

/**
 * 描述：知识搜索
 */
public class KnowledgeSearchActivity extends BaseAppCompatActivity{
    private KnowledgeSearchFragment mKnowledgeSearchFragment;
    @Override
    protected Fragment createFragment() {
        // Each call builds a new instance, and the field keeps the latest.
        mKnowledgeSearchFragment = new KnowledgeSearchFragment();
        return mKnowledgeSearchFragment;
    }
}
