/*
 * Returns a new KnowledgeFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.KnowledgeFragment;

/**
 * 描述：知识
 */
public class KnowledgeActivity extends BaseAppCompatActivity {
    private KnowledgeFragment mKnowledgeFragment;

    @Override
    protected Fragment createFragment() {
        // A fresh instance on each call.
        mKnowledgeFragment = new KnowledgeFragment();
        return mKnowledgeFragment;
    }
}
