/*
 * Static user agreement screen: it inflates its layout, sets the title, and handles only the back
 * button, which closes the host activity.
 */
package com.melderia.doctoronline.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.base.BaseFragment;

/**
 * 用户使用规则（文字在 strings_screens.xml）
 */
public class UserAgreementFragment extends BaseFragment {

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // The agreement text comes from the layout itself; initData loads nothing.
        View view = inflater.inflate(R.layout.fragment_layout_useragreement, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        View titleView = view.findViewById(R.id.view_title);
        ((TextView) titleView.findViewById(R.id.text_title)).setText(R.string.scr_user_agreement);
        // The back row is the only registered click source, so onClick needs no other case.
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
