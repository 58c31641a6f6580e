/*
 * Shows one post's detail screen: it loads the post, pages through its comments, lets a logged-in
 * user send a comment, and toggles whether the user has collected the post. Each network call goes
 * through the shared Volley queue with a form map keyed by saidId, which comes from the fragment
 * arguments. Each response listener writes back into the views looked up in initNewView. The post,
 * the first comment page and the collected state are queued as three separate requests, so their
 * responses can arrive in any order. pageNumber, the comments list and isCollect are shared
 * between the listeners, and any change must keep them in step.
 */
package com.melderia.doctoronline.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.melderia.doctoronline.activity.UserHomepageActivity;
import com.melderia.doctoronline.adapter.CommentListViewAdapter;
import com.melderia.doctoronline.adapter.ImgViewLayout2;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.Comment;
import com.melderia.doctoronline.bean.Some;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.util.LogUtil;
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

public class SomeDetailFragment extends BaseFragment {
    private TextView mTvTitle;
    private TextView mTvRight;
    private LinearLayout mLlBack;
    private View mTitleView;
    /**
     * Post parsed from the detail response. It stays null until setData succeeds, so the photo
     * click listener and setData2() depend on that response having arrived.
     */
    private Some somes;
    /**
     * 1-based page sent by getComment. A footer pull raises it before the request, and a failed
     * request lowers it again, but never below 1.
     */
    private int pageNumber = 1;
    /**
     * Number of comments asked for per page, sent as pageSize.
     */
    private int pageSize = 10;
    private CustomListView customListview;
    private CommentListViewAdapter commentListViewAdapter;
    /**
     * Backing list handed to the adapter in initNewView. Pages are appended to it, and it is
     * cleared only after a successful comment post.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Post id read from the argument key saidid and sent as saidid or typeid in every request. It
     * stays 0 when no arguments were passed.
     */
    private int saidId;
    private EditText edit_comment;
    private LinearLayout rlComment;
    private ImageView mIvCollect;
    private PullToRefreshView refresh;
    View mImgLayoutView;
    TextView mTvSomeContent;
    TextView mTvCollect;
    TextView mTvDate;
    TextView mTvName;
    TextView mTvPosition;
    ImageView mImgPhoto;
    ImgViewLayout2 viewLayout;
    /**
     * Server-confirmed collected state. The icon may change ahead of it, but this flag changes
     * only on a successful query, add or delete response, and the failure handlers redraw the icon
     * from it.
     */
    private boolean isCollect=false;
    private TextView mTvCommentnum;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_somedetail,null);
        return view;
    }

    /**
     * 网络初始化数据
     */
    @Override
    public void initData() {
        // The three requests are queued back to back without waiting for each other.
        getSome();
        getComment();
        queryCollection();
    }

    /**
     * 本地初始化数据
     */
    @Override
    public void initNewView() {
        // initBundle sets saidId, which every request method reads. initSomeView assigns refresh,
        // which the last line here hides.
        initBundle();
        initTitleView();
        initSomeView();
        mTvCommentnum = (TextView) view.findViewById(R.id.tv_commentnum);
        commentListViewAdapter=new CommentListViewAdapter(getActivity(),comments);
        customListview= (CustomListView) view.findViewById(R.id.custom_listview);
        customListview.setAdapter(commentListViewAdapter);
        // The pull-to-refresh container stays hidden until setData receives the post successfully.
        refresh.setVisibility(View.GONE);
    }

    private void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent.
            saidId = bundle.getInt("saidid");
        }
    }

    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.some_detail);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
    }

    private void initSomeView() {
        mImgLayoutView = view.findViewById(R.id.view_img);
        mTvSomeContent = (TextView) view.findViewById(R.id.tv_somecontent);
        mTvCollect = (TextView) view.findViewById(R.id.tv_collect);
        mTvDate = (TextView) view.findViewById(R.id.tv_date);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvPosition = (TextView) view.findViewById(R.id.tv_position);
        mImgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        mImgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //到用户主页
                Intent intent=new Intent(context, UserHomepageActivity.class);
                // somes is null until the detail request succeeds, so this click relies on that
                // response having arrived.
                intent.putExtra("userid",somes.getUserid());
                intent.putExtra("name",somes.getName());
                context.startActivity(intent);
            }
        });
        mIvCollect = (ImageView) view.findViewById(R.id.img_collect);
        viewLayout=new ImgViewLayout2(mImgLayoutView);
        edit_comment= (EditText) view.findViewById(R.id.edit_comment);
        rlComment= (LinearLayout) view.findViewById(R.id.rl_comment);
        refresh= (PullToRefreshView) view.findViewById(R.id.refresh);
        refresh.setHeaderRefreshDissable(); // 禁止下拉刷新
        // The header listener resets to page 1 but does not empty comments, so the returned page
        // is appended to the current list.
        refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                //网络初始化
                pageNumber = 1;
                getComment();
            }
        });

        refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView pullToRefreshView) {
                // The page is advanced before the request, and getComment's failure paths step it
                // back. For example, a failed request for page 3 returns pageNumber to 2, so the
                // next pull asks for page 3 again.
                pageNumber = pageNumber + 1;
                getComment();
            }
        });
        edit_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Some editor actions arrive without a KeyEvent; returning false leaves those
                // unhandled.
                if(null == event){
                    ret = false;
                }else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    ret = true;
                    // Both the down and up halves of Enter are consumed so the key never reaches
                    // the field. Only the up event hides the keyboard and sends, giving one send
                    // per press.
                    switch(event.getAction()){
                        case KeyEvent.ACTION_UP:


                            popupInputMethodWindow();
                            sendComment();
                            break;

                        case KeyEvent.ACTION_DOWN:
                            break;
                    }
                }
                return ret;
            }
        });
        edit_comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Login is checked on each finger lift. When logged out, TYPE_NULL stops the soft
                // keyboard from editing the field, and the login dialog is shown instead.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (SharedPreferencesData.isLogin(context)) {
                            edit_comment.setInputType(InputType.TYPE_CLASS_TEXT);
                        }else {
                            edit_comment.setInputType(InputType.TYPE_NULL);
                            LoginDialog.showLogin(context,"您还没有登录，登录后才可以发布评论");
                        }
                }
                // Returning false lets the EditText still handle the touch itself, such as taking
                // focus and placing the cursor.
                return false;
            }
        });
        // The row and the icon below carry the same handler body, so a tap on either toggles
        // collection.
        LinearLayout llCollect= (LinearLayout) view.findViewById(R.id.ll_collect);
        llCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesData.isLogin(context)) {
                    if (isCollect){
                        delCollection();
                        // The icon flips at once, before the server answers. isCollect changes
                        // only in the response handler, and failure paths redraw the icon from it.
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    }else {
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                }else {
                    LoginDialog.showLogin(context,"您还没有登录，登录后才可以收藏");
                }
            }
        });
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesData.isLogin(context)) {
                    if (isCollect){
                        delCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                    }else {
                        sendCollection();
                        mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                    }
                }else {
                    LoginDialog.showLogin(context,"您还没有登录，登录后才可以收藏");
                }
            }
        });
        // A tap on the root view itself hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInputMethodWindow();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // The back row finishes the hosting activity.
                getActivity().finish();
                break;
        }
    }
    //获取说说
    private void getSome() {
        // The loading dialog shown here is dismissed on both branches of setData, in the error
        // listener and in onDestroy.
        LoadingView.show(context);
        String mSaidUrl = DoctorChatApi.API + DoctorChatApi.SAID_DETAIL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("saidid",""+saidId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mSaidUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A JSONException from setData is printed to the log and not shown to
                            // the user.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadingView.dismisss();
    }
    public void setData(JSONObject response) throws JSONException {
        // A response that lands after the fragment has left its activity is dropped before any
        // view is touched.
        if (getActivity() == null) return;
        String code = response.optString("result");
        // A result of "0" marks success here and in every response handler except queryCollection.
        if ("0".equals(code)) {
            String data = response.optString("data");
            Gson gson = new Gson();
            somes = gson.fromJson(data, new TypeToken<Some>(){}.getType());
            LoadingView.dismisss();
            refresh.setVisibility(View.VISIBLE);
            setData2();
        } else {
            LoadingView.dismisss();
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }
    /**
     * Fills the header views from somes. It needs somes set and its image list non-null, because
     * size() is called on it directly.
     */
    private void setData2() {

        // With no images the image grid is hidden; otherwise the small and full image lists go to
        // viewLayout.
        if (somes.getImage().size()==0){
            mImgLayoutView.setVisibility(View.GONE);
        }else {
            mImgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData2(getActivity(), somes.getSmallimage(),somes.getImage(), 1);
        }
        mTvSomeContent.setText(somes.getContent());
        // The count written here is the number that sendCollection and delCollection later parse
        // and adjust by one.
        mTvCollect.setText(""+somes.getPraisenumber());
        String time = DateUtils.getStandardDate(somes.getDate());
        mTvDate.setText(time);
        mTvName.setText(somes.getName());
        // Hospital and the appellationid value are joined by four spaces on one line.
        mTvPosition.setText(somes.getHospital()+"    "+somes.getAppellationid());
        String hint1="评论  ";
        String hint2=""+somes.getCommentnumber();
        SpannableString countSpan=new SpannableString(hint2);
        ShuoMClickableSpan3 clickSpan=new ShuoMClickableSpan3(getActivity());
        // Only the count is made clickable. For example, commentnumber 12 gives "评论  12" with just
        // "12" in the span. The LinkMovementMethod set afterwards is what lets a ClickableSpan
        // receive taps.
        countSpan.setSpan(clickSpan,0, hint2.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvCommentnum.setText(hint1);
        mTvCommentnum.append(countSpan);
        mTvCommentnum.setMovementMethod(LinkMovementMethod.getInstance());
        // The author photo is cached on disk, centre-cropped and clipped to a circle, with the
        // default photo shown while loading.
        Glide.with(context)
                .load(somes.getPhoto())
                .diskCacheStrategy( DiskCacheStrategy.ALL )
                .placeholder( R.drawable.photo_defaul )
                .centerCrop()
                .crossFade()
                .transform( new GlideCircleTransform(context) )
                .into(mImgPhoto);
    }
    //在主线程中隐藏输入法
    private void popupInputMethodWindow() {
        // runOnUiThread runs at once when already on the main thread and posts otherwise. The root
        // view's window token selects the window whose keyboard is closed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }


    /**
     * 发送评论
     */
    private void sendComment() {
        String mCommentUrl = DoctorChatApi.API + DoctorChatApi.COMMENT;
        Map<String, String> params = new HashMap<String, String>();
        // getUserInfo() is read without a check. This path is reached only by typing, which the
        // touch listener on edit_comment allows only when logged in.
        params.put("userid",""+MyApplication.getUserInfo().getUserid());
        // The field text is sent as it stands, including empty text.
        params.put("content",edit_comment.getText().toString());
        params.put("type","2");
        params.put("typeid",""+saidId);
        LogUtil.i("params------------------"+params.toString());
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mCommentUrl,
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
        }));
    }

    /**
     * Handles the comment-post response and is separate from the no-argument setData2. On success
     * the list is emptied and shown empty before page 1 is reloaded, so the new comment appears in
     * a fresh first page rather than after the pages already shown.
     */
    public void setData2(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if ("0".equals(code)) {
            edit_comment.setText("");
            pageNumber = 1;
            comments.clear();
            commentListViewAdapter.setNotifyDataSetChanged(comments);
            getComment();
        } else {
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }
    /**
     * 获取评论
     */
    private void getComment() {
        String mCommentListUrl = DoctorChatApi.API + DoctorChatApi.COMMENT_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber",""+pageNumber);
        params.put("pageSize",""+pageSize);
        params.put("type","2");
        params.put("typeid",""+saidId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mCommentListUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response that arrives after detachment is dropped before any view is
                        // touched.
                        if (getActivity() == null) return;
                        String code = response.optString("result");
                        if ("0".equals(code)) {
                            String data = response.optString("data");
                            Gson gson = new Gson();
                            List<Comment> comment = gson.fromJson(data, new TypeToken<List<Comment>>(){}.getType());
                            // Each page is appended and nothing removes duplicates. Callers that
                            // want a fresh list clear comments first, as setData2(JSONObject)
                            // does.
                            comments.addAll(comment);
                            String hint1="评论  ";
                            // The label now counts the loaded comments, replacing the server total
                            // written by setData2(). For example, after two pages of 10 it reads
                            // 20 even if the post has more.
                            String hint2=""+comments.size();
                            SpannableString countSpan=new SpannableString(hint2);
                            ShuoMClickableSpan3 clickSpan=new ShuoMClickableSpan3(getActivity());
                            countSpan.setSpan(clickSpan,0, hint2.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                            mTvCommentnum.setText(hint1);
                            mTvCommentnum.append(countSpan);
                            mTvCommentnum.setMovementMethod(LinkMovementMethod.getInstance());
                            // The footer loading state is ended on every outcome: success, error
                            // result and network failure.
                            refresh.onFooterRefreshComplete();
                            commentListViewAdapter.setNotifyDataSetChanged(comments);
                        } else {
                            // Stepping back keeps pageNumber at the last page that loaded, so the
                            // next footer pull retries the failed page.
                            if (pageNumber > 1) pageNumber--;
                            String error = response.optString("error");
                            WinToast.toast(context, error);
                            refresh.onFooterRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pageNumber > 1) pageNumber--;
                refresh.onFooterRefreshComplete();
            }
        }));
    }

    /**
     * 收藏
     */
    private void sendCollection() {

        String mCollectionUrl = DoctorChatApi.API + DoctorChatApi.COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        // getUserInfo() is used unguarded; both collect handlers call this only after
        // SharedPreferencesData.isLogin passes.
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("type", "2");
        params.put("typeid", ""+saidId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mCollectionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String code = response.optString("result");
                        if ("0".equals(code)) {
                            // The displayed count is parsed from the view's own text and raised by
                            // one, for example "4" becomes "5". This relies on the view holding
                            // the plain integer written by setData2().
                            int num=Integer.parseInt(mTvCollect.getText().toString());
                            mTvCollect.setText(""+(num+1));
                            isCollect=true;
                        } else {
                            String error = response.optString("error");
                            WinToast.toast(context, error);
                            // On failure the icon is redrawn from the unchanged isCollect, undoing
                            // the early change made by the click handler.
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
        params.put("userid",""+MyApplication.getUserInfo().getUserid());
        params.put("type","2");
        params.put("typeid",""+saidId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mDelCollectionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String code = response.optString("result");
                        if ("0".equals(code)) {
                            // The same counter as in sendCollection, lowered by one, for example
                            // "5" becomes "4".
                            int num=Integer.parseInt(mTvCollect.getText().toString());
                            isCollect=false;
                            mTvCollect.setText(""+(num-1));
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
     * 是不是已收藏
     */
    private void queryCollection() {
        String mQueryCollectionUrl=DoctorChatApi.API + DoctorChatApi.QUERY_COLLECTION;
        Map<String, String> params = new HashMap<String, String>();
        // Runs from initData with no login check, so it reads getUserInfo() whatever the login
        // state.
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("type", "2");
        params.put("typeid", ""+saidId);
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params, mQueryCollectionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String code = response.optString("result");
                        // Unlike the other handlers, this one treats "107" as collected and "108"
                        // as not collected. Any other result is shown as a toast and leaves
                        // isCollect and the icon unchanged.
                        if ("107".equals(code)) {
                            isCollect=true;
                            mIvCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
                        }  if ("108".equals(code)) {
                            isCollect=false;
                            mIvCollect.setBackgroundResource(R.drawable.list_button_collect_nor);
                        }
                        if (!"108".equals(code)&&!"107".equals(code)) {
                            String error = response.optString("error");
                            WinToast.toast(context, error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
