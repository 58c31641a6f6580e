/*
 * Resets or changes the password through a phone verification code. A "type" argument of "1" gives
 * the forgot-password title with an editable phone field; any other value, including a missing
 * one, gives the change-password title and locks the field to the logged-in user's phone.
 * Submission validates with LoginFragment's shared checks plus a non-empty password, sends phone,
 * code and new password to the UPDATE_PASSWORD path, and on a "0" result toasts and closes the
 * activity, otherwise it toasts the server's error text.
 */
package com.melderia.doctoronline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.view.WinToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码（type "1"）、修改密码（其它type，已登录）
 */
public class ForgetPasswordFragment extends BaseFragment {
    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPassword;
    private String type;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_forgetpassword, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // type stays null without a bundle, which the check below treats like any value other
            // than "1".
            type = bundle.getString("type");
        }
        View titleView = view.findViewById(R.id.view_title);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.text_title);
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);
        mEditPhone = (EditText) view.findViewById(R.id.edit_phone);
        mEditCode = (EditText) view.findViewById(R.id.edit_code);
        mEditPassword = (EditText) view.findViewById(R.id.edit_password);
        view.findViewById(R.id.text_get_code).setOnClickListener(this);
        view.findViewById(R.id.text_submit).setOnClickListener(this);
        if ("1".equals(type)) {
            tvTitle.setText(R.string.scr_forget_password);
        } else {
            // 修改密码：使用当前登录的手机号
            tvTitle.setText(R.string.scr_change_password);
            // This branch reads the stored UserInfo, so it relies on a user being logged in;
            // disabling the field keeps the code request and submit tied to that number.
            mEditPhone.setText(MyApplication.getUserInfo().getPhone());
            mEditPhone.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_get_code:
                // The field is read even when disabled, so in change mode the code goes to the
                // stored number.
                LoginFragment.getCode(context, mEditPhone.getText().toString().trim());
                break;
            case R.id.text_submit:
                updatePassword();
                break;
            default:
                break;
        }
    }

    private void updatePassword() {
        String phone = mEditPhone.getText().toString().trim();
        String code = mEditCode.getText().toString().trim();
        // The password is trimmed, so input of only spaces counts as empty and is rejected below.
        String password = mEditPassword.getText().toString().trim();
        if (!LoginFragment.isPhone(context, phone) || !LoginFragment.isCode(context, code)) {
            return;
        }
        // Checked after phone and code, and each check returns on failure, so at most one toast
        // appears per submit.
        if (password.length() == 0) {
            WinToast.toast(context, "请输入新密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // No user id is sent, only phone, code and password, so the same request serves both
        // modes.
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.UPDATE_PASSWORD, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if ("0".equals(response.optString("result"))) {
                    WinToast.toast(context, "密码修改成功");
                    context.finish();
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
