/*
 * Settings screen that wires six rows and a back button to one click handler, and allows account
 * and password changes only when the stored login flag is set. Login state is read fresh from
 * SharedPreferencesData on each check, so the per-click checks see the current value while the
 * logout row's visibility is fixed when the view is set up. Logging out clears that flag, swaps in
 * an empty UserInfo, broadcasts OutLoginEvent on the default EventBus and closes the host
 * activity.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.AboutActivity;
import com.melderia.doctoronline.activity.ForgetPasswordActivity;
import com.melderia.doctoronline.activity.UserAgreementActivity;
import com.melderia.doctoronline.activity.VerifyPhoneActivity;
import com.melderia.doctoronline.appupdate.AppUpdateDialog;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.OutLoginEvent;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.util.SharedPreferencesData;
import com.melderia.doctoronline.view.LoginDialog;
import com.melderia.doctoronline.view.WinToast;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统设置：账号安全、修改密码、检查更新、关于、用户协议、退出登录
 */
public class SystemSettingFragment extends BaseFragment {

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the root of fragment_layout_systemsetting is not
        // measured against a container's layout params.
        View view = inflater.inflate(R.layout.fragment_layout_systemsetting, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        // Uses the inherited view field; every clickable row below reports to this fragment's
        // onClick.
        View titleView = view.findViewById(R.id.view_title);
        ((TextView) titleView.findViewById(R.id.text_title)).setText(R.string.mysetting);
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.text_account).setOnClickListener(this);
        view.findViewById(R.id.text_password).setOnClickListener(this);
        view.findViewById(R.id.text_update).setOnClickListener(this);
        view.findViewById(R.id.text_about).setOnClickListener(this);
        view.findViewById(R.id.text_agreement).setOnClickListener(this);
        View logout = view.findViewById(R.id.text_logout);
        logout.setOnClickListener(this);
        // Hidden rather than disabled when logged out; visibility is set only here, not on each
        // click.
        logout.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
    }

    private boolean isLogin() {
        // Reads the flag on every call, so a change made by another screen shows up on the next
        // check.
        return SharedPreferencesData.isLogin(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_account:
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), VerifyPhoneActivity.class));
                } else {
                    // Not logged in: the dialog shows this prompt instead of opening the account
                    // screen.
                    LoginDialog.showLogin(context, "您还没有登录，登录后才可以设置账号安全");
                }
                break;
            case R.id.text_password:
                if (isLogin()) {
                    Intent intent = new Intent(getActivity(), ForgetPasswordActivity.class);
                    // The "type" extra is passed as the string "2", not an int, so the receiving
                    // activity must read it as a string.
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else {
                    LoginDialog.showLogin(context, "您还没有登录，登录后才可以修改密码");
                }
                break;
            case R.id.text_update:
                WinToast.toast(context, "正在检查更新");
                // A Handler created here binds to the calling thread's looper, which inside
                // onClick is the main thread.
                AppUpdateDialog.initUpdate(new Handler(), context);
                break;
            case R.id.text_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.text_agreement:
                startActivity(new Intent(getActivity(), UserAgreementActivity.class));
                break;
            case R.id.text_logout:
                // The persisted flag and the in-memory user are cleared before posting, so
                // subscribers handling OutLoginEvent already see the logged-out state.
                SharedPreferencesData.setIsLogin(context, false);
                MyApplication.setUserInfo(new UserInfo());
                EventBus.getDefault().post(new OutLoginEvent());
                // Closes the activity that hosts this fragment.
                context.finish();
                break;
            default:
                break;
        }
    }
}
