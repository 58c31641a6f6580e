/*
 * Logs the user in with phone number and password and, on success, stores the user and closes the
 * host activity. initNewView wires up the title bar, the two input rows, the forgotten-password
 * link and the login button, and all of them route their clicks to onClick. The login click sends
 * the trimmed phone and password to the password-login endpoint. setData then parses the returned
 * user, saves it in MyApplication and shared preferences, posts a LoginEvent and returns
 * Constants.LOGIN_CODE to the calling activity.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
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
import com.melderia.doctoronline.activity.ForgetPasswordActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginFragment extends BaseFragment{
    private View mTitleView;
    private TextView mTvTitle;
    private LinearLayout mLlBack;
    private EditText mEditPhone;
    private EditText mEditPassowrd;
    private TextView mTvForget;
    private TextView mTvLogin;
    private TextView mTvGetCode;
    /**
     * Built once, when the fragment instance is created.
     */
    private String mPassWordLoginUrl = DoctorChatApi.API + DoctorChatApi.PASSWORD_LOGIN;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_layout_passwordlogin,null);
        return view;
    }
    /**
     * Nothing is loaded up front; all work starts from a click.
     */
    @Override
    public void initData() {


    }

    @Override
    public void initNewView() {
        initTitleView();
        initPhoneView();
        initPhoneCodeView();
        initForget();
        initLogin();
    }
    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.login);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
    }
    private void initPhoneView() {
        // The phone and password rows reuse the same row layout, so each row's title and input are
        // looked up inside that row's own container.
        View phoneView = view.findViewById(R.id.view_phone);
        ((TextView) phoneView.findViewById(R.id.text_title)).setText(R.string.phone);
        mEditPhone = (EditText) phoneView.findViewById(R.id.edit_content);
        mEditPhone.setHint(R.string.phone_hint);
        // Numeric keyboard and at most 11 characters for the phone number.
        mEditPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
    }
    private void initPhoneCodeView() {
        View phoneCodeView = view.findViewById(R.id.view_code);
        ((TextView) phoneCodeView.findViewById(R.id.text_title)).setText(R.string.password);
        mEditPassowrd = (EditText) phoneCodeView.findViewById(R.id.edit_content);
        mEditPassowrd.setHint(R.string.password_hint2);
        // Plain text input with the password variation, so the typed characters are masked.
        mEditPassowrd.setInputType(InputType.TYPE_CLASS_TEXT|
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        View phoneCodeViewLine = phoneCodeView.findViewById(R.id.divider);
        // Hides this row's divider line.
        phoneCodeViewLine.setVisibility(View.GONE);
    }
    private void initForget() {
        mTvForget = (TextView)view.findViewById(R.id.text_forget);
        mTvForget.setOnClickListener(this);
    }
    private void initLogin() {
        mTvLogin = (TextView)view.findViewById(R.id.text_login);
        mTvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_login:
                // Both values are trimmed and sent as they are, with no local check for empty or
                // short input.
                String phone = mEditPhone.getText().toString().trim();
                String password = mEditPassowrd.getText().toString().trim();
                passwordLogin(phone,password);
                break;
            case R.id.text_forget:
                Intent intent = new Intent(getActivity(),ForgetPasswordActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
                break;
            case R.id.ll_back:
                getActivity().finish();
                break;
        }

    }
    private void passwordLogin(String phone,String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mPassWordLoginUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    setData(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only reports the message; the inputs stay filled so the user can
                // try again.
                VolleyErrorHelper.getMessage(volleyError, context);
            }
        }));
    }
    public void setData(JSONObject response) throws JSONException {
        String code = response.optString("result");
        // A result of "0" means success; otherwise the server's error text is shown and the screen
        // stays open.
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            UserInfo userInfo =  gson.fromJson(data, new TypeToken<UserInfo>(){}.getType());
            // Stores the user globally, since other screens read it through
            // MyApplication.getUserInfo, as the list fragments do for their user id.
            MyApplication.setUserInfo(userInfo);
            // Saves the logged-in flag to shared preferences so it outlives this screen.
            SharedPreferencesData.setIsLogin(getActivity(), true);

            // Notifies EventBus subscribers of the login before the activity closes.
            EventBus.getDefault().post(new LoginEvent());
            Intent intent = new Intent();
            //告诉上一个页面处理
            context.setResult(Constants.LOGIN_CODE,intent);
            context.finish();
        }else {
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the base class.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
