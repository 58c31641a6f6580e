/*
 * Base activity that hosts a single fragment, created by the subclass, in a fixed container.
 */
package com.melderia.doctoronline.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.melderia.doctoronline.R;

/**
 * 描述：所有页面的基类，只显示 createFragment() 返回的 Fragment
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Called only on the first creation. After recreation, the existing fragment is reused
     * instead.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_app_compat);
        FragmentManager fm = getSupportFragmentManager();
        // 重建时 Fragment 已由系统恢复，不再重复添加
        if (fm.findFragmentById(R.id.base_fragment_container) == null) {
            // commit is asynchronous, so the fragment is attached after onCreate returns.
            fm.beginTransaction().add(R.id.base_fragment_container, createFragment()).commit();
        }
    }
}
