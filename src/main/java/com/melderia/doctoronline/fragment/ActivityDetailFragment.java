/*
 * Shows one activity's details and lets a logged-in user collect or uncollect it. The activity id
 * comes from the fragment arguments, and initData sends two requests with that id. One fetches the
 * details, which are rendered into the text views and a row of tappable images. The other fetches
 * the current collected state, which sets isCollect and the collect icon. The collect controls
 * flip the icon at once and send a collect or delete request; a success updates isCollect and the
 * shown count, while any failure puts the icon back to match isCollect.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.PhotoDetailViewpagerActivity;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.ActivityModule;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.util.SharedPreferencesData;
import com.melderia.doctoronline.view.LoadingView;
import com.melderia.doctoronline.view.LoginDialog;
import com.melderia.doctoronline.view.WinToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：活动详情
 */
public class ActivityDetailFragment extends BaseFragment{

    //标题
    private View mTitleView;
    private TextView mTvTitle;
    //返回
    private LinearLayout mLlBack;
    //浏览量
    private TextView mTvRead;
    //标题
    private TextView tvTitle;
    //日期
    private TextView tvDate;
    //内容
    private TextView tvContent;
    private ImageView mIvCollect;
    private LinearLayout llCollect;
    private LinearLayout llImg;
    private TextView mTvCollect;
    /**
     * Filled by setData from a successful detail response; addData reads it, and so does the image
     * click handler when an image is tapped later.
     */
    private ActivityModule activityModule;

