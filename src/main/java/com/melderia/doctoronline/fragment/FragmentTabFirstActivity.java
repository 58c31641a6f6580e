/*
 * Fetches a paged list of activity entries from the server and shows it in a pull-to-refresh list,
 * below a search bar header that opens the search screen. A header pull resets to page 1 and a
 * footer pull moves on one page, and both call getActivityList, which posts pageNumber and
 * pageSize and passes the reply to setData2. The pull handlers must set pageNumber and isDown
 * before each request. setData2 reads isDown to decide between replacing the list and appending to
 * it, and it rolls pageNumber back on failure.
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
import com.melderia.doctoronline.adapter.ActivityListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseLazyFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.ActivityModule;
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

public class FragmentTabFirstActivity extends BaseLazyFragment {

    /**
     * Handed to the adapter when the adapter is built. A first load or header pull swaps this
     * reference for the parsed list, and a footer load appends to whichever list it holds at that
     * moment.
     */
    private List<ActivityModule> activityModules=new ArrayList<>();
    private ActivityListViewAdapter activityListViewAdapter;
    private ListView mListActivity;

    /**
     * The 1-based page of the latest request. A footer pull raises it before the request, and a
     * failure lowers it again, but never below 1.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * True while the pending request is a footer (next page) load, false for a header pull. It
     * starts false, so the reply to lazyLoad's first request takes the replace path.
     */
    private boolean isDown;
    private PullToRefreshView refresh;

    @Override
    public View rootView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_first_activity, container, false);
        return view;
    }

    @Override
    public void initView() {
        refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
        mListActivity = (ListView) view.findViewById(R.id.can_content_view);

        // Inflated without a parent and added as a list header, so it scrolls away with the rows.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_common_search_titlebar,null);
        EditText editText = (EditText) headView.findViewById(R.id.edit_search);
        // The field is not focusable, so a tap fires the click listener and opens SearchActivity
        // instead of raising the keyboard. The type extra sets that screen to activity search.
        editText.setFocusable(false);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type", Constants.TYPE_ACTIVITY);
                startActivity(intent);
            }
        });

        // Added before setAdapter, which older ListView versions require for header views.
        mListActivity.addHeaderView(headView);

        activityListViewAdapter = new ActivityListViewAdapter(context, activityModules);
        mListActivity.setAdapter(activityListViewAdapter);

        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNumber = 1;
                isDown = false;
                getActivityList();
            }
        });

        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is advanced before the request is sent. If the request fails or the
                // page comes back empty, the page is stepped back (for example from 3 to 2), so
                // the next pull asks for page 3 again.
                pageNumber += 1;
                isDown = true;
                getActivityList();
            }
        });

        // Stamps the label with the current time before any data arrives. setData2 stamps it again
        // after each successful replace.
        refresh.setLastUpdated("更新于："+ DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
    }


    @Override
    protected void lazyLoad() {
        // Uses the current field values, which on the first call are page 1 and isDown false, so
        // the reply replaces the list.
        getActivityList();
        mHasLoadedOnce = true;
    }


    /**
     * Shows the loading view and queues one request carrying the current page and page size. The
     * loading view is dismissed on both the success path and the error path.
     */
    private void getActivityList() {
        LoadingView.show(context);
        String mActivityUrl = DoctorChatApi.API + DoctorChatApi.ACTIVITY_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        requestQueue.add(new CommonLemonRequest(params, mActivityUrl, new Response.Listener<JSONObject>() {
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
                // Undoes a footer pull's page advance. A failed header pull stays at page 1.
                if (pageNumber > 1) pageNumber--;
                // Both completions are called because this handler cannot tell which pull started
                // the request.
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }

    /**
     * A result of "0" means success, and data then holds a JSON array of entries. Any other result
     * shows the server's error text.
     */
    public void setData2(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            if (isDown) {
                List<ActivityModule> activityModules1 = gson.fromJson(data
                        , new TypeToken<List<ActivityModule>>() {
                        }.getType());
                // An empty page still ends the footer refresh. The toast tells the user that nothing
                // was added, and the page number goes back so the next pull asks for it again.
                if (activityModules1.size() == 0) {
                    WinToast.toast(context, "没有更多数据");
                    pageNumber--;
                }
                activityModules.addAll(activityModules1);
                refresh.onFooterRefreshComplete();
            } else {
                // Replaces the field with a new list. The adapter sees that list only through the
                // setNotifyDataSetChanged call below.
                activityModules = gson.fromJson(data, new TypeToken<List<ActivityModule>>() {
                }.getType());
                refresh.onHeaderRefreshComplete();
                refresh.setLastUpdated("更新于："+ DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
            }
            activityListViewAdapter.setNotifyDataSetChanged(activityModules);
        } else {
            // Same page rollback and double completion as on the network error path.
            if (pageNumber > 1) pageNumber--;
            String error = response.optString("error");
            WinToast.toast(context, error);
            refresh.onFooterRefreshComplete();
            refresh.onHeaderRefreshComplete();
        }
    }
}
