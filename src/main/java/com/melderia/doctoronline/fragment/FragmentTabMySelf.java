/*
 * Builds the personal tab: a title bar with a news badge, a profile header, an authentication
 * reminder, and menu rows that open the profile, sent items, replies, downloads, collections,
 * help, settings and news screens. Login state is read from SharedPreferencesData on every check,
 * and user details come from the UserInfo stored in MyApplication. On first data load a logged-in
 * user is re-fetched by userid and the header is redrawn; on every resume the unread count is
 * queried to pick the badge image. The fragment registers with EventBus in initNewView,
 * unregisters in onDestroyView, and redraws the header on login, logout and profile-change events.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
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
import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.DownLoaderActivity;
import com.melderia.doctoronline.activity.HelpActivity;
import com.melderia.doctoronline.activity.LoginActivity;
import com.melderia.doctoronline.activity.MyProfileActivity;
import com.melderia.doctoronline.activity.MyReplyActivity;
import com.melderia.doctoronline.activity.MySendActivity;
import com.melderia.doctoronline.activity.MycollectionActivity;
import com.melderia.doctoronline.activity.NewsActivity;
import com.melderia.doctoronline.activity.SystemSettingActivity;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.InfomationEvent;
import com.melderia.doctoronline.bean.LoginEvent;
import com.melderia.doctoronline.bean.OutLoginEvent;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.util.SharedPreferencesData;
import com.melderia.doctoronline.util.StringUtils;
import com.melderia.doctoronline.view.GlideCircleTransform;
import com.melderia.doctoronline.view.WinToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 * @ClassName: FragmentTabMySelf
 */
public class FragmentTabMySelf extends BaseFragment implements View.OnClickListener {
	private TextView mTvTitle;//标题
	private ImageView mHeadPhoto;//我的头像
	private TextView mTvNoLogin;//未登陆
	private TextView mTvLogin;//登陆
	private LinearLayout  mLayoutPerson;//个人信息显示布局
	private TextView mTvName;//名字
	private TextView mTvPosition;//单位
	private TextView mTvRemind;//认证提示框
	private TextView mTvNew;//最新消息
	private View mTitleView;
	/**
	 * Tappable news area in the title bar; loginShow shows it and noLoginHide hides it.
	 */
	private LinearLayout mLlView;
	private TextView mTvRight;

