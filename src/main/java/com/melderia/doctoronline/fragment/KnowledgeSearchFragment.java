/*
 * Runs a knowledge search screen where typing sends keyword-suggestion requests, and pressing
 * Enter or tapping a suggestion sends two searches through Volley: type 1 for videos and type 2
 * for text. Each search reply goes to setData2, which fills one of two preview sections with at
 * most two rows and shows a more link when there are extra rows. Replies share searchReplies,
 * which Enter and suggestion taps clear before searching, so the empty-result message is decided
 * only after the second successful reply. The screen swaps between the shortcut panel, the
 * suggestion list, the result sections and the no-data view by toggling visibility. The shortcut
 * and more links open SearchActivity for one type, and a result code of 10 from it closes this
 * screen's activity too.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.SearchActivity;
import com.melderia.doctoronline.adapter.SearchKeywordListViewAdapter;
import com.melderia.doctoronline.adapter.SearchKnowledgeListViewAdapter;
import com.melderia.doctoronline.adapter.SearchKnowledgeVideoListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Content;
import com.melderia.doctoronline.bean.Knowledge;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.view.CustomListView;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited view, context and click handling from BaseFragment; the views registered with
 * setOnClickListener(this) are handled in onClick.
 */
public class KnowledgeSearchFragment extends BaseFragment {
    private TextView mTextCancle;
    private EditText mEditSearch;

