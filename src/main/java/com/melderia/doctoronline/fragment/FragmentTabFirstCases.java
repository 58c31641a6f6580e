/*
 * Fetches a paged list of disease cases from the server and shows it under a search header that
 * opens the search screen set to disease search. Header pulls, the public refresh method and the
 * first lazy load all reset or keep page 1 with isDown false. Footer pulls advance the page with
 * isDown true. Every path calls getCases, whose reply goes to setData2. setData2 either replaces
 * or extends mDiseaseList, depending on isDown, then passes the list to the adapter. Failures step
 * the page back so the same page is asked for again.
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
import com.melderia.doctoronline.adapter.DiseaseListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseLazyFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Disease;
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

public class FragmentTabFirstCases extends BaseLazyFragment {

    private ListView mListCases;
    /**
     * Given to the adapter at construction. A replace load reassigns this field, so after that the
     * adapter only holds the new list through setNotifyDataSetChanged.
     */
    private List<Disease> mDiseaseList = new ArrayList<>();
    private DiseaseListViewAdapter mCustomListViewAdapter;
    /**
     * Page sent with the next request, counted from 1. It is only lowered on failure when it is
     * above 1.
     */
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * Chooses append (true, set by a footer pull) or replace (false) when the reply arrives. It is
     * false until the first footer pull.
     */
    private boolean isDown;
    private PullToRefreshView refresh;


    @Override
    public View rootView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_first_cases, container, false);
        return view;
    }

    @Override
    public void initView() {
        refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
        mListCases = (ListView) view.findViewById(R.id.can_content_view);

        // Inflated with no parent and attached as a ListView header, so it scrolls with the list.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_common_search_titlebar,null);
        EditText editText = (EditText) headView.findViewById(R.id.edit_search);
        // Made non-focusable so the click listener opens SearchActivity rather than taking typed
        // input.
        editText.setFocusable(false);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type", Constants.TYPE_DISEASE);
                startActivity(intent);
            }
        });

        // Must come before setAdapter on older ListView versions.
        mListCases.addHeaderView(headView);

        mCustomListViewAdapter = new DiseaseListViewAdapter(context, mDiseaseList);
        mListCases.setAdapter(mCustomListViewAdapter);

        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNumber = 1;
                isDown = false;
                getCases();
            }
        });

        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is raised before the request is sent. If the page turns out empty or
                // the request fails, setData2 or the error handler lowers it again. For example, a
                // failed pull from page 2 to 3 leaves the page at 2.
                pageNumber += 1;
                isDown = true;
                getCases();
            }
        });
    }

    /**
     * Lets code outside the fragment reload from page 1, on the same path as a header pull but
     * without the pull gesture.
     */
    public void refresh(){
        pageNumber = 1;
        isDown = false;
        getCases();
    }

    @Override
    protected void lazyLoad() {
        // The first call runs with page 1 and isDown false, so it fills the list through the
        // replace path.
        getCases();
        mHasLoadedOnce = true;
    }

    /**
     * Shows a loading view, then queues a request with pageNumber and pageSize as string
     * parameters. The loading view is dismissed in both callbacks.
     */
    private void getCases() {
        LoadingView.show(context);
        String mCasesUrl = DoctorChatApi.API + DoctorChatApi.DISEASE_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        requestQueue.add(new CommonLemonRequest(params, mCasesUrl, new Response.Listener<JSONObject>() {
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
                // Steps back the page that a footer pull advanced. Page 1 is left as it is.
                if (pageNumber > 1) pageNumber--;
                // Both ends are completed because either pull may have started this request.
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }

    /**
     * Success is a result of "0" with a JSON array in data. Any other result shows the error field
     * and rolls the page back.
     */
    public void setData2(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            if (isDown) {
                List<Disease> diseases = gson.fromJson(data
                        , new TypeToken<List<Disease>>() {
                        }.getType());
                // When no rows come back, the user is told, the page number goes back so the next
                // pull asks for it again, and the footer still completes.
                if (diseases.size() == 0) {
                    WinToast.toast(context, "没有更多数据");
                    pageNumber--;
                }
                mDiseaseList.addAll(diseases);
                refresh.onFooterRefreshComplete();
            } else {
                // Assigns a new list to the field instead of filling the old one, which is why the
                // adapter is handed the list again below.
                mDiseaseList = gson.fromJson(data, new TypeToken<List<Disease>>() {
                }.getType());
                refresh.onHeaderRefreshComplete();
                refresh.setLastUpdated("更新于："+ DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
            }
            mCustomListViewAdapter.setNotifyDataSetChanged(mDiseaseList);
        } else {
            // Matches the error listener, with the page rolled back and both refresh ends
            // completed.
            if (pageNumber > 1) pageNumber--;
            String error = response.optString("error");
            WinToast.toast(context, error);
            refresh.onFooterRefreshComplete();
            refresh.onHeaderRefreshComplete();
        }
    }
}
