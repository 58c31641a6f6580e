/*
 * Shows another user's profile header and a paged list of what they posted, both fetched by Volley
 * POST using the user id passed in the arguments. initData fires the profile request and the first
 * page request together; pull-down resets to page 1 and replaces the list, while pull-up asks for
 * the next page and appends it. The fields pageNumber and isDown carry the mode from the refresh
 * listener to the response handler, and a failed page request rolls pageNumber back. Tapping the
 * header opens MyProfileActivity with the loaded UserInfo once it has arrived.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.MyProfileActivity;
import com.melderia.doctoronline.adapter.UserHomeListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Send;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.util.StringUtils;
import com.melderia.doctoronline.view.GlideCircleTransform;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户主页：头像、姓名、医院，以及他发布的病例和帖子
 */
public class UserHomepageFragment extends BaseFragment {
    /**
     * Defaults to 0 when the arguments lack "userid"; it is sent as a string in both requests.
     */
    private int userid;
    private String name;
    /**
     * Null until getUser succeeds; the header click does nothing while it is null.
     */
    private UserInfo userInfo;
    private ImageView mImgPhoto;
    private TextView mTvName, mTvHospital, mTvEmpty;
    /**
     * Backing list for the adapter; replaced wholesale on first load or pull-down and appended to
     * on pull-up.
     */
    private List<Send> sends = new ArrayList<>();
    private UserHomeListViewAdapter adapter;
    private PullToRefreshView refresh;
    /**
     * True for a pull-up (append the page), false for first load and pull-down (replace the list).
     */
    private boolean isDown; // 是下啦还是上拉
    /**
     * One-based page index, sent together with a fixed pageSize of 10.
     */
    private int pageNumber = 1;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_userhomepage, null);
        return view;
    }

    @Override
    public void initNewView() {
        // Arguments are read here, so "userid" and "name" must be set before the view is built.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userid = bundle.getInt("userid");
            name = bundle.getString("name");
        }
        View titleView = view.findViewById(R.id.view_title);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.text_title);
        // Without a name the title falls back to a generic user label; mTvName shows the passed
        // name until showUser overwrites it with the server's value.
        if (StringUtils.isEmpty(name)) {
            tvTitle.setText("医在线用户" + getString(R.string.scr_user_homepage));
        } else {
            tvTitle.setText(name + getString(R.string.scr_user_homepage));
        }
        titleView.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.ll_header).setOnClickListener(this);
        mImgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        mImgPhoto.setImageResource(R.drawable.photo_defaul);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvName.setText(name);
        mTvHospital = (TextView) view.findViewById(R.id.tv_hospital);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        ListView listView = (ListView) view.findViewById(R.id.list_send);
        adapter = new UserHomeListViewAdapter(context, sends);
        listView.setAdapter(adapter);
        refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Restart at page 1 with isDown false so the response replaces the list instead of
                // appending.
                pageNumber = 1;
                isDown = false;
                getSend();
            }
        });
        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advance first so the request asks for the next page; a failed response undoes
                // this increment.
                pageNumber++;
                isDown = true;
                getSend();
            }
        });
    }

    @Override
    public void initData() {
        // The two requests are independent and may complete in either order.
        getUser();
        getSend();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.ll_header:
                // 查看该用户的资料（只读）
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                    intent.putExtra("user", userInfo);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void getUser() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + userid);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.USERID_LOGIN, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The server signals success with result "0"; any other value shows its error text
                // as a toast.
                if ("0".equals(response.optString("result"))) {
                    String data = response.optString("data");
                    userInfo = new Gson().fromJson(data, new TypeToken<UserInfo>() {}.getType());
                    showUser();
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

    private void showUser() {
        mTvName.setText(userInfo.getName());
        // An empty or null hospital shows a prompt instead of a blank line.
        if (StringUtils.isEmpty(userInfo.getHospital())) {
            mTvHospital.setText("还没有添加医院信息");
        } else {
            mTvHospital.setText(userInfo.getHospital());
        }
        // Loads the avatar cropped to a circle, showing the default drawable while loading.
        Glide.with(context)
                .load(userInfo.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .transform(new GlideCircleTransform(context))
                .into(mImgPhoto);
    }

    private void getSend() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + userid);
        // Example: after two pull-ups, pageNumber is 3 and pageSize stays 10.
        params.put("pageNumber", "" + pageNumber);
        params.put("pageSize", "10");
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, DoctorChatApi.API + DoctorChatApi.MYSEND, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if ("0".equals(response.optString("result"))) {
                    String data = response.optString("data");
                    List<Send> list = new Gson().fromJson(data, new TypeToken<List<Send>>() {}.getType());
                    // Pull-up: a null page leaves the list unchanged and only ends the footer
                    // spinner.
                    if (isDown) {
                        if (list != null) {
                            sends.addAll(list);
                        }
                        refresh.onFooterRefreshComplete();
                    } else {
                        if (list != null) {
                            // First load or pull-down: the field now points at the parsed list, so
                            // the adapter is handed this new reference below.
                            sends = list;
                        }
                        refresh.onHeaderRefreshComplete();
                        refresh.setLastUpdated("更新于："
                                + DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
                    }
                    // Passing sends each time keeps the adapter on the current list object after
                    // the replacement above.
                    adapter.setNotifyDataSetChanged(sends);
                    // The empty label shows whenever the combined list has no items, for example
                    // when the first page comes back empty.
                    mTvEmpty.setVisibility(sends.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    WinToast.toast(context, response.optString("error"));
                    // Undo the pull-up increment so the same page is requested again next time;
                    // page 1 is never decremented.
                    if (pageNumber > 1) pageNumber--;
                    // Both spinners are stopped because this handler cannot tell which gesture
                    // started the request.
                    refresh.onFooterRefreshComplete();
                    refresh.onHeaderRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorHelper.getMessage(volleyError, context);
                // Same rollback as a server error: the page that failed is requested again on the
                // next pull-up.
                if (pageNumber > 1) pageNumber--;
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }
}
