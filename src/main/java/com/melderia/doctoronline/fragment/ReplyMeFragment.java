/*
 * Lists replies addressed to the current user, fetched from the server ten at a time and shown
 * with pull-to-refresh. initNewView wires the header pull to reload page 1 and the footer pull to
 * fetch the next page. Each listener sets pageNumber and isDown before calling getReply, and
 * initData makes the first request. setData2 uses isDown to choose between appending the decoded
 * page and replacing the whole list, then hands the list to the adapter. On an error reply or a
 * failed request the page number is stepped back, so the next footer pull asks for the same page
 * again.
 */
package com.melderia.doctoronline.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.adapter.ReplyListViewAdapter2;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Reply;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复我的
 * @category com.melderia.doctoronline.fragment
 */
public class ReplyMeFragment extends BaseFragment {
	
	private PullToRefreshView refresh;
	private ListView listMyReply;
	private ReplyListViewAdapter2 replyListViewAdapter;
	private View emptyView;
	/**
	 * 1-based page sent to the server; a footer pull raises it and a failure lowers it again.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private List<Reply> replyList = new ArrayList<Reply>();
	/**
	 * False on the first load and after a header pull, so those responses replace the list instead
	 * of appending to it.
	 */
	private boolean isDown;
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_layout_myreplyfragment, null);
		return view;
	}
	
	@Override
	public void initData() {
		getReply();
	}

	@Override
	public void initNewView() {
		initTitleView();
	}

	private void initTitleView() {
		refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pageNumber = 1;
				isDown = false;
				getReply();
			}
		});
		
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pageNumber = pageNumber + 1;
				isDown = true;
				getReply();
			}
		});
		
		listMyReply = (ListView) view.findViewById(R.id.list_myreply);
		replyListViewAdapter = new ReplyListViewAdapter2(getActivity(), replyList, 2);
		listMyReply.setAdapter(replyListViewAdapter);
		emptyView = view.findViewById(R.id.view_nodata);
		// Kept hidden until setData2 attaches it as the list's empty view, so "no data" is not
		// shown before the first answer arrives.
		emptyView.setVisibility(View.GONE);
		TextView tvTitle = (TextView) emptyView.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) emptyView.findViewById(R.id.tv_content);
		tvTitle.setText("还没有人回复您哦");
		tvContent.setText("马上去分享一些有趣的信息让别人来评论您吧");
	}

	@Override
	public void onClick(View v) {
	}
	
	private void getReply() {
		String mReplyUrl = DoctorChatApi.API + DoctorChatApi.REPLYME;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNumber", pageNumber + "");
		params.put("pageSize", pageSize + "");
		// Reads the logged-in user from the application; the request is always scoped to that user
		// id.
		params.put("puserid", MyApplication.getUserInfo().getUserid() + "");
		RequestQueue q = MyApplication.getRequestQueue();
		q.add(new CommonLemonRequest(params, mReplyUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					setData2(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHelper.getMessage(error, context);
				// Undoes the footer increment, for example a pull from page 2 to 3 that fails goes
				// back to 2; page 1 is never lowered.
				if (pageNumber > 1) pageNumber--;
				// Both indicators are stopped because the failing request may have come from
				// either pull.
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();
			}
		}));
	}

	public void setData2(JSONObject response) throws JSONException{
		// Only the string "0" counts as success; optString yields an empty string when the field
		// is missing, which takes the error branch.
		String code = response.optString("result");
		if ("0".equals(code)) {
			String data = response.optString("data");
			Gson gson = new Gson();
			if (isDown) {
				List<Reply> reply = gson.fromJson(data, new TypeToken<List<Reply>>() {
				}.getType());
				// Appends the next page to what is already shown, so after two pages the list
				// holds up to 20 replies.
				replyList.addAll(reply);
				refresh.onFooterRefreshComplete();
			} else {
				// Replaces the list reference, which is why the new list is passed to the adapter
				// below rather than relying on the old one.
				replyList = gson.fromJson(data, new TypeToken<List<Reply>>() {
				}.getType());
				refresh.onHeaderRefreshComplete();
				refresh.setLastUpdated("更新于：" + DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
			}
			// Attached only after a successful reply, so the ListView shows the no-replies message
			// only when the server really returned nothing.
			listMyReply.setEmptyView(emptyView);
			replyListViewAdapter.setNotifyDataSetChanged(replyList);
		} else {
			String error = response.optString("error");
			WinToast.toast(context, error);
			if (pageNumber > 1) pageNumber--;
			refresh.onFooterRefreshComplete();
			refresh.onHeaderRefreshComplete();
		}
	}
}
