/*
 * Shows a paged list from the SAID_LIST endpoint in a pull-to-refresh ListView whose header is a
 * search bar that opens SearchActivity. Pulling down, refresh() or the first lazy load resets to
 * page 1 and replaces the list; pulling up moves to the next page and appends it. getSome sends
 * pageNumber and pageSize, and setData2 parses the reply, rolls pageNumber back on an empty or
 * failed page, and stops the spinners. isDown must be set before each getSome, since setData2
 * reads it to choose between append and replace.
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
import com.melderia.doctoronline.activity.SearchActivity;
import com.melderia.doctoronline.adapter.SomeListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseLazyFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Some;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.LoadingView;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口述
 * @ClassName: FragmentTabFirstSome
 */
public class FragmentTabFirstSome extends BaseLazyFragment {
    private ListView mListSome;//口述listview
    private SomeListViewAdapter mCustomListViewAdapter;
    /**
     * Page index is 1-based and starts at 1. A footer pull raises it before the request, and an
     * empty or failed page lowers it again, so the next pull asks for the same page.
     */
    private int pageNumber=1;
    private int pageSize=10;
    private List<Some> someList=new ArrayList<>();
    private PullToRefreshView refresh;
    /**
     * True when the pending reply should be appended to someList (footer load); false when it
     * should replace the list (header pull, refresh() or first load).
     */
    private boolean isDown;//上啦加载



    @Override
    public View rootView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_first_some, container, false);
        return view;
    }

    @Override
    public void initView() {
        refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
        mListSome = (ListView) view.findViewById(R.id.can_content_view);
        // The search bar is added as a list header. Its EditText is made non-focusable, so a tap
        // never opens the keyboard and instead starts SearchActivity with TYPE_SOME under "type".
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_common_search_titlebar, null);
        EditText  editText=(EditText) headView.findViewById(R.id.edit_search);
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type",Constants.TYPE_SOME);
                startActivity(intent);
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        mListSome.addHeaderView(headView);
        mCustomListViewAdapter=new SomeListViewAdapter(context,someList);
        mListSome.setAdapter(mCustomListViewAdapter);
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNumber=1;
                isDown=false;
                getSome();
            }
        });
        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Example: after page 3 has loaded, a pull up asks for page 4; if page 4 comes
                // back empty, setData2 shows a toast and drops pageNumber back to 3.
                pageNumber++;
                isDown=true;
                getSome();
            }
        });
        refresh.setLastUpdated("更新于：" + DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));

    }


    @Override
    protected void lazyLoad() {
        getSome();
       // Marks the first load as done as soon as the request is queued, not when it succeeds.
       mHasLoadedOnce = true;
    }
    public void refresh(){
        pageNumber=1;
        isDown=false;
        getSome();
    }
    private void getSome() {
        // A loading view is shown for each request; both the success and error callbacks dismiss
        // it.
        LoadingView.show(context);
        String mSaidUrl =DoctorChatApi.API + DoctorChatApi.SAID_LIST;
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", ""+pageNumber);
        params.put("pageSize", ""+pageSize);

        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mSaidUrl,
                new Response.Listener<JSONObject>() {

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
                // A failed first page keeps pageNumber at 1. Both spinners are stopped because the
                // callback does not know which pull started the request.
                if (pageNumber > 1) pageNumber--;
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }

        }));

    }

    public void setData2(JSONObject response) throws JSONException {
        // Only a "result" of "0" counts as success; a missing key gives an empty string from
        // optString and lands in the error branch.
        String code = response.optString("result");
        if ("0".equals(code)) {
            String data=response.optString("data");
            Gson gson = new Gson();
            if(isDown){
                List<Some> somes=gson.fromJson(data, new TypeToken<List<Some>>() {}.getType());
                // An empty page still goes through addAll, which adds nothing, and the footer
                // spinner is stopped the same as for a full page.
                if (somes.size()==0){
                    WinToast.toast(context,"没有更多数据");
                    pageNumber--;
                }
                someList.addAll(somes);
                refresh.onFooterRefreshComplete();
            }else {
                // A header refresh swaps someList for the newly parsed list object, so the adapter
                // is handed the current reference on every update below.
                someList = gson.fromJson(data, new TypeToken<List<Some>>() {}.getType());
                refresh.onHeaderRefreshComplete();
                refresh.setLastUpdated("更新于：" + DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
            }
            mCustomListViewAdapter.setNotifyDataSetChanged(someList);
        } else {
            // A server-side failure is handled like a network error: a footer page is rolled back
            // and both spinners are stopped.
            if (pageNumber > 1) pageNumber--;
            String error = response.optString("error");
            WinToast.toast(context, error);
            refresh.onFooterRefreshComplete();
            refresh.onHeaderRefreshComplete();
        }
    }
}
