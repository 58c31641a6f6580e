/*
 * Signs the user in by phone and verification code, through a separate password-login screen, or
 * with QQ authorization, and holds the static phone and code checks plus the code request shared
 * by the bind-phone and forgot-password pages. Code and QQ logins both go through post, which
 * sends the form to an API path and passes the JSON reply to setData. A "0" result stores the
 * parsed UserInfo, saves the logged-in flag, posts a LoginEvent and closes the activity; the
 * password screen signals its own success by returning LOGIN_CODE as its result code.
 */
package com.melderia.doctoronline.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.PasswordLoginActivity;
import com.melderia.doctoronline.activity.UserAgreementActivity;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.LoginEvent;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.SharedPreferencesData;
import com.melderia.doctoronline.view.WinToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/**
 * 验证码登录（新手机号自动注册）、密码登录入口、QQ登录
 */
public class LoginFragment extends BaseFragment {
    private EditText mEditPhone;
    private EditText mEditCode;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_login, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        View titleView = view.findViewById(R.id.view_title);
        ((TextView) titleView.findViewById(R.id.text_title)).setText(R.string.login);
        LinearLayout llBack = (LinearLayout) titleView.findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        mEditPhone = (EditText) view.findViewById(R.id.edit_phone);
        mEditCode = (EditText) view.findViewById(R.id.edit_code);
        view.findViewById(R.id.text_get_code).setOnClickListener(this);
        view.findViewById(R.id.text_login).setOnClickListener(this);
        view.findViewById(R.id.text_password_login).setOnClickListener(this);
        view.findViewById(R.id.text_qq).setOnClickListener(this);
        view.findViewById(R.id.text_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_get_code:
                getCode(context, mEditPhone.getText().toString().trim());
                break;
            case R.id.text_login:
                login();
                break;
            case R.id.text_password_login:
                Intent intent = new Intent(getActivity(), PasswordLoginActivity.class);
                // Started for result with LOGIN_CODE so onActivityResult can close this page once
                // the password screen reports success.
                startActivityForResult(intent, Constants.LOGIN_CODE);
                break;
            case R.id.text_qq:
                qqLogin();
                break;
            case R.id.text_agreement:
                startActivity(new Intent(getActivity(), UserAgreementActivity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        String phone = mEditPhone.getText().toString().trim();
        String code = mEditCode.getText().toString().trim();
        // Phone is validated before code, and the first failure toasts and stops, so only one
        // message shows.
        if (!isPhone(context, phone) || !isCode(context, code)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // Phone and code go to the LOGIN path; QQ login reuses the same post with a different
        // path.
        post(DoctorChatApi.LOGIN, params);
    }

    // QQ授权，成功后用openid登录
    private void qqLogin() {
        // The listener is set before authorize so the authorization callbacks reach this fragment.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Map<String, String> params = new HashMap<>();
                // The QQ user id and user name from the platform's stored data are sent as openid
                // and name to OTHER_LOGIN.
                params.put("openid", platform.getDb().getUserId());
                params.put("name", platform.getDb().getUserName());
                post(DoctorChatApi.OTHER_LOGIN, params);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                WinToast.toast(context, "QQ登录失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                WinToast.toast(context, "已取消QQ登录");
            }
        });
        qq.authorize();
    }

    private void post(String path, Map<String, String> params) {
        RequestQueue q = MyApplication.getRequestQueue();
        // The full URL is the shared API base plus the given path; success and failure are handled
        // here for both login kinds.
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorHelper.getMessage(volleyError, context);
            }
        }));
    }

    // 登录成功：保存用户、登录状态，通知"我的"页面
    public void setData(JSONObject response) {
        // Only a "0" result counts as success; anything else takes the error branch and shows the
        // server's error text.
        if ("0".equals(response.optString("result"))) {
            String data = response.optString("data");
            UserInfo userInfo = new Gson().fromJson(data, new TypeToken<UserInfo>() {}.getType());
            MyApplication.setUserInfo(userInfo);
            // Saves the logged-in flag through SharedPreferencesData in addition to the in-memory
            // user.
            SharedPreferencesData.setIsLogin(context, true);
            EventBus.getDefault().post(new LoginEvent());
            context.finish();
        } else {
            WinToast.toast(context, response.optString("error"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is compared, not requestCode, so any child activity returning
        // LOGIN_CODE closes this page.
        super.onActivityResult(requestCode, resultCode, data);
        // 密码登录成功后关闭本页
        if (resultCode == Constants.LOGIN_CODE) {
            context.finish();
        }
    }

    /**
     * 手机号须为11位，否则提示
     */
    static boolean isPhone(Activity context, String phone) {
        // Only the length is checked: any 11-character string passes, with no check for digits; a
        // 10-character entry toasts and returns false.
        if (phone.length() != 11) {
            WinToast.toast(context, "请输入正确的11位手机号");
            return false;
        }
        return true;
    }

    /**
     * 验证码不能为空，否则提示
     */
    static boolean isCode(Activity context, String code) {
        // Any non-empty code passes; callers trim first, so whitespace-only input counts as empty.
        if (code.length() == 0) {
            WinToast.toast(context, "请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 请求服务器向手机号发送验证码（也供忘记密码、验证和绑定手机页使用）
     */
    static void getCode(final Activity context, String phone) {
        // An invalid phone toasts inside isPhone and no request is sent.
        if (!isPhone(context, phone)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        RequestQueue q = MyApplication.getRequestQueue();
        // The callbacks toast on the passed activity, which is why context is declared final.
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.GET_CODE, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A "0" result only confirms sending; no code is returned or stored here.
                if ("0".equals(response.optString("result"))) {
                    WinToast.toast(context, "验证码已发送");
                } else {
                    WinToast.toast(context, response.optString("error"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorHelper.getMessage(volleyError, context);
            }
        }));
    }
}
