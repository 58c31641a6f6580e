/*
 * Shows one health knowledge article by id and lets a logged-in user add it to or remove it from
 * their collection. The id comes from the "knowledgeid" argument read by initBundle; initData
 * sends the detail request and the collection-status query through MyApplication's shared Volley
 * queue, and both use that id. The detail response is parsed with Gson into knowledgeDetail, and
 * addData fills the text views and builds one tappable image per URL. isCollect, the collect icon
 * and the count text in mTvCollect are shared state: a tap flips the icon at once, and the add or
 * delete response then updates isCollect and the count, or restores the icon from isCollect on
 * failure.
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
import com.melderia.doctoronline.bean.Knowledge;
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

public class KnowledgeDetailFragment extends BaseFragment {


    private View mTitleView;
    private TextView mTvTitle;
    private LinearLayout mLlBack;
    /**
     * Stays 0 when no arguments bundle is supplied, and every request then sends 0 as the id.
     */
    private int knowledgeID;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvContent;
    private LinearLayout llImg;
    private TextView mTvRead;
    private ImageView mIvCollect;
    private TextView mTvCollect;
    private LinearLayout llCollect;
    /**
     * Last confirmed collection state; only the status query and successful add or delete
     * responses change it, so failure handlers can restore the icon from it.
     */
    private boolean isCollect = false;
    /**
     * Null until the detail request succeeds; the image click handlers read its image list later.
     */
    private Knowledge knowledgeDetail;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_activitydetail, null);
        return view;
    }

    @Override
    public void initData() {
        getKnowledgeDetail();
        queryCollection();
    }

    @Override
    public void initNewView() {
        initTitleView();
        initBundle();
    }

    public void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            knowledgeID = bundle.getInt("knowledgeid");
        }
    }

    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.knowledge_detail);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);

        mTvRead = (TextView) view.findViewById(R.id.tv_read);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        mIvCollect = (ImageView) view.findViewById(R.id.img_collect);
        mTvCollect = (TextView) view.findViewById(R.id.tv_collect);
        llCollect = (LinearLayout) view.findViewById(R.id.ll_collect);
        // The collect row stays hidden until setData has loaded the detail successfully.
        llCollect.setVisibility(View.GONE);


        llImg = (LinearLayout) view.findViewById(R.id.ll_img);

        // The icon is switched before the request is sent, and the response handlers set it back
        // from isCollect if the server rejects the change or the request fails.
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesData.isLogin(context)) {
                    if (isCollect) {
                        delCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    } else {
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                } else {
                    LoginDialog.showLogin(context, "您还没有登录，登录后才可以收藏");

                }
            }
        });
        // Same toggle as the icon's listener, so a tap anywhere on the collect row behaves alike.
        llCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SharedPreferencesData.isLogin(context)) {
                    if (isCollect) {
                        delCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    } else {
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                } else {
                    LoginDialog.showLogin(context, "您还没有登录，登录后才可以收藏");

                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Back finishes the whole hosting activity rather than popping the fragment.
                getActivity().finish();
                break;
        }
    }

    /**
     * 获取健康知识
     */
    private void getKnowledgeDetail() {
        // The loading indicator is dismissed in both branches of setData, in the error listener,
        // and in onDestroy.
        LoadingView.show(context);
        String mKnowledgeUrl = DoctorChatApi.API + DoctorChatApi.KNOWLEDGE_DETAIL;
        Map<String, String> params = new HashMap<String, String>();
        // The id is sent as a decimal string, e.g. 42 becomes "42".
        params.put("knowledgeid", "" + knowledgeID);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mKnowledgeUrl, new Response.Listener<JSONObject>() {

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
        // Returns early when the fragment is no longer attached, since the response can arrive
        // after the user has left and addData needs getActivity().
        if (getActivity() == null) return;
        String code = response.optString("result");
        // A result of "0" marks success; any other value shows the server's error text as a toast.
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            // The data field holds the article as a JSON string, parsed into a Knowledge through a
            // TypeToken.
            knowledgeDetail = gson
                    .fromJson(
                            data,
                            new TypeToken<Knowledge>() {
                            }.getType());
            LoadingView.dismisss();
            llCollect.setVisibility(View.VISIBLE);
            addData();
        } else {
            LoadingView.dismisss();
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }

    public void addData() {
        tvTitle.setText(knowledgeDetail.getTitle());
        tvDate.setText(DateUtils.getStandardDate(knowledgeDetail.getDate()));
        tvContent.setText(knowledgeDetail.getContent());
        // The collected count lives only as text in mTvCollect; the add and delete handlers parse
        // it back and write it plus or minus one, so it must stay a plain integer string.
        mTvCollect.setText("" + knowledgeDetail.getPraisenumber());
        mTvRead.setText("" + knowledgeDetail.getReadingnumber());
        // One ImageView per URL in the image list, appended to llImg in list order; an empty list
        // adds no images.
        for (int i = 0; i < knowledgeDetail.getImage().size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            imageView.setLayoutParams(layoutParams);
            // Loads through the application context and caches both source and resized images on
            // disk.
            Glide.with(getActivity().getApplicationContext()).load(knowledgeDetail.getImage().get(i))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imageView);
            // The tag records the image's position so the click handler can tell the viewer which
            // image to open first, e.g. tapping the third image sends num 2 with the whole list.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int num = (Integer) v.getTag();
                    Intent intent = new Intent(getActivity(),
                            PhotoDetailViewpagerActivity.class);
                    intent.putStringArrayListExtra("list", knowledgeDetail.getImage());
                    intent.putExtra("num", num);
                    startActivity(intent);
                }
            });
            llImg.addView(imageView);
        }
    }

    /**
     * 保存收藏
     */
    private void sendCollection() {
        String mCollectionUrl = DoctorChatApi.API + DoctorChatApi.COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        // The click handlers call this only after the login check has passed.
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        // The add, delete and status calls all send the same type and typeid pair, so they address
        // the same collection entry.
        params.put("type", "3");
        params.put("typeid", "" + knowledgeID);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mCollectionUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String code = response.optString("result");
                if ("0".equals(code)) {
                    // On success the shown count goes up by one, e.g. "5" becomes "6", and
                    // isCollect becomes true so the next tap deletes.
                    int num = Integer.parseInt(mTvCollect.getText()
                            .toString());
                    mTvCollect.setText("" + (num + 1));
                    isCollect = true;
                } else {
                    String error = response.optString("error");
                    WinToast.toast(context, error);
                    // Resets the icon, which was switched before the request, to the state
                    // isCollect still holds.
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

    /**
     * 取消收藏
     */
    private void delCollection() {
        String mDelCollectionUrl = DoctorChatApi.API + DoctorChatApi.DEL_COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("type", "3");
        params.put("typeid", "" + knowledgeID);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mDelCollectionUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String code = response.optString("result");
                if ("0".equals(code)) {
                    // Mirrors sendCollection: the count drops by one, e.g. "6" to "5", and
                    // isCollect becomes false so the next tap adds again.
                    int num = Integer.parseInt(mTvCollect.getText()
                            .toString());
                    isCollect = false;
                    mTvCollect.setText("" + (num - 1));
                } else {
                    String error = response.optString("error");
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

    /**
     * 判断用户是否收藏
     */
    private void queryCollection() {
        String mQueryCollectionUrl = DoctorChatApi.API + DoctorChatApi.QUERY_COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("type", "3");
        params.put("typeid", "" + knowledgeID);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mQueryCollectionUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String code = response.optString("result");
                // 107 and 108 are the only codes read as a status: 107 sets isCollect and the
                // selected icon, 108 clears them, and any other code shows the server's error
                // text.
                if ("107".equals(code)) {
                    isCollect = true;
                    mIvCollect
                            .setBackgroundResource(R.drawable.list_button_collect_sel);
                }
                if ("108".equals(code)) {
                    isCollect = false;
                    mIvCollect
                            .setBackgroundResource(R.drawable.list_button_collect_nor);
                }
                if (!"108".equals(code) && !"107".equals(code)) {
                    String error = response.optString("error");
                    WinToast.toast(context, error);
                }
            }


        }, new Response.ErrorListener() {

            // Network errors of the status query are ignored, so isCollect keeps its previous
            // value, which is false on the first load.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading indicator in case the fragment is destroyed while the detail
        // request is still pending.
        LoadingView.dismisss();
    }
}
