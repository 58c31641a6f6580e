/*
 * Shows the about screen: a title bar whose back button closes the host activity, the app version,
 * and a phone number that places a call when tapped. Tapping the number first checks the call
 * permission. If the permission is missing, the fragment asks for it and, once it is granted,
 * replays the tap so the call goes ahead.
 */
package com.melderia.doctoronline.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.util.SystemTool;

/**
 * 描述:关于
 */
public class AboutFragment extends BaseFragment {

    //标题
    private View mTitleView;
    private TextView mTvTitle;
    //返回
    private LinearLayout mLlBack;

    private TextView mTvPhone;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_about, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        initTitleView();
    }

    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.about);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);

        //版本号
        TextView tvVersion = (TextView)view.findViewById(R.id.tv_version);
        // The version name gets a "v" prefix, so a version name of 1.0 is shown as v1.0.
        tvVersion.setText("v"+ SystemTool.getAppVersionName(context));

        mTvPhone=(TextView)view.findViewById(R.id.tv_phone);
        mTvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a direct call needs the runtime call permission: ask first, call once granted
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mTvPhone.getText().toString()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which matches the single permission asked for. A grant
        // re-runs the click listener, which now passes the permission check and dials.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mTvPhone.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:

                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();

                break;
        }
    }
}
