/*
 * Shows one disease case fetched by the id passed in the fragment arguments, with a paged comment
 * list, a comment box and a favourite toggle for that case. initData fires three independent
 * requests (case detail, first comment page, favourite state), and their callbacks fill the
 * widgets that initNewView looked up, so those lookups must have happened before any response
 * arrives. The comment list, page counter and favourite flag are shared between the request
 * callbacks and the touch, key and click listeners. Each request identifies the case by type "1"
 * plus typeid (or diseaseid), and the server reports success through the "result" field.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.melderia.doctoronline.activity.UserHomepageActivity;
import com.melderia.doctoronline.adapter.CommentListViewAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Comment;
import com.melderia.doctoronline.bean.Disease;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.util.SharedPreferencesData;
import com.melderia.doctoronline.view.CustomListView;
import com.melderia.doctoronline.view.GlideCircleTransform;
import com.melderia.doctoronline.view.LoadingView;
import com.melderia.doctoronline.view.LoginDialog;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.view.ShuoMClickableSpan3;
import com.melderia.doctoronline.view.WinToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病例详情
 */
public class CasesDetailFragment extends BaseFragment {

    /**
     * Title bar views; the back area is wired to this fragment's onClick.
     */
    private View mTitleView;
    private LinearLayout mLlBack;
    private TextView mTvTitle,mTvRight;

    /**
     * Case id read from the "diseaseid" argument; it stays 0 when no arguments were given, and
     * every request sends it.
     */
    private int diseaseid;

    /**
     * Header and section widgets that addData fills once the Disease has been parsed.
     */
    private ImageView imgPhoto;
    private TextView tvNmae;
    private TextView tvPosition;
    private TextView tvDate;
    private TextView tvTitle;
    private ImageView mIvCollect;
    private TextView tvCollect;
    private TextView tvRead;
    private TextView tvDiseaseHistory;
    private TextView tvDiseaseHistoryContent;
    private TextView tvReport;
    private TextView tvReportContent;
    private TextView tvTreatment;
    private TextView tvTreatmentContent;
    private TextView tvDiscuss;
    private TextView tvDiscussContent;
    private LinearLayout llImg;

    /**
     * Comment input plus the label that shows "评论" followed by a clickable count.
     */
    private EditText edit_comment;
    private LinearLayout rlComment;
    private TextView mTvCommentnum;

    //评论部分
    private CommentListViewAdapter commentListViewAdapter;
    /**
     * Pull container around the comment list; it stays hidden until the case detail loads
     * successfully.
     */
    private PullToRefreshView refresh;
    private CustomListView customListview;
    /**
     * 1-based page sent to the comment list request. A footer pull raises it, a failed request
     * lowers it again (never below 1), and a successful post resets it to 1.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Every loaded page is appended here, and the adapter is built on this same list instance, so
     * the list and the adapter always refer to the same comments.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * Null until setData parses the detail response; addData and the avatar click both read it.
     */
    private Disease disease;

