/*
 * Base fragment that fixes the setup order inside onCreateView. initView builds the root,
 * initNewView runs, any saved state is restored, and then initData runs. It also routes click
 * handling and saved-state hooks to subclasses.
 */
package com.melderia.doctoronline.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描述：Fragment 基类，顺序为 initView → initNewView → initData
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View view;
    protected Activity context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // context is the hosting activity, available from attachment onward.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must return the fragment's root, which is kept in view for the later steps.
        view = initView(inflater, container);
        initNewView();
        // Restoring after initNewView and before initData lets restored values drive the first
        // data load.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
        initData();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclasses add their state through onSaveState rather than overriding this method.
        onSaveState(outState);
    }

    /** 保存页面状态 */
    protected void onSaveState(Bundle outState) {
    }

    /** 恢复页面状态，在 initNewView 之后调用 */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initNewView();

    public abstract void initData();

    @Override
    public abstract void onClick(View v);
}
