/*
 * Shows the signed-in user's collection as a paged pull-to-refresh list and lets the user select
 * and delete entries in an edit mode. getCollection posts the current page request, and setData2
 * either replaces the list (header pull, first load, after a delete) or appends to it (footer
 * pull), depending on isDown. Failed loads step pageNumber back so the same page is requested
 * again. The title's right button switches edit mode and turns both pulls off while it is on.
 * delete sends the selected ids, then resets every edit flag and reloads page 1.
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
import com.melderia.doctoronline.adapter.CollectionListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Collection;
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
 * 我的收藏fragment
 */
public class MyCollectionFragment extends BaseFragment {
    private View mTitleView;
    private TextView mTvTitle;
    private LinearLayout mLlBack;
    private TextView mTvRight;
    private PullToRefreshView refresh;
    private ListView listMycollection;
    private CollectionListViewAdapter collectionListViewAdapter;
    /**
     * One-based page index sent to the server: footer pulls raise it, header pulls and successful
     * deletes reset it to 1, and failed loads lower it by one while it is above 1.
     */
    private int pageNumber=1;
    private int pageSize=10;
    /**
     * Shared with the adapter; setData2 may replace this reference, so every change is pushed to
     * the adapter through setNotifyDataSetChanged rather than relying on the original instance.
     */
    private List<Collection> collectionList=new ArrayList<>();
    private View emptyView;
    /**
     * True when the pending response should be appended to the list (footer load), false when it
     * should replace it.
     */
    private boolean isDown;
    /**
     * Whether edit mode is on, with selection marks shown and pull-to-refresh disabled.
     */
    private boolean isShow=false;
    private LinearLayout llSelect;
    private TextView mTvSure;
    private TextView mTvDelete;
    /**
     * Whether every item is currently selected; it picks which way the select-all button toggles.
     */
    private boolean isAll=false;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_mycollection, null);
        return view;
    }

    @Override
    public void initData() {
        // First load runs with pageNumber 1 and isDown false, so the response replaces the empty
        // starting list.
        getCollection();
    }

    @Override
    public void initNewView() {
        // Order matters: initDelete registers a listener on the adapter that initTitleView
        // creates, so swapping these calls would dereference a null adapter.
        initTitleView();
        initDelete();
    }
    public void initDelete(){
        llSelect= (LinearLayout) view.findViewById(R.id.ll_select);
        mTvSure= (TextView) view.findViewById(R.id.tv_sure);
        mTvDelete= (TextView) view.findViewById(R.id.tv_delete);
        mTvSure.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        // Delete starts disabled and greyed (textcolor6) because nothing can be selected before
        // edit mode is entered.
        mTvDelete.setEnabled(false);
        mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
        // Called by the adapter after an item's selection changes; it recounts the selected items
        // and updates the delete and select-all buttons to match.
        collectionListViewAdapter.setSelectListener(new CollectionListViewAdapter.SelectListener() {
            @Override
            public void select() {
                // Only the size of this list is read, so the objects added are just counters for
                // selected items.
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < collectionList.size(); i++) {
                    if (collectionList.get(i).isSelect()) {
                        JSONObject json = new JSONObject();
                        list.add(json);
                    }
                }
                // Three cases by count: none selected, all selected, or some. For example, with 5
                // items and 2 selected only the last branch runs, enabling delete and leaving the
                // button as select-all with isAll false.
                if (list.size() == 0) {
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isAll = false;
                }
                if (list.size() == collectionList.size()) {
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("取消全选");
                    isAll = true;
                }
                if(list.size()>0&&list.size()<collectionList.size()){
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("全选");
                    isAll = false;
                }

            }
        });
    }
    private void initTitleView(){
        mTitleView =view.findViewById(R.id.view_title);
        mTvTitle= (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.mycollection);
        mLlBack= (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        mTvRight= (TextView) mTitleView.findViewById(R.id.text_custom);
        mTvRight.setText(R.string.edit);
        mTvRight.setOnClickListener(this);
       // The edit button stays hidden until setData2 receives a non-empty list.
       mTvRight.setVisibility(View.GONE);

        refresh= (PullToRefreshView) view.findViewById(R.id.refresh);
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull restarts from page 1 and replaces the list.
                pageNumber=1;
                isDown=false;
                getCollection();
            }
        });
        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull requests the next page and appends it; on failure the increment is
                // undone.
                pageNumber++;
                isDown=true;
                getCollection();
            }
        });
        listMycollection= (ListView) view.findViewById(R.id.list_mycollection);
        // The adapter starts with the empty list; later lists reach it through
        // setNotifyDataSetChanged.
        collectionListViewAdapter=new CollectionListViewAdapter(getActivity(),collectionList);
        listMycollection.setAdapter(collectionListViewAdapter);
        emptyView=view.findViewById(R.id.view_nodata);
        // Kept hidden and only attached as the list's empty view after the first successful
        // response, so the no-data text does not show during the first load.
        emptyView.setVisibility(View.GONE);
        TextView tvTitle= (TextView) emptyView.findViewById(R.id.tv_title);
        TextView tvContent= (TextView) emptyView.findViewById(R.id.tv_content);
        tvTitle.setText("暂无收藏");
        tvContent.setText("您可以把喜欢的内容添加到这里");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_custom:
                // Leaving edit mode clears every item's show and select flags, hides the select
                // bar and turns both pulls back on.
                if(isShow){
                    for(int i=0;i<collectionList.size();i++){
                        collectionList.get(i).setShow(false);
                        collectionList.get(i).setSelect(false);
                    }
                    mTvRight.setText("编辑");
                    isShow=false;
                    llSelect.setVisibility(View.GONE);
                    refresh.setFooterRefreshUsable();
                    refresh.setHeaderRefreshUsable();
                }else {
                    // Entering edit mode shows selection marks on every item with none selected
                    // and turns both pulls off while the user selects.
                    for(int i=0;i<collectionList.size();i++){
                        collectionList.get(i).setShow(true);
                        collectionList.get(i).setSelect(false);
                    }
                    mTvRight.setText("取消");
                    isShow=true;
                    llSelect.setVisibility(View.VISIBLE);
                    refresh.setFooterRefreshDisable();
                    refresh.setHeaderRefreshDissable();
                }
                collectionListViewAdapter.setNotifyDataSetChanged(collectionList);
                break;
            case R.id.tv_sure:
                // Toggles between selecting every item and clearing every selection, with the
                // delete button enabled only in the all-selected case.
                if(isAll){
                    for(int i=0;i<collectionList.size();i++){
                        collectionList.get(i).setShow(true);
                        collectionList.get(i).setSelect(false);
                    }
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isAll=false;
                }else {
                    for(int i=0;i<collectionList.size();i++){
                        collectionList.get(i).setShow(true);
                        collectionList.get(i).setSelect(true);
                    }
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("取消");
                    isAll=true;
                }
                collectionListViewAdapter.setNotifyDataSetChanged(collectionList);
                break;
            case R.id.tv_delete:
                delete();
                break;

        }
    }

    /**
     * Shows the loading view and posts pageNumber, pageSize and the user id; the response goes to
     * setData2, which reads isDown to decide between replace and append.
     */
    private void getCollection() {
        LoadingView.show(context);
        String mSendUrl=DoctorChatApi.API + DoctorChatApi.COLLECTION_LIST;
        Map<String, String> params=new HashMap<>();
        params.put("pageNumber",""+pageNumber);
        params.put("pageSize",""+pageSize);
        params.put("userid",""+ MyApplication.getUserInfo().getUserid());
        RequestQueue q= MyApplication.getRequestQueue();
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
            public void onErrorResponse(VolleyError error) {
                LoadingView.dismisss();
                VolleyErrorHelper.getMessage(error,context);
                // Steps the page back so the next footer pull asks for the same page again, e.g. a
                // failed load of page 3 leaves pageNumber at 2 and the next pull requests 3 again.
                if (pageNumber > 1) pageNumber--;
                // Both pull indicators are completed because the failure path does not know
                // whether a header or footer pull started the request.
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        }));
    }
    /**
     * A result of "0" means success, with data holding a JSON array that Gson parses into
     * Collection objects; any other result shows the server's error text and undoes the page step
     * like a network failure.
     */
    public void setData2(JSONObject response) throws JSONException {
        String code=response.optString("result");
        if("0".equals(code)){
            String data=response.optString("data");
            Gson gson = new Gson();
            if (isDown) {
                List<Collection> collections = gson.fromJson(data, new TypeToken<List<Collection>>() {}.getType());
                collectionList .addAll(collections);
                refresh.onFooterRefreshComplete();
            } else {
                collectionList = gson.fromJson(data, new TypeToken<List<Collection>>() {}.getType());
                refresh.onHeaderRefreshComplete();
                refresh.setLastUpdated("更新于："+ DateUtils.format2MM_dd_HH_mm(System.currentTimeMillis()));
            }
            // The edit button is offered only when there is at least one item to edit.
            if(collectionList.size()==0){
                mTvRight.setVisibility(View.GONE);
            }else {
                mTvRight.setVisibility(View.VISIBLE);
            }
            listMycollection.setEmptyView(emptyView);
            collectionListViewAdapter.setNotifyDataSetChanged(collectionList);
        }else {
            String error=response.optString("error");
            WinToast.toast(context, error);
            // Same rollback as the network error path, so a rejected footer page is requested
            // again on the next pull.
            if (pageNumber > 1) pageNumber--;
            refresh.onFooterRefreshComplete();
            refresh.onHeaderRefreshComplete();
        }

    }

    /**
     * Collects a {"collectionid": id} object for each selected item and sends the list's string
     * form as the collectionjson parameter, e.g. two selected items give a two-element JSON array.
     */
    private void delete(){
        String mSendUrl=DoctorChatApi.API + DoctorChatApi.DELCOLLECTION;
        Map<String, String> params=new HashMap<>();
        List<JSONObject> list=new ArrayList<>();
        for(int i=0;i<collectionList.size();i++){
            if(collectionList.get(i).isSelect()){
                JSONObject json=new JSONObject();
                try {
                    json.put("collectionid",collectionList.get(i).getCollectionid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(json);
            }
        }
        params.put("collectionjson",list.toString());
        RequestQueue q= MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mSendUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String code=response.optString("result");
                // On success every edit flag and button is reset to its starting state and page 1
                // is reloaded, replacing the list so deleted items disappear.
                if("0".equals(code)){
                    mTvRight.setText("编辑");
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isShow=false;
                    isAll=false;
                    llSelect.setVisibility(View.GONE);
                    pageNumber=1;
                    isDown=false;
                    refresh.setFooterRefreshUsable();
                    refresh.setHeaderRefreshUsable();
                    getCollection();
                }else {
                    String error=response.optString("error");
                    WinToast.toast(context, error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error,context);
                // On failure the select bar and current selection are left as they are, but both
                // pulls are turned back on.
                refresh.setFooterRefreshUsable();
                refresh.setHeaderRefreshUsable();
            }
        }));
    }
}
