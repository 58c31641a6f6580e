/*
 * Shows the current user's message list and lets the user clear all of it. initData triggers
 * getListNew, and setData2 parses its response into newsList and hands that list to the adapter.
 * The clear button calls clear, which asks the server to delete the user's messages and, on
 * success, empties the local list. Both requests show a loading dialog that each of their
 * callbacks dismisses.
 */
package com.melderia.doctoronline.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.adapter.NewsListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.News;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.view.LoadingView;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment{
    private ListView listNews;
    private View mTitleView;
    private TextView mTvTitle;
    private LinearLayout mLlBack;
    private TextView mTvRight;
    private NewsListViewAdapter newsListViewAdapter;
    /**
     * Starts empty and is passed to the adapter when the adapter is created; setData2 later
     * replaces it with the parsed list.
     */
    private List<News> newsList = new ArrayList<>();
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_layout_news,null);
        return view;
    }
    @Override
    public void initData() {
        getListNew();
    }

    @Override
    public void initNewView() {
        initTitleView();
    }

    /**
     * Also creates the list adapter, which must exist before getListNew's response reaches
     * setData2.
     */
    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.news2);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);

        mTvRight = (TextView) mTitleView.findViewById(R.id.text_custom);
        mTvRight.setText(R.string.clear);
        mTvRight.setOnClickListener(this);
        mTvRight.setVisibility(View.VISIBLE);
        listNews=(ListView)view.findViewById(R.id.list_news);
        newsListViewAdapter = new NewsListViewAdapter(getActivity(), newsList);
        listNews.setAdapter(newsListViewAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            // The right title button clears the messages right away, with no confirmation step.
            case R.id.text_custom:
                clear();
                break;
        }
    }
    private void getListNew() {
        LoadingView.show(context);
        String mNewsUrl = DoctorChatApi.API + DoctorChatApi.GETDELINFORMATION;
        Map<String, String> params = new HashMap<>();
        // Only the user id is sent; no page parameters are included.
        params.put("userid",""+ MyApplication.getUserInfo().getUserid());
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mNewsUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LoadingView.dismisss();
                    setData2(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingView.dismisss();
                VolleyErrorHelper.getMessage(volleyError, context);
            }
        }));
    }
    public void setData2(JSONObject response) throws JSONException {
        String code = response.optString("result");
        // A result of "0" means success; otherwise the server's error text is shown and the
        // displayed list stays unchanged.
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            newsList = gson.fromJson(data, new TypeToken<List<News>>(){}.getType());
            // Gson returns null for an empty data string, so this keeps newsList non-null for the
            // adapter and for the newsList.clear() call in clear.
            if (newsList == null) newsList = new ArrayList<>();
            newsListViewAdapter.setNotifyDataSetChanged(newsList);
        }else {
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }
    private void clear() {
        LoadingView.show(context);
        String mDeleteUrl = DoctorChatApi.API + DoctorChatApi.DELINFORMATION;
        Map<String, String> params = new HashMap<>();
        // The request carries only the user id and no item ids, unlike the selective delete of
        // posts.
        params.put("userid",""+ MyApplication.getUserInfo().getUserid());
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mDeleteUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingView.dismisss();
                String code = response.optString("result");
                if ("0".equals(code)) {
                    // The local list is emptied only after the server reports success, so a
                    // failure leaves the screen as it was.
                    newsList.clear();
                    newsListViewAdapter.setNotifyDataSetChanged(newsList);

                } else {
                    String error = response.optString("error");
                    WinToast.toast(context, error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path only dismisses the dialog and reports the error.
                LoadingView.dismisss();
                VolleyErrorHelper.getMessage(volleyError, context);
            }
        }));
    }

}
