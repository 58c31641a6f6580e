/*
 * Shows the current user's own posts as a paged list with pull-down refresh, pull-up paging and a
 * multi-select delete mode. getSend requests one page of pageSize items. setData2 then either
 * replaces sends (header pull, first load, or after a delete) or appends to it (footer pull),
 * steered by isDown and pageNumber, which the pull listeners set just before each request. The
 * edit button toggles the show and select flags on every Send in sends, while the adapter's select
 * callback and the select-all button keep the delete button, the select-all label and isAll in
 * step. delete posts the selected items and, on success, leaves edit mode and reloads page one.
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
import com.melderia.doctoronline.adapter.SendListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Send;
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

public class MySendFragment extends BaseFragment{
    private ListView listMysend;
    private View mTitleView;
    private TextView mTvTitle;
    private LinearLayout mLlBack;
    private LinearLayout llSelect;
    private TextView mTvRight;
    private TextView mTvSure;
    private TextView mTvDelete;
    /**
     * True while edit mode is on: checkboxes shown, select bar visible and both pull gestures
     * disabled.
     */
    private boolean isShow = false;
    /**
     * True when every item in sends is selected; decides whether the select-all button selects all
     * or clears all.
     */
    private boolean isAll = false;
    private PullToRefreshView refresh;
    /**
     * Despite the comment, true means the next response is appended (footer pull) and false means
     * it replaces the list (header pull or first load).
     */
    private boolean isDown; // 是下啦还是上拉
    /**
     * One-based page requested next; each footer pull raises it before the request and each
     * failure lowers it back, so a failed page is asked for again.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * The list the adapter is built over; setData2 may swap in a newly parsed list, which is then
     * handed to the adapter through setNotifyDataSetChanged.
     */
    private List<Send> sends = new ArrayList<>();
    private SendListViewAdapter sendListViewAdapter;
    private View emptyView;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_layout_mysend,null);
        return view;
    }
    @Override
    public void initData() {
        getSend();
    }

    @Override
    public void initNewView() {
        initTitleView();
        // Must run after initTitleView, since initDelete sets the select listener on the adapter
        // created there.
        initDelete();
    }

    public void initDelete() {
        llSelect = (LinearLayout)view.findViewById(R.id.ll_select);
        mTvSure = (TextView)view.findViewById(R.id.tv_sure);
        mTvDelete = (TextView)view.findViewById(R.id.tv_delete);
        mTvSure.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        // Delete starts disabled and greyed out because nothing is selected yet.
        mTvDelete.setEnabled(false);
        mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
        sendListViewAdapter.setSelectListener(new SendListViewAdapter.SelectListener() {
            @Override
            public void select() {
                // Builds one JSON object per selected item only to count the selection; delete
                // rebuilds the same objects when it sends them.
                List<JSONObject> list = new ArrayList<>();
                for(int i = 0;i<sends.size();i++) {
                    if(sends.get(i).isSelect()) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("type",sends.get(i).getType());
                            // Items of the disease type are keyed by their disease id, every other
                            // type by its said id.
                            if(Constants.TYPE_DISEASE==sends.get(i).getType()) {
                                json.put("typeid",sends.get(i).getDiseaseid());
                            }else {
                                json.put("typeid", sends.get(i).getSaidid());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(json);
                    }
                }
                // Three cases on the selected count: none disables delete, all switches the button
                // to cancel-all, and some enables delete with the plain select-all label. For
                // example, with 5 items and 2 checked, only the last branch runs.
                if(list.size()==0) {
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isAll = false;
                }
                if(list.size()==sends.size()) {
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("取消全选");
                    isAll = true;
                }
                if(list.size()>0&&list.size()<sends.size()) {
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("全选");
                    isAll = false;
                }
            }
        });
    }

    private void initTitleView() {
        listMysend = (ListView) view.findViewById(R.id.list_mysend);
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.mysend);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        mTvRight = (TextView) mTitleView.findViewById(R.id.text_custom);
        mTvRight.setText(R.string.edit);
        mTvRight.setOnClickListener(this);
        mTvRight.setVisibility(View.GONE);
        refresh = (PullToRefreshView)view.findViewById(R.id.refresh);
        emptyView = view.findViewById(R.id.view_nodata);
        emptyView.setVisibility(View.GONE);
        TextView tvTitle = (TextView)emptyView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView)emptyView.findViewById(R.id.tv_content);
        tvTitle.setText("您没有发布过任何信息");
        tvContent.setText("快去分享一些有用的信息吧");
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull always restarts from page one and replaces the list.
                pageNumber = 1;
                isDown = false;
                getSend();
            }
        });
        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull asks for the following page and appends it.
                pageNumber++;
                isDown = true;
                getSend();
            }
        });
        sendListViewAdapter = new SendListViewAdapter(getActivity(), sends);
        listMysend.setAdapter(sendListViewAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Select-all works as a toggle: when all items are already selected it clears
                // every item, otherwise it selects every item, keeping checkboxes visible either
                // way.
                if(isAll) {
                    for(int i = 0;i<sends.size();i++) {
                        sends.get(i).setShow(true);
                        sends.get(i).setSelect(false);
                    }
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isAll = false;
                }else {
                    for(int i = 0;i<sends.size();i++) {
                        sends.get(i).setShow(true);
                        sends.get(i).setSelect(true);
                    }
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("取消全选");
                    isAll = true;
                }
                sendListViewAdapter.setNotifyDataSetChanged(sends);
                break;
            case R.id.tv_delete:
                delete();
                break;
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_custom:
                // Leaving edit mode hides and clears all checkboxes and re-enables pulling.
                // Entering it shows them unselected and disables both pulls, so the list is not
                // reloaded or extended while the user is selecting.
                if(isShow) {
                    for(int i = 0;i<sends.size();i++) {
                        sends.get(i).setShow(false);
                        sends.get(i).setSelect(false);
                    }
                    mTvRight.setText("编辑");
                    isShow = false;
                    llSelect.setVisibility(View.GONE);
                    refresh.setFooterRefreshUsable();
                    refresh.setHeaderRefreshUsable();
                }else {
                    for(int i = 0;i<sends.size();i++) {
                        sends.get(i).setShow(true);
                        sends.get(i).setSelect(false);
                    }
                    mTvRight.setText("取消");
                    isShow = true;
                    llSelect.setVisibility(View.VISIBLE);
                    refresh.setFooterRefreshDisable();
                    refresh.setHeaderRefreshDissable();
                }
                sendListViewAdapter.setNotifyDataSetChanged(sends);
                break;
        }
    }

    private void getSend() {
        // The loading dialog is dismissed in both the success and the error callbacks.
        LoadingView.show(context);
        String mSendUrl = DoctorChatApi.API + DoctorChatApi.MYSEND;
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber",""+pageNumber);
        params.put("pageSize",""+pageSize);
        // Reads the user id from the user held by MyApplication, so a logged-in user must be set
        // before this runs.
        params.put("userid",""+ MyApplication.getUserInfo().getUserid());
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mSendUrl, new Response.Listener<JSONObject>() {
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
                // Undoes the footer pull's increment so the same page is retried; on page one
                // nothing changes. For example, a failed load of page 3 leaves pageNumber at 2,
                // and the next footer pull asks for page 3 again.
                if (pageNumber > 1) pageNumber--;
                // Both refresh indicators are stopped because the failed request may have come
                // from either pull.
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }
    public void setData2(JSONObject response) throws JSONException {
        String code = response.optString("result");
        // A result of "0" means success; any other value shows the server's error text.
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            if(isDown) {
                List<Send> send = gson.fromJson(data, new TypeToken<List<Send>>(){}.getType());
                sends.addAll(send);
                refresh.onFooterRefreshComplete();
            }else {
                // Replaces the list wholesale and stamps the header with the time of this update.
                sends = gson.fromJson(data, new TypeToken<List<Send>>(){}.getType());
                refresh.onHeaderRefreshComplete();
                refresh.setLastUpdated("更新于："
                        + DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
            }
            // Registers the no-data view so the ListView shows it whenever the adapter is empty.
            listMysend.setEmptyView(emptyView);
            if(sends.size()==0) {
                // The edit button only appears when there is something to edit.
                mTvRight.setVisibility(View.GONE);

            }else {
                mTvRight.setVisibility(View.VISIBLE);
            }
            sendListViewAdapter.setNotifyDataSetChanged(sends);
        }else {
            String error = response.optString("error");
            WinToast.toast(context, error);
            // Same page rollback as in the network error path.
            if (pageNumber > 1) pageNumber--;
            refresh.onFooterRefreshComplete();
            refresh.onHeaderRefreshComplete();
        }
    }
    private void delete() {
        String mDeleteUrl = DoctorChatApi.API + DoctorChatApi.DELMESSAGE;
        Map<String, String> params = new HashMap<>();
        List<JSONObject> list = new ArrayList<>();
        // Builds the same per-item JSON as the select listener. List.toString joins the objects
        // into a JSON array text such as [{"type":...,"typeid":...}, ...], which is sent as
        // messagejson.
        for(int i = 0;i<sends.size();i++) {
            if(sends.get(i).isSelect()) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type",sends.get(i).getType());
                    if(Constants.TYPE_DISEASE==sends.get(i).getType()) {
                        json.put("typeid",sends.get(i).getDiseaseid());
                    }else {
                        json.put("typeid", sends.get(i).getSaidid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(json);
            }
        }
        params.put("messagejson", list.toString());
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mDeleteUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String code = response.optString("result");
                if ("0".equals(code)) {
                    // On success, resets every edit-mode flag and control, re-enables both pulls
                    // and reloads from page one so the list matches the server.
                    mTvRight.setText("编辑");
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isShow = false;
                    isAll = false;
                    llSelect.setVisibility(View.GONE);
                    pageNumber=1;
                    isDown = false;
                    refresh.setHeaderRefreshUsable();
                    refresh.setFooterRefreshUsable();
                    getSend();

                }else {
                    // On a failed delete, edit mode and the current selection stay as they were.
                    String error = response.optString("error");
                    WinToast.toast(context, error);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorHelper.getMessage(volleyError, context);
            }
        }));
    }
}
