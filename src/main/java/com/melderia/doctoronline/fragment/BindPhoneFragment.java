/*
 * Lets a logged-in user replace their phone number. The current number arrives in the "phone"
 * argument and is only displayed, while a code for the new number is requested through
 * LoginFragment.getCode. Submit validates with LoginFragment's static checks, which toast their
 * own message and stop the submit, then sends user id, new phone and code to the UPDATE_PHONE
 * path. On a "0" result the returned user JSON replaces the application's stored UserInfo, an
 * InfomationEvent is posted on the default EventBus and the host activity closes; any other result
 * toasts the server's error text.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.InfomationEvent;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.view.WinToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 绑定新手机号
 */
public class BindPhoneFragment extends BaseFragment {
    private EditText mEditPhone;
    private EditText mEditCode;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_bindphone, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        // A missing bundle or a missing "phone" key leaves null, which becomes an empty string so
        // the label shows only the prefix and not the text "null".
        String phone = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("phone");
        }
        if (phone == null) {
            phone = "";
        }
        View titleView = view.findViewById(R.id.view_title);
        ((TextView) titleView.findViewById(R.id.text_title)).setText(R.string.scr_bind_phone);
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.text_phone)).setText(getString(R.string.scr_current_phone) + "：" + phone);
        // Both fields are kept because the get-code click and updatePhone read them later, and the
        // listeners wired below are what trigger those reads.
        mEditPhone = (EditText) view.findViewById(R.id.edit_phone);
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
                // The code is requested for the number typed in the new-phone field, not the
                // current one; getCode rejects anything that is not 11 characters long.
                LoginFragment.getCode(context, mEditPhone.getText().toString().trim());
                break;
            case R.id.text_submit:
                updatePhone();
                break;
            default:
                break;
        }
    }

    private void updatePhone() {
        String phone = mEditPhone.getText().toString().trim();
        String code = mEditCode.getText().toString().trim();
        // Short-circuit order means an invalid phone toasts only its own message and the code is
        // not checked at all.
        if (!LoginFragment.isPhone(context, phone) || !LoginFragment.isCode(context, code)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The user id comes from the currently stored UserInfo and is turned into a string by
        // concatenating it onto an empty string.
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("phone", phone);
        params.put("code", code);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.UPDATE_PHONE, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if ("0".equals(response.optString("result"))) {
                    String data = response.optString("data");
                    // The "data" field is parsed as a full UserInfo and replaces the stored one,
                    // so later reads see the new phone; the event is posted before this page
                    // closes.
                    UserInfo userInfo = new Gson().fromJson(data, new TypeToken<UserInfo>() {}.getType());
                    MyApplication.setUserInfo(userInfo);
                    EventBus.getDefault().post(new InfomationEvent());
                    WinToast.toast(context, "手机号绑定成功");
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