    /**
     * Pull-to-refresh container with both pull gestures disabled; it is made visible with the
     * suggestion list or the no-data view and hidden when results are shown.
     */
    private PullToRefreshView refresh;
    /**
     * Sent as pageNumber with every search and reset to 1 on Enter; nothing in this fragment
     * advances it.
     */
    private int pageNumber = 1;
    /**
     * Sent as pageSize with every search request.
     */
    private int pageSize = 10;
    private CustomListView customListViewVideo, customListViewText;
    private TextView  textMoreVideo, textMoreText,mTvTitle;
    /**
     * llKnowledgeSearch is the shortcut panel shown at start; any suggestion reply or successful
     * search hides it.
     */
    private LinearLayout llKnowledgeSearch,llSearchVideo,llSearchText;
    private RelativeLayout relativeLayoutVideo,relativeLayoutText;
    /**
     * viewSearchall holds both preview sections; viewNodata shows the empty-result message through
     * mTvTitle.
     */
    private View viewSearchall,viewNodata;
    private SearchKnowledgeListViewAdapter searchKnowledgeListViewAdapter;
    private SearchKnowledgeVideoListViewAdapter searchKnowledgeVideoListViewAdapter;
    /**
     * Each successful reply of its type replaces these lists with the parsed data, so they may
     * become null; the adapters get the new rows through setNotifyDataSetChanged.
     */
    private List<Knowledge> knowledgeList = new ArrayList<>();
    private List<Knowledge> videoKnowledgeList = new ArrayList<>();
    /**
     * Holds the last non-empty suggestion reply; suggestion taps index into it by position.
     */
    private List<Content> contentList = new ArrayList<>();
    // one entry per finished search; both result types are in once it holds two
    private List<String> searchReplies = new ArrayList<>();
    private ListView listSearch;
    private SearchKeywordListViewAdapter searchKeywordListViewAdapter;
    // set while a picked suggestion fills the box, so it asks for no suggestions over the results
    private boolean picking;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_search, null);
        return view;
    }

    @Override
    public void initData() {

    }


    /**
     * Builds the search bar and suggestion list first, then the result sections.
     */
    @Override
    public void initNewView() {
        initSearchView();
        initSearchAll();
    }

    /**
     * Binds the preview adapters over the lists as they are at creation and hooks the two more
     * links; both sections start hidden until a reply brings rows.
     */
    private void initSearchAll() {
        viewSearchall = view.findViewById(R.id.view_searchall);
        relativeLayoutVideo = (RelativeLayout) viewSearchall.findViewById(R.id.rl_video);
        relativeLayoutText = (RelativeLayout) viewSearchall.findViewById(R.id.rl_text);
        customListViewVideo = (CustomListView) viewSearchall.findViewById(R.id.custom_listview_video);
        customListViewText = (CustomListView) viewSearchall.findViewById(R.id.custom_listview_text);
        textMoreVideo = (TextView) viewSearchall.findViewById(R.id.more_video);
        textMoreText = (TextView) viewSearchall.findViewById(R.id.more_text);
        textMoreVideo.setOnClickListener(this);
        textMoreText.setOnClickListener(this);
        searchKnowledgeListViewAdapter = new SearchKnowledgeListViewAdapter(getActivity(), knowledgeList);
        searchKnowledgeVideoListViewAdapter = new SearchKnowledgeVideoListViewAdapter(getActivity(), videoKnowledgeList);
        customListViewVideo.setAdapter(searchKnowledgeVideoListViewAdapter);
        customListViewText.setAdapter(searchKnowledgeListViewAdapter);
        relativeLayoutVideo.setVisibility(View.GONE);
        relativeLayoutText.setVisibility(View.GONE);
    }

    /**
     * Wires the search box, the cancel link, the shortcut panel, the suggestion list, the refresh
     * container and the no-data view.
     */
    private void initSearchView() {
        View view_serch = view.findViewById(R.id.view_search);
        view_serch.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        mEditSearch = (EditText) view_serch.findViewById(R.id.edit_search);
        mEditSearch.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        mTextCancle = (TextView) view_serch.findViewById(R.id.text_cancle);
        mTextCancle.setVisibility(View.VISIBLE);
        mTextCancle.setOnClickListener(this);
        // Searches only when a KeyEvent is delivered; an editor action with a null event returns
        // false and does nothing.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Both the down and up events of Enter return true and are consumed, but only
                // ACTION_UP searches, so one key press sends one pair of requests.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    flag = true;
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            if (knowledgeList != null) {
                                knowledgeList.clear();
                            }
                            // The counter is cleared before the requests go out, so the pair's
                            // replies count from zero.
                            pageNumber = 1;
                            searchReplies.clear();
                            // Replies may arrive in either order; setData2 routes each by the type
                            // passed here.
                            getSearch(mEditSearch.getText().toString(),1);
                            getSearch(mEditSearch.getText().toString(),2);
                            break;
                    }
                }
                return flag;
            }
        });
        llKnowledgeSearch = (LinearLayout) view.findViewById(R.id.ll_knowledge_search);
        llKnowledgeSearch.setVisibility(View.VISIBLE);
        llSearchVideo = (LinearLayout) view.findViewById(R.id.search_video);
        llSearchText = (LinearLayout) view.findViewById(R.id.search_text);
        llSearchVideo.setOnClickListener(this);
        llSearchText.setOnClickListener(this);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, except the text set from a picked suggestion, sends a new keyword
                // request.
                if (!picking) getSearchKeyword(mEditSearch.getText().toString());
            }
        });
        listSearch = (ListView) view.findViewById(R.id.list_search);
        searchKeywordListViewAdapter = new SearchKeywordListViewAdapter(context, contentList);
        listSearch.setAdapter(searchKeywordListViewAdapter);
        refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
        // With both pulls disabled, the complete calls in the error handlers only reset indicator
        // state.
        refresh.setHeaderRefreshDissable();
        refresh.setFooterRefreshDisable();
        viewNodata = view.findViewById(R.id.view_nodata);
        mTvTitle = (TextView) viewNodata.findViewById(R.id.tv_content);
    }

    /**
     * Video shortcut and more-video share one intent with knowledge 1, and the text pair uses 2;
     * both pass the current box text as title and use request code 10.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_video:
            case R.id.more_video:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("type",Constants.TYPE_KNOWLEDGE);
                intent.putExtra("knowledge",1);
                intent.putExtra("title",mEditSearch.getText().toString());
                startActivityForResult(intent, 10);
                break;
            case R.id.search_text:
            case R.id.more_text:
                Intent intent2 = new Intent(getActivity(), SearchActivity.class);
                intent2.putExtra("type",Constants.TYPE_KNOWLEDGE);
                intent2.putExtra("knowledge",2);
                intent2.putExtra("title",mEditSearch.getText().toString());
                startActivityForResult(intent2, 10);
                break;
            case R.id.text_cancle:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code, not the request code, so any child result of 10 closes the host
        // activity and leaves this screen.
        if (resultCode == 10) {
            getActivity().finish();
        }
    }

    /**
     * For example, Enter on "cold" sends type=1, title=cold, pageNumber=1, pageSize=10, then the
     * same with type=2. A failure shows a message through VolleyErrorHelper and adds nothing to
     * searchReplies.
     */
    private void getSearch(String title, final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type + "");
        params.put("title", title);
        String mSearchUrl = DoctorChatApi.API + DoctorChatApi.KNOWLEDGE_SEARCH;
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        RequestQueue queue = MyApplication.getRequestQueue();
        queue.add(new CommonLemonRequest(params, mSearchUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply is handed over with the type of its request, since the response is
                    // not checked for which list it holds.
                    setData2(response, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, context);
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }

    /**
     * Only a result of "0" counts as success; any other reply has its error text toasted and
     * changes neither the lists nor the counter.
     */
    public void setData2(JSONObject response, final int type) throws JSONException {
        String code = response.optString("result");
        if ("0".equals(code)){
            String data = response.optString("data");
            Gson gson = new Gson();
            // Any success switches to the result sections at once, before the other reply may have
            // arrived.
            refresh.setVisibility(View.GONE);
            viewSearchall.setVisibility(View.VISIBLE);
            llKnowledgeSearch.setVisibility(View.GONE);
            viewNodata.setVisibility(View.GONE);
            // Counts successful replies only, whatever their type; if one request fails, the count
            // stays below two and the empty check below never runs.
            searchReplies.add("1");
            if (1 == type){
                videoKnowledgeList = gson.fromJson(data, new TypeToken<List<Knowledge>>() {
                }.getType());
                if (videoKnowledgeList != null) {
                    // For example, 7 rows show rows 0 and 1 plus the more link, 2 rows show both
                    // without the link, and 0 rows hide the section.
                    if (videoKnowledgeList.size() > 2) {
                        relativeLayoutVideo.setVisibility(View.VISIBLE);
                        textMoreVideo.setVisibility(View.VISIBLE);
                        List<Knowledge> knowledges = new ArrayList<>();
                        for (int i = 0; i < 2; i++) {
                            knowledges.add(videoKnowledgeList.get(i));
                        }
                        searchKnowledgeVideoListViewAdapter.setNotifyDataSetChanged(knowledges);
                    } else {
                        searchKnowledgeVideoListViewAdapter.setNotifyDataSetChanged(videoKnowledgeList);
                        textMoreVideo.setVisibility(View.GONE);
                        if (videoKnowledgeList.size() == 0){
                            relativeLayoutVideo.setVisibility(View.GONE);
                        }else {
                            relativeLayoutVideo.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    relativeLayoutVideo.setVisibility(View.GONE);
                    textMoreVideo.setVisibility(View.GONE);
                }
            }else {
                knowledgeList = gson.fromJson(data, new TypeToken<List<Knowledge>>() {
                }.getType());
                if (knowledgeList != null) {
                    if (knowledgeList.size() > 2) {
                        relativeLayoutText.setVisibility(View.VISIBLE);
                        textMoreText.setVisibility(View.VISIBLE);
                        List<Knowledge> knowledges = new ArrayList<>();
                        for (int i = 0; i < 2; i++) {
                            knowledges.add(knowledgeList.get(i));
                        }
                        searchKnowledgeListViewAdapter.setNotifyDataSetChanged(knowledges);
                    } else {
                        searchKnowledgeListViewAdapter.setNotifyDataSetChanged(knowledgeList);
                        textMoreText.setVisibility(View.GONE);
                        if (knowledgeList.size() == 0){
                            relativeLayoutText.setVisibility(View.GONE);
                        }else {
                            relativeLayoutText.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    textMoreText.setVisibility(View.GONE);
                    relativeLayoutText.setVisibility(View.GONE);
                }
            }

            // For example, a video reply with 0 rows followed by a text reply with 3 gives a count
            // of 2 with text present, so results stay shown with only the text section visible.
            if (searchReplies.size() == 2) {
                if ((knowledgeList == null || knowledgeList.size() == 0)
                        && (videoKnowledgeList == null || videoKnowledgeList.size() == 0)) {
                    // The message quotes the box text at reply time, which can differ from the
                    // title that was searched.
                    mTvTitle.setText("暂无关于\"" + mEditSearch.getText().toString() + "\"的相关内容");
                    viewNodata.setVisibility(View.VISIBLE);
                    llKnowledgeSearch.setVisibility(View.GONE);
                    viewSearchall.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                }else {
                    viewNodata.setVisibility(View.GONE);
                    viewSearchall.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                }
            }
        }else {
            String error = response.optString("error");
             WinToast.toast(context, error);
        }
    }

    /**
     * Called on every edit, including one that empties the box; a reply with rows replaces
     * whatever view is showing with the suggestion list.
     */
    private void getSearchKeyword(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("title", keyword);
        String mSearchUrl = DoctorChatApi.API + DoctorChatApi.SEARCH_KEYWORD;
        RequestQueue queue = MyApplication.getRequestQueue();
        queue.add(new CommonLemonRequest(params, mSearchUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String data = response.optString("data");
                Gson gson = new Gson();
                List<Content> contents = gson.fromJson(data, new TypeToken<List<Content>>() {
                }.getType());
                // A null or empty suggestion list leaves the current view and its list unchanged.
                if (contents != null && contents.size() > 0) {
                    contentList = contents;
                    llKnowledgeSearch.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    listSearch.setVisibility(View.VISIBLE);
                    viewSearchall.setVisibility(View.GONE);
                    refresh.setFooterRefreshDisable();
                    searchKeywordListViewAdapter.setNotifyDataSetChanged(contentList);
                    // The listener is set again on every non-empty reply and reads contentList
                    // when clicked, so a tap always uses the suggestions shown.
                    listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // setText runs afterTextChanged synchronously, so the flag must be
                            // true before the call and cleared right after.
                            picking = true;
                            mEditSearch.setText(contentList.get(position).getContent());
                            picking = false;
                            // Unlike Enter, a tap leaves pageNumber and knowledgeList as they are
                            // and only clears the reply counter before the two searches.
                            searchReplies.clear();
                            getSearch(contentList.get(position).getContent(),1);
                            getSearch(contentList.get(position).getContent(),2);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, context);
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }
}