	/**
	 * Spacer that is shown whenever the authentication reminder is hidden and hidden whenever it
	 * is shown, so exactly one of the two takes the space.
	 */
	private View mViewMargin;
	/**
	 * Endpoint that returns fresh user data for a userid; built once when the fragment is created.
	 */
	private String mUseridLoginUrl= DoctorChatApi.API + DoctorChatApi.USERID_LOGIN;


	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_layout_myself, null);
		return view;
	}

	/**
	 * Runs the userid re-fetch only when logged in, so a stored session shows current server data.
	 */
	@Override
	public void initData() {
		//userid登陆
		if(isLogin()){login();}
	}
	@Override
	public void initNewView() {
		// Registration here is paired with unregister in onDestroyView; EventBus rejects
		// registering the same subscriber twice. The title and reminder views must be set up
		// before the header, because loginShow and noLoginHide, called from initHeadphotoView,
		// touch mLlView, mTvNew, mTvRemind and mViewMargin.
		EventBus.getDefault().register(this);
		//标题栏
		initTitleView();
		//提示框
		initRemindView();
		//设置头像,姓名,单位
		initHeadphotoView();
		//我的收藏
		initMycollectionView();
		//我的下载
		initMydownloadView();
		//帮助与反馈
		initMyhelpView();
		//我的评论
		initMyreplyView();
		//我发送的
		initMysendView();
		//设置
		initMysettingView();
	}

	//提示框
	private void initRemindView() {
		// Tapping the reminder opens CertificationActivity with the current UserInfo under "user".
		View  remindView=view.findViewById(R.id.view_remind);
		mTvRemind=(TextView) remindView.findViewById(R.id.text_title);
		mTvRemind.setText(R.string.remind_hint2);
		mViewMargin=view.findViewById(R.id.view_margin);
		remindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, CertificationActivity.class);
				intent.putExtra("user", MyApplication.getUserInfo());
				context.startActivity(intent);
			}
		});
	}

	//标题栏
	private void initTitleView() {
		mTitleView=view.findViewById(R.id.view_title);
		mTvTitle=(TextView) mTitleView.findViewById(R.id.text_title);
		mTvTitle.setText(R.string.myself);
		mTvNew=(TextView) mTitleView.findViewById(R.id.text_new);
		mLlView=(LinearLayout) mTitleView.findViewById(R.id.ll_new);
		// Made visible here, but the header setup that follows hides it again when logged out.
		mLlView.setVisibility(View.VISIBLE);
		mTvNew.setVisibility(View.VISIBLE);
		// Clicks land in onClick under the ll_new case.
		mLlView.setOnClickListener(this);
	}

	//我发送的
	private void initMysendView() {
		View  mysendView=view.findViewById(R.id.view_mysend);
		TextView  mTvSend=(TextView) mysendView.findViewById(R.id.text_name);
		mTvSend.setText(R.string.mysend);
		// Row clicks are dispatched by view id in onClick; the other menu rows below are wired the
		// same way.
		mysendView.setOnClickListener(this);
	}

	//头像
	private void initHeadphotoView() {
		View headphotoView=view.findViewById(R.id.view_headphoto);
		mHeadPhoto=(ImageView) headphotoView.findViewById(R.id.img_photo);
		mTvLogin=(TextView) headphotoView.findViewById(R.id.text_login);
		mTvNoLogin=(TextView) headphotoView.findViewById(R.id.text_no_login);
		mLayoutPerson=(LinearLayout) headphotoView.findViewById(R.id.ll_personal);
		mTvRight=(TextView) headphotoView.findViewById(R.id.text_right);
		mTvName=(TextView) headphotoView.findViewById(R.id.tv_name);
		mTvPosition=(TextView) headphotoView.findViewById(R.id.tv_position);

		View  divider=headphotoView.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);
		// The whole header and the login text both route to onClick, which tells them apart by id.
		headphotoView.setOnClickListener(this);
		mTvLogin.setOnClickListener(this);
		// Sets the starting header state from the stored login flag; events update it later.
		if(isLogin()){
			loginShow();
		}else{
			noLoginHide();
		}

	}
	//未登陆
	private void noLoginHide(){
		// Switches to the logged-out header: login prompt shown, personal details and arrow
		// hidden, default photo. Also run on OutLoginEvent.
		mTvLogin.setVisibility(View.VISIBLE);
		mTvNoLogin.setVisibility(View.VISIBLE);
		mLayoutPerson.setVisibility(View.GONE);
		mTvRight.setVisibility(View.GONE);
		mHeadPhoto.setImageResource(R.drawable.photo_defaul);
		// 资料不足显示提示框
		if (isLogin()) {
			// The reminder rule is the same as in loginShow: logged in with provestate 3 hides the
			// reminder, any other provestate shows it, and logged out hides it.
			if( 3==MyApplication.getUserInfo().getProvestate() ){
				mTvRemind.setVisibility(View.GONE);
				mViewMargin.setVisibility(View.VISIBLE);
			}else{
				mTvRemind.setVisibility(View.VISIBLE);
				mViewMargin.setVisibility(View.GONE);
			}
		}else{
			mTvRemind.setVisibility(View.GONE);
			mViewMargin.setVisibility(View.VISIBLE);
		}
		// The badge is reset to the plain image and the news area hidden, so an unread marker from
		// the previous session does not stay after logout.
		mTvNew.setBackgroundResource(R.drawable.news);
		mLlView.setVisibility(View.GONE);
	}
	//登陆显示
	private void loginShow() {
		// Draws the logged-in header from the UserInfo in MyApplication; called at setup, after
		// the userid re-fetch, and on LoginEvent and InfomationEvent.
		mTvLogin.setVisibility(View.GONE);
		mTvNoLogin.setVisibility(View.GONE);
		mLayoutPerson.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mLlView.setVisibility(View.VISIBLE);
		String name=MyApplication.getUserInfo().getName();
		String hospital=MyApplication.getUserInfo().getHospital();
		// With a hospital set, the line reads the hospital, five spaces, then departmentid.
		if( StringUtils.isEmpty(hospital)){
			mTvPosition.setText("您还没有添加医院和职称信息");
		}else{
			mTvPosition.setText(MyApplication.getUserInfo().getHospital() + "     " + MyApplication.getUserInfo().getDepartmentid());
		}
		// An empty name overrides the position text: with the name empty and a hospital set, the
		// position line still shows the prompt to complete the profile.
		if( StringUtils.isEmpty(name)){
			mTvName.setText("暂未完善资料");
			mTvPosition.setText("快去完善吧");
		}else{
			mTvName.setText(name);
		}
		// 资料不足显示提示框
		if (isLogin()) {
			if( 3==MyApplication.getUserInfo().getProvestate() ){
				mTvRemind.setVisibility(View.GONE);
				mViewMargin.setVisibility(View.VISIBLE);
			}else{
				mTvRemind.setVisibility(View.VISIBLE);
				mViewMargin.setVisibility(View.GONE);
			}
		}else{
			mTvRemind.setVisibility(View.GONE);
			mViewMargin.setVisibility(View.VISIBLE);
		}
		// Glide caches the photo on disk, shows the default photo until it loads, centre-crops it,
		// fades it in and clips it to a circle.
		Glide.with(context)
				.load(MyApplication.getUserInfo().getPhoto())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.photo_defaul)
				.centerCrop()
				.crossFade()
				.transform(new GlideCircleTransform(context))
				.into(mHeadPhoto);
	}

	//我的评论
	private void initMyreplyView() {
		View  myreplyView=view.findViewById(R.id.view_myreply);
		TextView  mTvReply=(TextView) myreplyView.findViewById(R.id.text_name);
		mTvReply.setText(R.string.myreply);
		myreplyView.setOnClickListener(this);
	}


	//我的下载
	private void initMydownloadView() {
		View  mydownloadView=view.findViewById(R.id.view_mydownload);
		TextView  mTvDownload=(TextView) mydownloadView.findViewById(R.id.text_name);
		mTvDownload.setText(R.string.mydownload);
		mydownloadView.setOnClickListener(this);

	}

	//我的收藏
	private void initMycollectionView() {
		View  mycollectionView=view.findViewById(R.id.view_mycollection);
		TextView  mTvCollection=(TextView) mycollectionView.findViewById(R.id.text_name);
		mTvCollection.setText(R.string.mycollection);
		mycollectionView.setOnClickListener(this);
		View  divider=mycollectionView.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);

	}
	//帮助与反馈
	private void initMyhelpView() {
		View  myhelpView=view.findViewById(R.id.view_help);
		TextView  mTvHelp=(TextView) myhelpView.findViewById(R.id.text_name);
		mTvHelp.setText(R.string.myhelp);
		myhelpView.setOnClickListener(this);
	}
	//系统设置
	private void initMysettingView() {
		View  mysettingView=view.findViewById(R.id.view_setting);
		TextView  mTvSetting=(TextView) mysettingView.findViewById(R.id.text_name);
		mTvSetting.setText(R.string.mysetting);
		mysettingView.setOnClickListener(this);
		View divider=mysettingView.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		// Most rows open their screen only when logged in and otherwise go to LoginActivity; the
		// login text, settings and news area open without a check.
		switch (v.getId()) {
		case R.id.text_login://登陆
			Intent intentLogin=new Intent(getActivity(), LoginActivity.class);
			startActivity(intentLogin);
			break;
		case R.id.view_headphoto://个人信息
			if(isLogin()){
				Intent intent=new Intent(getActivity(), MyProfileActivity.class);
				// The profile screen receives the current UserInfo under "user".
				intent.putExtra("user", MyApplication.getUserInfo());
				startActivity(intent);
			}else{
				goToLogin();
			}
			break;
		case R.id.view_mysend://我发送的
			if(isLogin()){
				Intent intentSend=new Intent(getActivity(), MySendActivity.class);
				startActivity(intentSend);
			}else{
				goToLogin();
			}

			break;
		case R.id.view_myreply://我的评论
			if(isLogin()){
				Intent intentReply=new Intent(getActivity(), MyReplyActivity.class);
				startActivity(intentReply);
			}else{
				goToLogin();
			}

			break;
		case R.id.view_mydownload://我的下载
			if(isLogin()){
				Intent intentdown=new Intent(getActivity(), DownLoaderActivity.class);
				startActivity(intentdown);
			}else{
				goToLogin();
			}

			break;
		case R.id.view_mycollection://我的收藏
			if(isLogin()){
				Intent intentCollect=new Intent(getActivity(), MycollectionActivity.class);
				startActivity(intentCollect);
			}else{
				goToLogin();
			}

			break;
		case R.id.view_help://帮助与反馈
			if(isLogin()){
				Intent intentHelp=new Intent(getActivity(), HelpActivity.class);
				startActivity(intentHelp);
			}else{
				goToLogin();
			}

			break;
		case R.id.view_setting://系统设置
			Intent intentSetting=new Intent(getActivity(), SystemSettingActivity.class);
			startActivity(intentSetting);
			break;
			case R.id.ll_new:
				Intent intentNew=new Intent(getActivity(), NewsActivity.class);
				startActivity(intentNew);
			break;
		default:
			break;
		}

	}
	// 判断是否登录
	private boolean isLogin(){
		// Reads the saved flag on every call, so a login or logout elsewhere is seen at the next
		// check.
		return SharedPreferencesData.isLogin(context);
	}
	private void goToLogin() {
		Intent intentLogin=new Intent(getActivity(), LoginActivity.class);
		startActivity(intentLogin);
	}

	/**
	 * Login redraws the header from the stored UserInfo; the logout and profile-change handlers
	 * below do the same with noLoginHide and loginShow.
	 */
	@Subscribe
	public void onEventMainThread(LoginEvent event) {
		loginShow();
	}
	@Subscribe
	public void onEventMainThread(OutLoginEvent event) {
		noLoginHide();
	}
	//我的信息
	@Subscribe
	public void onEventMainThread(InfomationEvent event) {
		loginShow();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here keeps EventBus from delivering events to a fragment whose views are
		// gone.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Posts the stored userid and, on success, replaces the stored UserInfo; network errors are
	 * ignored.
	 */
	private void login() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ""+MyApplication.getUserInfo().getUserid());
		RequestQueue q = MyApplication.getRequestQueue();
		q.add(new CommonLemonRequest(params, mUseridLoginUrl , new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					setData(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			// A failed request leaves the header as drawn from the stored UserInfo.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));

	}

	public void setData(JSONObject response) throws JSONException {
		// Only "0" counts as success; any other or missing result toasts the server's "error"
		// text.
		String code = response.optString("result");
		if ("0".equals(code)) {
			String data=response.optString("data");
			Gson gson = new Gson();
			UserInfo userInfo=gson.fromJson(data, new TypeToken<UserInfo>() {}.getType());
			// The new UserInfo is stored before loginShow, which reads it back through
			// MyApplication.
			MyApplication.setUserInfo(userInfo);
			loginShow();
		} else {

			String error = response.optString("error");
			WinToast.toast(context, error);
		}
	}
	//是否有新消息
	private void getRead() {
		// Asks the server for the unread count of the stored user and sets the badge image from
		// it.
		String  url= DoctorChatApi.API + DoctorChatApi.READSIZE;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userid", ""+MyApplication.getUserInfo().getUserid());
		RequestQueue q = MyApplication.getRequestQueue();
		q.add(new CommonLemonRequest(params, url , new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String code = response.optString("result");
				if ("0".equals(code)) {
					String data=response.optString("data");
					try {
						// "data" is a JSON string parsed a second time; for example, count 2 shows
						// news_have and count 0 shows news. A missing count throws, is caught, and
						// leaves the badge unchanged.
						JSONObject jsonObject=new JSONObject(data);
						int count=jsonObject.getInt("count");
						if(count>0){
							mTvNew.setBackgroundResource(R.drawable.news_have);
						}else{
							mTvNew.setBackgroundResource(R.drawable.news);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			// Failures leave the badge as it was.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The unread badge is refreshed on every resume, but only while logged in.
		if(isLogin()){
			getRead();
		}

	}
}
