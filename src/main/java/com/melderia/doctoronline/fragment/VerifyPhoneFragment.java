/*
 * First step of changing the bound phone number: the user receives a code on the current number
 * and submits it, and on success this screen passes the same number to BindPhoneActivity and
 * closes itself. Sending the code and checking its format are delegated to static helpers on
 * LoginFragment. The check is then posted to the LOGIN endpoint with phone and code. The phone is
 * read once from the in-memory user when the view is built.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.BindPhoneActivity;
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
 * 验证当前手机号，通过后进入绑定新手机号
 */
public class VerifyPhoneFragment extends BaseFragment {
    private EditText mEditCode;
    private String phone;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_verifyphone, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        View titleView = view.findViewById(R.id.view_title);
        ((TextView) titleView.findViewById(R.id.text_title)).setText(R.string.scr_verify_phone);
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);
        // Null becomes an empty string so neither the label nor the request parameter carries the
        // text null.
        phone = MyApplication.getUserInfo().getPhone();
        if (phone == null) {
            phone = "";
        }
        ((TextView) view.findViewById(R.id.text_phone)).setText(getString(R.string.scr_current_phone) + "：" + phone);
        mEditCode = (EditText) view.findViewById(R.id.edit_code);
        view.findViewById(R.id.text_get_code).setOnClickListener(this);
        view.findViewById(R.id.text_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_get_code:
                // Uses the phone read at view setup; the user cannot type a different number on
                // this screen.
                LoginFragment.getCode(context, phone);
                break;
            case R.id.text_submit:
                verify();
                break;
            default:
                break;
        }
    }

    private void verify() {
        // Trimmed so spaces around a pasted code do not fail the check.
        String code = mEditCode.getText().toString().trim();
        // A false result stops here and no request is sent.
        if (!LoginFragment.isCode(context, code)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.LOGIN, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Result "0" means the code matched; any other value shows the server's error text
                // and stays on this screen.
                if ("0".equals(response.optString("result"))) {
                    toBind();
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

    private void toBind() {
        Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
        intent.putExtra("phone", phone);
        startActivity(intent);
        // Finishing the host removes this step from the back stack, so pressing back on the
        // binding screen does not return here.
        context.finish();
    }
}
