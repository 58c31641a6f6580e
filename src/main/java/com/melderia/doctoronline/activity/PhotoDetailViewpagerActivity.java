/*
 * Forwards a string list and an integer from the launching intent into a new
 * PhotoDetailViewpagerFragment's arguments under the keys "list" and "num", and returns that
 * fragment.
 */
package com.melderia.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.PhotoDetailViewpagerFragment;

import java.util.ArrayList;

/**
 * 描述：发生页面大图浏览
 */
public class PhotoDetailViewpagerActivity extends BaseAppCompatActivity{
    private PhotoDetailViewpagerFragment mPhotoDetailViewpagerFragment;

    @Override
    protected Fragment createFragment() {
        // Null if the caller put no "list" extra; that null is stored in the Bundle unchanged.
        ArrayList<String> imageList = getIntent().getStringArrayListExtra("list");
        // Defaults to 0 when absent, so an intent carrying only a list yields {list=..., num=0}.
        int num = getIntent().getIntExtra("num", 0);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", imageList);
        bundle.putInt("num", num);

        mPhotoDetailViewpagerFragment = new PhotoDetailViewpagerFragment();
        // The Bundle is filled before it is attached.
        mPhotoDetailViewpagerFragment.setArguments(bundle);

        return mPhotoDetailViewpagerFragment;
    }
}
