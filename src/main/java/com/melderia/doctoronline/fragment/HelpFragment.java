/*
 * Sends user feedback: the title bar gets a back button that finishes the activity, and the submit
 * button posts the typed content with the user's id, device name and app version to the FEEDBACK
 * endpoint. A reply with result "0" shows a success toast and closes the screen; any other reply
 * toasts the server's error text, and network failures are reported through VolleyErrorHelper.
 */
package com.melderia.doctoronline.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.melderia.doctoronline.util.SystemTool;
import com.melderia.doctoronline.view.WinToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助与反馈
 * 
 * @ClassName: HelpFragment
 * 
 */
public class HelpFragment extends BaseFragment {
	private TextView mTvTitle;// 标题头
	private EditText mEditContent;
	private LinearLayout mLlBack;
	private View mTitleView;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_layout_help, null);
		return view;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initNewView() {
		initTitleView();
	}

	// 设置TitleView
	private void initTitleView() {
		mTitleView = view.findViewById(R.id.view_title);
		mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
		mTvTitle.setText(R.string.myhelp);
		mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
		mLlBack.setVisibility(View.VISIBLE);
		// Back and submit clicks are handled by onClick on this fragment.
		mLlBack.setOnClickListener(this);
		// The content field and submit button are looked up here along with the title bar.
		mEditContent = (EditText) view.findViewById(R.id.edit_content);
		view.findViewById(R.id.text_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_submit:
			saveFeed();
			break;
		case R.id.ll_back:
			getActivity().finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 保存
	 */
	private void saveFeed() {
		String feed =DoctorChatApi.API + DoctorChatApi.FEEDBACK;
		final Map<String, String> params = new HashMap<String, String>();
		// The userid comes from the stored UserInfo.
		params.put("userid", ""+MyApplication.getUserInfo().getUserid());
		// The text is sent as typed; an empty field is posted too.
		params.put("content", mEditContent.getText().toString());
		params.put("phone", SystemTool.getDeviceName());
		params.put("version", SystemTool.getAppVersionName(context));
		RequestQueue q = MyApplication.getRequestQueue();
		q.add(new CommonLemonRequest(params, feed , new Response.Listener<JSONObject>() {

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
			public void onErrorResponse(VolleyError error) {
				// Network failures only show a message; the screen stays open, so the typed text
				// is kept.
				VolleyErrorHelper.getMessage(error, context);
			}
		}));

	}

	public void setData(JSONObject response) throws JSONException {
		String code = response.optString("result");
		// Only "0" counts as success, after which the screen is closed; otherwise the server's
		// "error" text is toasted and the text stays for a retry.
		if ("0".equals(code)) {
			WinToast.toast(context,"成功");
			context.finish();
		} else {
			String error = response.optString("error");
			WinToast.toast(context, error);
		}
	}
}
