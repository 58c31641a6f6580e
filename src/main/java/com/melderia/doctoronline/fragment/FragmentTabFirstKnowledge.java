/*
 * Shows a scrolling banner pager above a paged list of knowledge articles, with a search field
 * that opens the knowledge search screen. lazyLoad sends two independent requests. getBanner
 * passes its reply to setData, which builds a pager helper around the banner list, and
 * getKnowledge passes its reply to setData2, which replaces or extends the article list depending
 * on isDown. Header and footer pulls only reload articles, so banners are fetched once, on the
 * lazy load. Auto scrolling is started in onResume and stopped in onPause so that it runs only
 * while the fragment is resumed.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.KnowledgeSearchActivity;
import com.melderia.doctoronline.adapter.KnowledgeListViewAdapter;
import com.melderia.doctoronline.adapter.MyAutoScrollPagerUtil;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseLazyFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Banner;
import com.melderia.doctoronline.bean.Knowledge;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.AutoScrollViewPager;
import com.melderia.doctoronline.view.LoadingView;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabFirstKnowledge extends BaseLazyFragment {

    private AutoScrollViewPager mAutoPager;
    private ViewGroup mViewGroup;
    private MyAutoScrollPagerUtil mAutoPagerUtil;
    /**
     * Not read or written anywhere else in this class.
     */
    private List<String> mList2 = new ArrayList<>();
    /**
     * Replaced by each successful banner reply and passed to a new MyAutoScrollPagerUtil.
     */
    private List<Banner> mBannerList = new ArrayList<>();
    private ListView mCustomListView;
    /**
     * Given to the adapter at construction. A replace load reassigns the field, and the adapter
     * gets the new list through setNotifyDataSetChanged.
     */
    private List<Knowledge> mKnowledgeList = new ArrayList<>();
    private KnowledgeListViewAdapter mCustomListViewAdapter;
    /**
     * Page for the next article request, starting at 1. Footer pulls raise it, and failures lower
     * it only while it is above 1.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Set true by footer pulls so that setData2 appends. Header pulls and the initial value are
     * false, so those replies replace the list.
     */
    private boolean isDown;
    private PullToRefreshView refresh;

    @Override
    public View rootView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null root, so layout_ attributes on the layout's root element get no
        // container to resolve against.
        View view = inflater.inflate(R.layout.fragment_layout_first_knowledge, null);
        return view;
    }

    @Override
    public void initView() {
        refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
        mAutoPager = (AutoScrollViewPager) view.findViewById(R.id.auto_pager);
        mViewGroup = (ViewGroup) view.findViewById(R.id.viewGroup);
        mCustomListView = (ListView) view.findViewById(R.id.custom_listview);

        mCustomListViewAdapter = new KnowledgeListViewAdapter(context, mKnowledgeList);
        mCustomListView.setAdapter(mCustomListViewAdapter);
        // Keeps the list from taking focus inside the layout.
        mCustomListView.setFocusable(false);
        // Hands the pager its parent view through setNestedpParent.
        mAutoPager.setNestedpParent((ViewGroup) mAutoPager.getParent());

        View viewSearch = view.findViewById(R.id.view_search);
        // The search field is part of the inflated layout, not a list header. It is made
        // non-focusable so that a tap opens KnowledgeSearchActivity.
        EditText editText = (EditText) viewSearch.findViewById(R.id.edit_search);
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KnowledgeSearchActivity.class);
                startActivity(intent);
            }
        });

        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNumber = 1;
                isDown = false;
                getKnowledge();
            }
        });

        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is advanced before the request is sent. An empty or failed reply steps
                // it back, so for example a failed pull to page 4 leaves the page at 3 and the
                // next pull asks for page 4 again.
                pageNumber += 1;
                isDown = true;
                getKnowledge();
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // The banner request sends no parameters and shows no loading view. The article request
        // below shows the loading view.
        getBanner();
        getKnowledge();
        mHasLoadedOnce = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // mAutoPager is only assigned in initView. Until then startAuto and stopAuto do nothing
        // because of their null checks.
        startAuto();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAuto();
    }

    public void startAuto() {
        if (mAutoPager != null) {
            mAutoPager.startAutoScroll();
        }
    }

    public void stopAuto() {
        if (mAutoPager != null) {
            mAutoPager.stopAutoScroll();
        }
    }

    /**
     * 获取轮播图
     */
    private void getBanner() {
        // Queues one request for the banner list and sends its reply to setData. On an error the
        // only response is the message from VolleyErrorHelper, and the banner area keeps whatever
        // it showed before.
        String mBannerUrl = DoctorChatApi.API + DoctorChatApi.BANNER_LIST;
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        requestQueue.add(new CommonLemonRequest(mBannerUrl, new Response.Listener<JSONObject>() {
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
                VolleyErrorHelper.getMessage(error, context);
            }
        }));
    }

    /**
     * On result "0" the data array becomes a new banner list, and a fresh MyAutoScrollPagerUtil is
     * built around it with the pager and the viewGroup container. Calling setData on that helper
     * fills the pager. On any other result only the error text is shown.
     */
    public void setData(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            mBannerList = gson.fromJson(data, new TypeToken<List<Banner>>() {
            }.getType());
            mAutoPagerUtil = new MyAutoScrollPagerUtil(context, mBannerList, mAutoPager, mViewGroup);
            mAutoPagerUtil.setData();
        } else {
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }

    /**
     * 获取科普
     */
    private void getKnowledge() {
        // Shows the loading view and queues one request with the current page and page size as
        // parameters. Both callbacks dismiss the loading view.
        LoadingView.show(context);
        String mKnowledgeUrl = DoctorChatApi.API + DoctorChatApi.KNOWLEDGE_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        requestQueue.add(new CommonLemonRequest(params, mKnowledgeUrl, new Response.Listener<JSONObject>() {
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
            public void onErrorResponse(VolleyError error) {
                LoadingView.dismisss();
                VolleyErrorHelper.getMessage(error, context);
                // Undoes a footer pull's page advance, but never takes the page below 1.
                if (pageNumber > 1) pageNumber--;
                // Both ends are completed because either pull may have sent this request.
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }

    /**
     * Reads the article reply. A result of "0" with a JSON array in data replaces or extends
     * mKnowledgeList. Any other result rolls the page back and shows the error text.
     */
    public void setData2(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            if (isDown) {
                List<Knowledge> knowledges = gson.fromJson(data
                        , new TypeToken<List<Knowledge>>() {
                        }.getType());
                // An empty page produces a toast and puts the page number back, so the next pull
                // asks for it again. The footer refresh still completes.
                if (knowledges.size() == 0) {
                    WinToast.toast(context, "没有更多数据");
                    pageNumber--;
                }
                mKnowledgeList.addAll(knowledges);
                refresh.onFooterRefreshComplete();
            } else {
                // Replaces the field with a new list. That is why the adapter is handed the list
                // again after this branch.
                mKnowledgeList = gson.fromJson(data, new TypeToken<List<Knowledge>>() {
                }.getType());
                refresh.onHeaderRefreshComplete();
                refresh.setLastUpdated("更新于："+ DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
            }
            mCustomListViewAdapter.setNotifyDataSetChanged(mKnowledgeList);
        } else {
            // Same rollback and double completion as the error listener in getKnowledge.
            if (pageNumber > 1) pageNumber--;
            String error = response.optString("error");
            WinToast.toast(context, error);
            refresh.onFooterRefreshComplete();
            refresh.onHeaderRefreshComplete();
        }
    }

}