    /**
     * Whether the current user has favourited the case. It changes only on a successful query, add
     * or delete response, so failure callbacks use it to put the icon back.
     */
    private boolean isCollect = false;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_casesdetail, null);
        return view;
    }

    @Override
    public void initData() {
        // The three requests run in parallel and may complete in any order; only getDisease shows
        // the loading overlay.
        getDisease();
        getComment();
        queryCollection();
    }

    @Override
    public void initNewView() {
        // initBundle runs first so diseaseid is set before anything uses it; initPerson must also
        // run before the mIvCollect listener below, because that is where mIvCollect is found.
        initBundle();
        initTitleView();
        initHistoryView();
        initReportView();
        initTreatmentView();
        initDiscussView();
        initPerson();
        llImg = (LinearLayout) view.findViewById(R.id.ll_img);

        edit_comment = (EditText)view.findViewById(R.id.edit_comment);
        rlComment = (LinearLayout) view.findViewById(R.id.rl_comment);
        mTvCommentnum = (TextView) view.findViewById(R.id.tv_commentnum);

        // The adapter receives the shared comments list, so appending to it and notifying the
        // adapter is enough to refresh the rows.
        commentListViewAdapter = new CommentListViewAdapter(getActivity(), comments);
        customListview = (CustomListView)view.findViewById(R.id.custom_listview);
        customListview.setAdapter(commentListViewAdapter);

        refresh = (PullToRefreshView) view.findViewById(R.id.refresh);
        // Header pulls are turned off, so in practice new pages arrive only through footer pulls;
        // the header listener is still registered.
        refresh.setHeaderRefreshDissable();
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNumber = 1;
                getComment();
            }
        });

        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Requests the next page, for example page 2 after the first 10 comments;
                // getComment appends that page to the list.
                pageNumber += 1;
                getComment();
            }
        });

        // Hidden until setData has a successful detail response.
        refresh.setVisibility(View.GONE);

        edit_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int event, KeyEvent key) {
                // Only key events carrying Enter are handled. Editor actions that arrive without a
                // KeyEvent (key is null) return false and are left to the default handling.
                boolean flag = false;
                if (key !=  null && key.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    switch (key.getAction()){
                        // MotionEvent.ACTION_UP has the same value as KeyEvent.ACTION_UP, so this
                        // matches the Enter release. The press itself is still consumed because
                        // flag is set for both actions, which means one Enter press sends one
                        // comment.
                        case MotionEvent.ACTION_UP:
                            popupInputMethodWindow();
                            sendComment();
                            break;
                    }
                    flag = true;
                }
                return flag;
            }
        });

        edit_comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger release the input type decides whether the keyboard can open. A
                // logged-out user gets TYPE_NULL and the login dialog. A logged-in user gets text
                // input only when provestate is 3; any other value gets the certification dialog.
                // Returning false lets the EditText still process the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP :
                        //用户未登录
                        if(!SharedPreferencesData.isLogin(context)){
                            edit_comment.setInputType(InputType.TYPE_NULL);
                            LoginDialog.showLogin(context, "您还没有登录，登录后才可以发布评论");
                            return false;
                        }else{
                            if(3 == MyApplication.getUserInfo().getProvestate()){
                                edit_comment.setInputType(InputType.TYPE_CLASS_TEXT);
                            }else{
                                edit_comment.setInputType(InputType.TYPE_NULL);
                                LoginDialog.showCertification(context);
                            }
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // The icon is switched right away, before the server answers. If the request then fails,
        // its callback redraws the icon from isCollect, which is still the old value.
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(SharedPreferencesData.isLogin(context)){
                    if(isCollect){
                        delCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    }else{
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                }else{
                    LoginDialog.showLogin(context, "您还没有登录，登录后才可以收藏");
                }
            }
        });
    }

    /**
     * 收起输入法窗口
     */
    private void popupInputMethodWindow() {
        // Posted to the UI thread so the keyboard is hidden through the window token of the
        // currently focused view before the comment is sent.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        });
    }

    private void initBundle() {
        Bundle bundle = getArguments();
        // Without arguments, diseaseid keeps its default of 0.
        if(bundle != null){
            diseaseid = bundle.getInt("diseaseid");
        }
    }

    /**
     * 初始化个人
     */
    private void initPerson(){
        imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        tvNmae = (TextView) view.findViewById(R.id.tv_name);
        tvPosition = (TextView) view.findViewById(R.id.tv_position);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIvCollect = (ImageView) view.findViewById(R.id.img_collect);
        tvCollect = (TextView) view.findViewById(R.id.tv_collect);
        tvRead = (TextView) view.findViewById(R.id.tv_read);

        LinearLayout llCollect = (LinearLayout)view.findViewById(R.id.ll_collect);
        // The whole favourite area runs the same toggle as the icon, so tapping either one adds or
        // removes the favourite.
        llCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(SharedPreferencesData.isLogin(context)){
                    if(isCollect){
                        delCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    }else{
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                }else{
                    LoginDialog.showLogin(context, "您还没有登录，登录后才可以收藏");
                }
            }
        });

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's homepage with the userid and name taken from the loaded
                // disease.
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("userid", disease.getUserid());
                intent.putExtra("name", disease.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.cases_detail);

        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        // The fragment itself handles the click; see onClick.
        mLlBack.setOnClickListener(this);
    }


    private void initHistoryView(){
        // Every section uses the same layout with text_title and text_content, so each lookup is
        // scoped to its section view to get that section's pair.
        View historyView = view.findViewById(R.id.view_disease);
        tvDiseaseHistory = (TextView) historyView.findViewById(R.id.text_title);
        tvDiseaseHistory.setText(R.string.disease);
        tvDiseaseHistoryContent = (TextView) historyView.findViewById(R.id.text_content);
    }

    private void initReportView(){
        View reportView = view.findViewById(R.id.view_report);
        tvReport = (TextView) reportView.findViewById(R.id.text_title);
        tvReport.setText(R.string.report);
        tvReportContent = (TextView) reportView.findViewById(R.id.text_content);
    }

    private void initTreatmentView(){
        View treatmentView = view.findViewById(R.id.view_treatment);
        tvTreatment = (TextView) treatmentView.findViewById(R.id.text_title);
        tvTreatment.setText(R.string.treatment);
        tvTreatmentContent = (TextView) treatmentView.findViewById(R.id.text_content);
    }

    private void initDiscussView(){
        View discussView = view.findViewById(R.id.view_discuss);
        tvDiscuss = (TextView) discussView.findViewById(R.id.text_title);
        tvDiscuss.setText(R.string.discuss);
        tvDiscussContent = (TextView) discussView.findViewById(R.id.text_content);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled, and it finishes the whole host activity.
        switch (v.getId()){
            case R.id.ll_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void getDisease() {
        // The overlay is dismissed in both branches of setData, in the error listener and in
        // onDestroy.
        LoadingView.show(context);
        String mDiseaseUrl = DoctorChatApi.API + DoctorChatApi.DISSEASE_DETAIL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("diseaseid", "" + diseaseid);

        RequestQueue requestQueue = MyApplication.getRequestQueue();
        CommonLemonRequest jsonRequest = new CommonLemonRequest(params, mDiseaseUrl,
                new Response.Listener<JSONObject>() {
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
        });
        requestQueue.add(jsonRequest);
    }


   public void setData(JSONObject response) throws JSONException{
       // The response can arrive after the fragment has detached, in which case nothing is
       // touched.
       if (getActivity() == null) return;
       String code = response.optString("result");
       // "0" means success: "data" holds the case as JSON text, which Gson maps to Disease. Any
       // other result shows the server's "error" text as a toast.
       if ("0".equals(code)) {
           String data = response.optString("data");
           Gson gson = new Gson();
           disease = gson.fromJson(data,
                   new TypeToken<Disease>() {
                   }.getType());
           LoadingView.dismisss();
           // The comment area is revealed only after a successful detail load.
           refresh.setVisibility(View.VISIBLE);
           addData();
       } else {
           LoadingView.dismisss();
           String error = response.optString("error");
           WinToast.toast(context, error);
       }
   }


    private void addData(){

        // The avatar is loaded through the application context, cached on disk, cropped into a
        // circle, and shows the default photo until it arrives.
        Glide.with(getActivity().getApplicationContext()).load(disease.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.photo_defaul)
                .centerCrop().crossFade().transform(new GlideCircleTransform(context)).into(imgPhoto);

        tvNmae.setText(disease.getName());
        // Hospital and appellation are joined by two spaces.
        tvPosition.setText(disease.getHospital() + "  " + disease.getAppellationid());
        String time = DateUtils.getStandardDate(disease.getDate());
        tvDate.setText(time);
        tvTitle.setText(disease.getTitle());

        tvReportContent.setText(disease.getReport());
        tvDiseaseHistoryContent.setText(disease.getDiseasehistory());
        tvDiscussContent.setText(disease.getDiscuss());
        tvTreatmentContent.setText(disease.getTreatment());

        // The count becomes a clickable span appended after the label. For example, commentnumber
        // 12 gives "评论  12" with the span covering "12". LinkMovementMethod is what makes the span
        // react to taps.
        String hint1 = "评论  ";
        String hint2 = "" + disease.getCommentnumber();
        SpannableString span = new SpannableString(hint2);
        ShuoMClickableSpan3 clickableSpan = new ShuoMClickableSpan3(getActivity());
        span.setSpan(clickableSpan, 0, hint2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvCommentnum.setText(hint1);
        mTvCommentnum.append(span);
        mTvCommentnum.setMovementMethod(LinkMovementMethod.getInstance());

        // These counters are later parsed with Integer.parseInt by the favourite callbacks, so
        // they must stay plain integers.
        tvCollect.setText(""+disease.getPraisenumber());
        tvRead.setText(""+disease.getReadingnumber());

        // One ImageView is added per report image and tagged with its index. Tapping the third
        // image, for example, opens the pager with the full list at num 2.
        for (int i = 0; i < disease.getReportimage().size(); i++){
            ImageView imageView = new ImageView(getActivity());
            Glide.with(getActivity().getApplicationContext()).load(disease.getReportimage().get(i))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade().into(imageView);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = (int) v.getTag();
                    Intent intent = new Intent(getActivity(), PhotoDetailViewpagerActivity.class);
                    intent.putStringArrayListExtra("list", disease.getReportimage());
                    intent.putExtra("num", num);
                    startActivity(intent);
                }
            });
            llImg.addView(imageView);
        }

    }


    private void getComment(){
        // The comment endpoint is told which case to use through type "1" plus typeid, and which
        // slice to return through pageNumber and pageSize.
        String mCommentListUrl = DoctorChatApi.API + DoctorChatApi.COMMENT_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber", "" + pageNumber);
        params.put("pageSize", ""+pageSize);
        params.put("type", "1");
        params.put("typeid", ""+diseaseid);
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        CommonLemonRequest jsonRequest = new CommonLemonRequest(params, mCommentListUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        String code = response.optString("result");
                        if ("0".equals(code)) {
                            String data = response.optString("data");
                            Gson gson = new Gson();
                            List<Comment> comment = gson.fromJson(data,
                                    new TypeToken<List<Comment>>() {
                                    }.getType());
                            // The page is appended rather than replacing the list. After this the
                            // label shows how many comments are loaded, for example 20 after two
                            // full pages, instead of commentnumber from addData.
                            comments.addAll(comment);
                            String hint1 = "评论  ";
                            String hint2 = "" + comments.size();
                            SpannableString span = new SpannableString(hint2);
                            ShuoMClickableSpan3 clickableSpan = new ShuoMClickableSpan3(getActivity());
                            span.setSpan(clickableSpan, 0, hint2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            mTvCommentnum.setText(hint1);
                            mTvCommentnum.append(span);
                            mTvCommentnum.setMovementMethod(LinkMovementMethod.getInstance());

                            // The footer spinner is stopped on every outcome so the list can be
                            // pulled again.
                            refresh.onFooterRefreshComplete();
                            commentListViewAdapter.setNotifyDataSetChanged(comments);
                        } else {
                            // The page is stepped back so the next footer pull asks for the same
                            // page again.
                            if (pageNumber > 1) pageNumber--;
                            String error = response.optString("error");
                            WinToast.toast(context, error);
                            refresh.onFooterRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also steps the page back and stops the spinner, but shows no
                // message.
                if (pageNumber > 1) pageNumber--;
                refresh.onFooterRefreshComplete();
            }
        });
        requestQueue.add(jsonRequest);
    }

    private void sendComment(){
        String mCommentUrl = DoctorChatApi.API + DoctorChatApi.COMMENT;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        // The text is sent exactly as typed in the input.
        params.put("content", edit_comment.getText().toString());
        params.put("type", "1");
        params.put("typeid", ""+diseaseid);
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        CommonLemonRequest jsonRequest = new CommonLemonRequest(params, mCommentUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            setData2(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, context);
            }
        });
        requestQueue.add(jsonRequest);
    }

    public void setData2(JSONObject response) throws JSONException{
        String code = response.optString("result");
        if ("0".equals(code)) {
            // On success the list is emptied and reloaded from page 1, so the new comment shows up
            // in the server's order, and the input is cleared.
            comments.clear();
            commentListViewAdapter.setNotifyDataSetChanged(comments);
            edit_comment.setText("");
            pageNumber = 1;
            getComment();
        } else {
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }


    private void sendCollection(){
        String mCollectionUrl = DoctorChatApi.API + DoctorChatApi.COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("type", "1");
        params.put("typeid", ""+diseaseid);
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        CommonLemonRequest jsonRequest = new CommonLemonRequest(params, mCollectionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        String code = response.optString("result");
                        if ("0".equals(code)) {
                            // The current count is read back from the label that addData set from
                            // praisenumber; "5" becomes "6". The flag is set only here, once the
                            // server has confirmed.
                            int num = Integer.parseInt(tvCollect.getText().toString());
                            tvCollect.setText(""+(num+1));
                            isCollect = true;
                            WinToast.toast(getActivity(), "成功");
                        } else {
                            String error = response.optString("error");
                            WinToast.toast(context, error);
                            // The icon was already switched by the click, so it is redrawn from
                            // isCollect, which is still unchanged.
                            mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, context);
                // The same icon restore is applied when the request fails outright.
                mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
            }
        });
        requestQueue.add(jsonRequest);
    }

    private void delCollection(){
        String mDelCollectionUrl = DoctorChatApi.API + DoctorChatApi.DEL_COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("type", "1");
        params.put("typeid", ""+diseaseid);
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        CommonLemonRequest jsonRequest = new CommonLemonRequest(params, mDelCollectionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        String code = response.optString("result");
                        if ("0".equals(code)) {
                            // Mirror of sendCollection: the label count drops by one, for example
                            // "6" becomes "5", and the flag is cleared only after the server
                            // confirms.
                            int num = Integer.parseInt(tvCollect.getText().toString());
                            isCollect = false;
                            tvCollect.setText(""+(num-1));
                            WinToast.toast(getActivity(), "成功");
                        } else {
                            String error = response.optString("error");
                            WinToast.toast(context, error);
                            // The click already showed the unselected icon; this puts back the
                            // selected one, because isCollect is still true.
                            mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.getMessage(error, context);
                mIvCollect.setBackgroundResource(isCollect ? R.drawable.list_button_collect_sel : R.drawable.list_button_collect_nor);
            }
        });
        requestQueue.add(jsonRequest);
    }


    private void queryCollection(){
        String mQueryCollectionUrl = DoctorChatApi.API + DoctorChatApi.QUERY_COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        // Sent from initData without a login check, unlike the add and remove paths, which run
        // only after isLogin succeeds.
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("type", "1");
        params.put("typeid", ""+diseaseid);
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        CommonLemonRequest jsonRequest = new CommonLemonRequest(params, mQueryCollectionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String code = response.optString("result");
                        // 107: 已收藏, 108: 未收藏
                        if ("107".equals(code)) {
                            isCollect = true;
                            mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                        }
                        if ("108".equals(code)) {
                            isCollect = false;
                            mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                        }
                        // Any result other than 107 or 108 is treated as an error and its text is
                        // shown.
                        if(!"108".equals(code) && !"107".equals(code)){
                            String error = response.optString("error");
                            WinToast.toast(context, error);
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network failure nothing changes, so isCollect keeps its initial false and the
            // icon keeps its layout default.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the overlay in case getDisease is still pending when the fragment is
        // destroyed.
        LoadingView.dismisss();
    }
}
