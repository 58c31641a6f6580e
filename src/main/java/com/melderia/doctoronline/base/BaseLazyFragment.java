/*
 * Fragment that defers loading until the page is both visible and has a view. The two entry points
 * cover either order of visibility and view creation, and mHasLoadedOnce stops repeat loads.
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
 * 描述：懒加载 Fragment，页面可见且视图已创建时才调用一次 lazyLoad()
 */
public abstract class BaseLazyFragment extends Fragment {

    protected View view;
    protected Activity context;
    /** 子类加载完数据后置为 true */
    protected boolean mHasLoadedOnce;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = rootView(inflater, container);
        initView();
        // Covers the case where the page was already visible before its view was created.
        if (getUserVisibleHint() && !mHasLoadedOnce) {
            lazyLoad();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the case where the view exists first and the page becomes visible later. The view
        // null check skips calls made before onCreateView.
        if (isVisibleToUser && view != null && !mHasLoadedOnce) {
            lazyLoad();
        }
    }

    /**
     * Must return the root view, which onCreateView stores before initView runs.
     */
    public abstract View rootView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView();

    /**
     * Nothing here sets mHasLoadedOnce, so unless the subclass does, this runs again each time the
     * page becomes visible.
     */
    protected abstract void lazyLoad();
}
