/*
 * Returns a new MyCollectionFragment, with no arguments, from the createFragment hook of
 * BaseAppCompatActivity.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.MyCollectionFragment;

/**
 * 描述：我的收藏
 */
public class MycollectionActivity extends BaseAppCompatActivity{
    private MyCollectionFragment mMyCollectionFragment;
    @Override
    protected Fragment createFragment() {
        // Each call builds a new instance.
        mMyCollectionFragment = new MyCollectionFragment();
        return mMyCollectionFragment;
    }
}