    /**
     * Bundle.getInt returns 0 when the key is missing, so this stays 0 without arguments. It is
     * sent as activityid or typeid in every request, so initBundle must run before initData sends
     * them.
     */
    private int activityId;
    /**
     * Whether the server reports this activity as collected by the user. It decides whether a tap
     * deletes or adds, and failure callbacks restore the icon from it. Only successful responses
     * change it.
     */
    private boolean isCollect=false;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_activitydetail, null);
        return view;
    }

    @Override
    public void initData() {
        // Both requests go out together and their responses may arrive in either order. Only the
        // detail response touches the text views and the collect row, and only the state query
        // sets isCollect.
        getActivityDetail();
        queryCollection();
    }

    @Override
    public void initNewView() {
        initTitleView();
        initBundle();
    }

    public void initBundle(){
        Bundle bundle=getArguments();
        if(bundle!=null){

            activityId=bundle.getInt("activityid");
        }
    }

    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.activity_detail);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);

        //浏览次数
        mTvRead=(TextView)view.findViewById(R.id.tv_read);
        //标题
        tvTitle=(TextView)view.findViewById(R.id.tv_title);
        //发布日期
        tvDate=(TextView)view.findViewById(R.id.tv_date);
        //内容
        tvContent=(TextView)view.findViewById(R.id.tv_content);
        //收藏图片
        mIvCollect=(ImageView)view.findViewById(R.id.img_collect);
        //收藏次数
        mTvCollect=(TextView)view.findViewById(R.id.tv_collect);
        //收藏
        llCollect=(LinearLayout)view.findViewById(R.id.ll_collect);
        // The collect row stays hidden until the detail request succeeds, so it cannot be tapped
        // for an activity that failed to load.
        llCollect.setVisibility(View.GONE);
        //图片
        llImg=(LinearLayout)view.findViewById(R.id.ll_img);

        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon switches before the request returns, while isCollect waits for the
                // response. Because of that, a failed request can reset the icon from isCollect.
                if(SharedPreferencesData.isLogin(context)) {
                    if (isCollect) {
                        delCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    } else {
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                }else{
                    // When the user is not logged in, a login dialog with a fixed prompt is shown
                    // and no request is sent.
                    LoginDialog.showLogin(context,"\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u767b\u5f55\u540e\u624d\u53ef\u4ee5\u6536\u85cf");
                }
            }
        });

        // Same logic as the icon listener, so a tap anywhere on the collect row also toggles the
        // collected state.
        llCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(SharedPreferencesData.isLogin(context)) {
                    if (isCollect) {
                        delCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    } else {
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                }else{
                    LoginDialog.showLogin(context,"\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\uff0c\u767b\u5f55\u540e\u624d\u53ef\u4ee5\u6536\u85cf");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:

                // Back closes the whole host activity.
                getActivity().finish();

                break;
        }
    }

    //发送获取活动详情请求
    private void getActivityDetail(){
        // The loading view is dismissed in setData for either result code, and in the error
        // listener here.
        LoadingView.show(context);
        String mActivityUrl = DoctorChatApi.API + DoctorChatApi.ACTIVITY_DETAIL;
        Map<String, String> params = new HashMap<>();
        params.put("activityid",""+activityId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mActivityUrl, new Response.Listener<JSONObject>() {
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
                LoadingView.dismisss();
                VolleyErrorHelper.getMessage(error, context);
            }
        }));
    }

    public void setData(JSONObject response) throws JSONException {
        // The response can arrive after the fragment has left its activity; returning early avoids
        // touching views and getActivity() with no host.
        if (getActivity() == null) return;

        String code= response.optString("result");
        // Result "0" means success, and "data" holds the activity as a JSON string that Gson maps
        // onto ActivityModule. Any other result shows the server's "error" text as a toast.
        if("0".equals(code)){
            String data=response.optString("data");
            Gson gson=new Gson();
            activityModule=gson.fromJson(data,new TypeToken<ActivityModule>(){}.getType());
            LoadingView.dismisss();
            llCollect.setVisibility(View.VISIBLE);
            addData();
        }else{
            LoadingView.dismisss();
            String error=response.optString("error");
            WinToast.toast(context, error);
        }
    }

    /**
     * Fills the views from activityModule, so it must run only after setData has parsed a
     * successful response.
     */
    public void addData(){
        //标题
        tvTitle.setText(activityModule.getTitle());

        //时间
        tvDate.setText(DateUtils.getStandardDate(activityModule.getDate()));

        //内容
        tvContent.setText(activityModule.getContent());

        //收藏数量
        mTvCollect.setText(""+ activityModule.getPraisenumber());

        //浏览量
        mTvRead.setText(""+ activityModule.getReadingnumber());

        //Img初始化
        ImageView imageView=null;
        // One ImageView is appended to llImg for each image URL, in list order; an empty image
        // list adds no views.
        for(int i=0;i<activityModule.getImage().size();i++){
            imageView = new ImageView(getActivity());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);

            // Glide loads through the application context and is set to cache images on disk with
            // DiskCacheStrategy.ALL.
            Glide.with(getActivity().getApplicationContext()).load(activityModule.getImage().get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
            // The tag stores the image's position so the click handler knows which image was
            // tapped. With three images, tapping the second passes num 1, and the viewer receives
            // all three URLs.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = (int) v.getTag();
                    Intent intent= new Intent(getActivity(), PhotoDetailViewpagerActivity.class);
                    intent.putStringArrayListExtra("list",activityModule.getImage());
                    intent.putExtra("num",num);
                    startActivity(intent);
                }
            });
            llImg.addView(imageView);
        }
    }

    //收藏活动
    private void sendCollection() {
        String mCollectionUrl =DoctorChatApi.API + DoctorChatApi.COLLECTION;
        Map<String, String> params = new HashMap<>();
        params.put("userid",""+ MyApplication.getUserInfo().getUserid());
        // Type 4 with typeid set to the activity id identifies this collection; the delete and
        // query requests send the same pair.
        params.put("type","4");
        params.put("typeid",""+ activityId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mCollectionUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String code= response.optString("result");
                if("0".equals(code)){
                    // The shown count is parsed back from the view's text and raised by one, so 7
                    // becomes 8. Setting isCollect makes the next tap delete instead.
                    int num=Integer.parseInt(mTvCollect.getText().toString());
                    mTvCollect.setText(""+(num+1));
                    isCollect=true;
                }else{
                    String error=response.optString("error");
                    WinToast.toast(context, error);
                    // On a refused request, the icon is set back from isCollect, which still holds
                    // the state from before the tap.
                    mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, context);
                mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
            }
        }));
    }

    //取消收藏
    private void delCollection() {
        String mDelCollectionUrl =DoctorChatApi.API + DoctorChatApi.DEL_COLLECTION;
        Map<String, String> params = new HashMap<>();
        params.put("userid",""+ MyApplication.getUserInfo().getUserid());
        params.put("type","4");
        params.put("typeid",""+ activityId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mDelCollectionUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String code= response.optString("result");
                if("0".equals(code)){
                    // Mirrors the collect path: the shown count drops by one, so 8 becomes 7, and
                    // the next tap collects again.
                    int num=Integer.parseInt(mTvCollect.getText().toString());
                    isCollect=false;
                    mTvCollect.setText(""+(num-1));
                }else{
                    String error=response.optString("error");
                    WinToast.toast(context, error);
                    mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, context);
                mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
            }
        }));
    }

    //查询当前收藏状态
    private void queryCollection() {
        String mQueryCollectionUrl =DoctorChatApi.API + DoctorChatApi.QUERY_COLLECTION;
        Map<String, String> params = new HashMap<>();
        params.put("userid",""+ MyApplication.getUserInfo().getUserid());
        params.put("type","4");
        params.put("typeid",""+ activityId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mQueryCollectionUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String code= response.optString("result");

                //已收藏
                if("107".equals(code)){
                    isCollect=true;
                    mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                }

                //未收藏
                if("108".equals(code)){
                    isCollect=false;
                    mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                }

                // Any other code shows the server's error text as a toast and leaves isCollect and
                // the icon unchanged.
                if(!"108".equals(code)&&!"107".equals(code)){
                    String error=response.optString("error");
                    WinToast.toast(context, error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading view in case the detail request is still pending when the fragment
        // is destroyed.
        LoadingView.dismisss();
    }
}
