/*
 * Shows and submits a doctor's certification form (name, photo, hospital, department, position,
 * working years, certificate image and two phone numbers), prefilled from a UserInfo passed in the
 * "user" argument. initNewView builds every row from that record. It then locks the form when the
 * certification state is not 1, and hides more rows when the record is not the logged-in user's.
 * Choice rows and image pickers answer through onActivityResult; each picked image is uploaded at
 * once by saveImage, which stores the returned id and url in fields that validate and prove read
 * later. Submitting validates, posts the form with Volley, and on success updates the shared user
 * record, posts a ProfileEvent and closes the activity.
 */
package com.melderia.doctoronline.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.CommonChoiceActivity;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.ProfileEvent;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.ImageFactory;
import com.melderia.doctoronline.util.StringUtils;
import com.melderia.doctoronline.view.ActionRenzhengDialog;
import com.melderia.doctoronline.view.GlideCircleTransform;
import com.melderia.doctoronline.view.LoadingView;
import com.melderia.doctoronline.view.WinToast;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationFragment extends BaseFragment {


	private View mTitleView;
	private TextView mTvTitle;
	private LinearLayout mLlBack;
	private TextView mTvSubmit;
	private View mViewMargin;
	private TextView mTvRemind;
	private TextView mTvName;
	private EditText mEditName;
	private TextView mTvPhoto;
	private TextView mTvPhotoHint;
	private ImageView mIvPhoto;
	private TextView mTvHospital;
	private EditText mEditHospital;

	private TextView mTvDepartment;
	private TextView mTvDepartmentContent;
	private TextView mTvDepartment2;
	private TextView mTvPosition;
	private TextView mTvPositionContent;
	private TextView mTvPosition2;
	private TextView mTvWork;
	private TextView mTvWorkContent;
	private TextView mTvWork2;
	private TextView mTvCertificate;
	private TextView mTvCertificateHint;
	private ImageView mIvCertificate;
	private TextView mTvPhone;

	private EditText mEditPhone;
	private TextView mTvMobilePhone;
	private EditText mEditMobilePhone;
	private UserInfo userInfo;
	/**
	 * Endpoint for the certification submit, built from the API base plus the PROVE path; prove
	 * posts the form here.
	 */
	private String mProveUrl = DoctorChatApi.API + DoctorChatApi.PROVE;
	/**
	 * Which image slot a picker result belongs to: true for the photo, false for the certificate.
	 * Each picker click sets it before starting request 66, and onActivityResult and saveImage
	 * read it.
	 */
	private boolean isPhoto=true;

	/**
	 * Server ids of the uploaded photo and certificate; 0 means none yet, which validate rejects.
	 * Seeded from the UserInfo, replaced by saveImage after each successful upload, then sent by
	 * prove.
	 */
	private int imageid1;
	private int imageid2;
	/**
	 * True when the shown UserInfo has the logged-in user's id; false switches the screen to view
	 * mode in initIsMe.
	 */
	private boolean isMe=true;
	private View certificateView;
	private View phoneView;
	private View mobileView;
	/**
	 * Server urls matching imageid1 and imageid2, copied into the UserInfo after a successful
	 * submit.
	 */
	private String imageUrl1;
	private String imageUrl2;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_layout_certification, null);
		return view;
	}
	@Override
	public void initData() {

	}
	@Override
	public void initNewView() {
		// initTitleView must run first: it reads the arguments and fills userInfo, isMe and the
		// image ids that every later init method uses.
		initTitleView();
		initRemindView();
		initNameView();
		initPhotoView();
		initHospitalView();
		initDepartmentView();
		initPositionView();
		initWorkView();
		initCertificateView();
		initPhoneView();
		initMobilePhoneView();
		initSubmit();

		// The lock steps come after all rows exist because they touch fields the init methods set.
		// initIsMe runs last, so view mode also hides the certificate and phone rows even when
		// showview has already locked the rest.
		showview();
		initIsMe();//如果是查看别的医生的认证信息，界面是不可编辑的
	}

	private void initSubmit() {
		mTvSubmit = (TextView) view.findViewById(R.id.text_submit);
		mTvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits only when every required field passes; validate shows its own toast for
				// the first missing one.
				if (validate()) {
					prove();
				}
			}
		});
	}
	/**
	 * View mode for another doctor's record disables the text fields and swaps the remind text for
	 * a margin. It also hides submit, shows both images as disabled, and hides the certificate row
	 * and both phone rows outright.
	 */
	private void initIsMe() {
		if (!isMe) {
			mEditName.setFocusable(false);
			mEditName.setEnabled(false);

			mViewMargin.setVisibility(View.VISIBLE);
			mTvRemind.setVisibility(View.GONE);
			mTvSubmit.setVisibility(View.GONE);

			mEditHospital.setFocusable(false);
			mEditHospital.setEnabled(false);

			mEditPhone.setFocusable(false);
			mEditPhone.setEnabled(false);
			mEditMobilePhone.setFocusable(false);
			mEditMobilePhone.setEnabled(false);

			mTvPhotoHint.setVisibility(View.GONE);
			mIvPhoto.setVisibility(View.VISIBLE);
			mIvPhoto.setEnabled(false);

			mTvCertificateHint.setVisibility(View.GONE);
			mIvCertificate.setVisibility(View.VISIBLE);
			mIvCertificate.setEnabled(false);


			certificateView.setVisibility(View.GONE);
			phoneView.setVisibility(View.GONE);
			mobileView.setVisibility(View.GONE);
		}
	}
	private void initTitleView() {

		// A missing bundle or a missing "user" entry falls back to an empty UserInfo, so the rest
		// of the setup never sees null.
		Bundle bd = this.getArguments();
		if (bd != null)
		{
			userInfo = (UserInfo) bd.getSerializable("user");
		}
		if (userInfo == null) {
			userInfo =  new UserInfo();
		}
		// Compares the shown record's id with the logged-in user's id from MyApplication; a
		// different id makes the screen view-only.
		if (userInfo.getUserid()==MyApplication.getUserInfo().getUserid()) {
			isMe=true;
		}else{
			isMe=false;
		}

		imageid1=userInfo.getPhotoid();
		imageid2=userInfo.getCertificateid();
		imageUrl1=userInfo.getPhoto();
		imageUrl2=userInfo.getCertificate();


		mTitleView = view.findViewById(R.id.view_title);
		mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
		mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
		mLlBack.setVisibility(View.VISIBLE);
		mLlBack.setOnClickListener(this);
		// The title follows the certification state: 1, 2 and 3 each pick a string, and any other
		// value keeps whatever the layout sets.
		if (1 == userInfo.getProvestate()) {
			mTvTitle.setText(R.string.certification);
		}
		if (2 == userInfo.getProvestate()) {
			mTvTitle.setText(R.string.certifieding);
		}
		if (3 == userInfo.getProvestate()) {
			mTvTitle.setText(R.string.certified);
		}
	}
	private void initRemindView() {
		mTvRemind = (TextView) view.findViewById(R.id.view_remind).findViewById(R.id.text_title);
		mTvRemind.setText(R.string.remind_hint1);
		mViewMargin = view.findViewById(R.id.view_margin);

	}

	private void initNameView() {
		View nameView = view.findViewById(R.id.view_name);
		mTvName = (TextView) nameView.findViewById(R.id.text_title);
		mEditName = (EditText) nameView.findViewById(R.id.edit_right);
		mTvName.setText(R.string.name);
		mEditName.setText(userInfo.getName());
	}
	private void initPhotoView() {
		View photoView = view.findViewById(R.id.view_photo);
		mTvPhoto = (TextView) photoView.findViewById(R.id.text_name);
		mTvPhotoHint = (TextView) photoView.findViewById(R.id.text_right);
		mIvPhoto = (ImageView) photoView.findViewById(R.id.img_content);
		mTvPhoto.setText(R.string.photo);

		// Both the hint text and the image open the single-image picker with cropping on, under
		// request code 66. The certificate picker uses the same code, so only isPhoto tells the
		// two results apart.
		mTvPhotoHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto=true;
				// 跳转至拍照界面
				Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
				intent.putExtra("MaxSelectNum", 1);// 最大选择图片数量
				intent.putExtra("SelectMode", 2);
				intent.putExtra("ShowCamera", true);// 是否显示拍照按钮
				intent.putExtra("EnablePreview", true);
				intent.putExtra("EnableCrop", true);
				intent.putExtra("SelectNum", 0);
				startActivityForResult(intent, 66);
			}
		});
		mIvPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto=true;
				// 跳转至拍照界面
				Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
				intent.putExtra("MaxSelectNum", 1);// 最大选择图片数量
				intent.putExtra("SelectMode", 2);
				intent.putExtra("ShowCamera", true);// 是否显示拍照按钮
				intent.putExtra("EnablePreview", true);
				intent.putExtra("EnableCrop", true);
				intent.putExtra("SelectNum", 0);
				startActivityForResult(intent, 66);

			}
		});
		// Shows the stored photo url as a circle, with the default photo drawable as placeholder.
		Glide.with(context)
				.load(userInfo.getPhoto())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.photo_defaul)
				.centerCrop()
				.crossFade()
				.transform(new GlideCircleTransform(context))
				.into(mIvPhoto);
		// A nonzero photo id means an image already exists on the server, so the picture replaces
		// the upload hint; with 0 the hint stays.
		if (imageid1!=0) {
			mTvPhotoHint.setVisibility(View.GONE);
			mIvPhoto.setVisibility(View.VISIBLE);
		}
	}
	private void initHospitalView() {
		View hospitalView = view.findViewById(R.id.view_hospital);
		mTvHospital = (TextView) hospitalView.findViewById(R.id.text_title);
		mEditHospital = (EditText) hospitalView.findViewById(R.id.edit_right);
		mTvHospital.setText(R.string.hospital);
		mEditHospital.setText(userInfo.getHospital());
		// Lets a long hospital name wrap over several lines.
		mEditHospital.setSingleLine(false);
	}

	private void initDepartmentView() {
		View departmentView = view.findViewById(R.id.view_department);
		mTvDepartment = (TextView) departmentView.findViewById(R.id.text_name);
		mTvDepartment2 = (TextView) departmentView.findViewById(R.id.text_right);
		mTvDepartmentContent = (TextView) departmentView.findViewById(R.id.text_content);
		mTvDepartment.setText(R.string.department);
		// Opens the shared choice screen with the department code; its answer comes back through
		// onActivityResult.
		departmentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CommonChoiceActivity.class);
				intent.putExtra("code", Constants.DEPARTMENT_CODE);
				startActivityForResult(intent,Constants.DEPARTMENT_CODE);
			}
		});

		// A saved department replaces the prompt, and the row stays clickable only while the state
		// is 1. An empty value leaves the prompt showing and the row enabled in every state.
		if (!StringUtils.isEmpty(userInfo.getDepartmentid())) {
			mTvDepartmentContent.setText(userInfo.getDepartmentid());
			mTvDepartmentContent.setVisibility(View.VISIBLE);
			mTvDepartment2.setVisibility(View.GONE);

			if (1 == userInfo.getProvestate()) {
				departmentView.setEnabled(true);
			}else{
				departmentView.setEnabled(false);
			}
		}
	}

	private void initPositionView() {
		View positionView = view.findViewById(R.id.view_position);
		mTvPosition = (TextView) positionView.findViewById(R.id.text_name);
		mTvPosition2 = (TextView) positionView.findViewById(R.id.text_right);
		mTvPositionContent = (TextView) positionView.findViewById(R.id.text_content);
		mTvPosition.setText(R.string.position);
		positionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CommonChoiceActivity.class);
				intent.putExtra("code", Constants.POSITION_CODE);
				startActivityForResult(intent,Constants.POSITION_CODE);
			}
		});
		// Same rule as the department row: a saved position is shown, and stays changeable only in
		// state 1.
		if (!StringUtils.isEmpty(userInfo.getAppellationid())) {
			mTvPositionContent.setText(userInfo.getAppellationid());
			mTvPositionContent.setVisibility(View.VISIBLE);
			mTvPosition2.setVisibility(View.GONE);

			if (1 == userInfo.getProvestate()) {
				positionView.setEnabled(true);
			}else{
				positionView.setEnabled(false);
			}
		}
	}

	private void initWorkView() {
		View workView = view.findViewById(R.id.view_work);
		mTvWork = (TextView) workView.findViewById(R.id.text_name);
		mTvWork2 = (TextView) workView.findViewById(R.id.text_right);
		mTvWorkContent = (TextView) workView.findViewById(R.id.text_content);
		mTvWork.setText(R.string.work);
		workView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CommonChoiceActivity.class);
				intent.putExtra("code", Constants.WORK_CODE);
				startActivityForResult(intent,Constants.WORK_CODE);
			}
		});
		// Same rule again for working years.
		if (!StringUtils.isEmpty(userInfo.getWorkingtime())) {
			mTvWorkContent.setText(userInfo.getWorkingtime());
			mTvWorkContent.setVisibility(View.VISIBLE);
			mTvWork2.setVisibility(View.GONE);

			if (1 == userInfo.getProvestate()) {
				workView.setEnabled(true);
			}else{
				workView.setEnabled(false);
			}
		}
	}
	private void initCertificateView() {
		certificateView = view.findViewById(R.id.view_certificate);
		mTvCertificate = (TextView) certificateView.findViewById(R.id.text_name);
		mTvCertificateHint = (TextView) certificateView.findViewById(R.id.text_right);
		mIvCertificate = (ImageView) certificateView.findViewById(R.id.img_content);
		mTvCertificateHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto=false;
				// 跳转至拍照界面
				Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
				intent.putExtra("MaxSelectNum", 1);// 最大选择图片数量
				intent.putExtra("SelectMode", 2);
				intent.putExtra("ShowCamera", true);// 是否显示拍照按钮
				intent.putExtra("EnablePreview", true);
				// Unlike the photo picker, cropping is off for the certificate image.
				intent.putExtra("EnableCrop", false);
				intent.putExtra("SelectNum", 0);
				startActivityForResult(intent, 66);
			}
		});
		mTvCertificate.setText(R.string.certificate);
		mIvCertificate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto=false;
				// 跳转至拍照界面
				Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
				intent.putExtra("MaxSelectNum", 1);// 最大选择图片数量
				intent.putExtra("SelectMode", 2);
				intent.putExtra("ShowCamera", true);// 是否显示拍照按钮
				intent.putExtra("EnablePreview", true);
				intent.putExtra("EnableCrop", false);
				intent.putExtra("SelectNum", 0);
				startActivityForResult(intent, 66);
			}
		});
		// No placeholder or circle transform here, unlike the photo.
		Glide.with(context)
				.load(userInfo.getCertificate())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.crossFade()
				.into(mIvCertificate);
		// As with the photo, a nonzero certificate id swaps the hint for the image.
		if (imageid2!=0) {
			mTvCertificateHint.setVisibility(View.GONE);
			mIvCertificate.setVisibility(View.VISIBLE);
		}
	}
	private void initPhoneView() {
		phoneView = view.findViewById(R.id.view_phone);
		mTvPhone = (TextView) phoneView.findViewById(R.id.text_title);
		mEditPhone = (EditText) phoneView.findViewById(R.id.edit_right);
		mTvPhone.setText(R.string.departmentphone);
		mEditPhone.setText(userInfo.getDepartmentphone());
		// Digits only, at most 11 characters; validate does not require this number.
		mEditPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 11) });
	}

	private void initMobilePhoneView() {
		mobileView = view.findViewById(R.id.view_mobile_phone);
		mTvMobilePhone = (TextView) mobileView.findViewById(R.id.text_title);
		mEditMobilePhone = (EditText) mobileView.findViewById(R.id.edit_right);
		mTvMobilePhone.setText(R.string.mobilePhone);
		// Prefers the stored nophone value and falls back to the phone value when it is empty.
		if (StringUtils.isEmpty(userInfo.getNophone())) {
			mEditMobilePhone.setText(userInfo.getPhone());
		} else {
			mEditMobilePhone.setText(userInfo.getNophone());
		}
		mobileView.findViewById(R.id.divider).setVisibility(View.GONE);
		mEditMobilePhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditMobilePhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });

	}

	@Override
	public void onClick(View v) {
		// Only the back button registers the fragment itself as its listener; a tap on it closes
		// the hosting activity.
		switch (v.getId()) {
			case R.id.ll_back:
				getActivity().finish();
				break;

			default:
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//科室选择回调处理，科室信息
		if (resultCode==Constants.DEPARTMENT_CODE) {
			String content=data.getStringExtra("content");
			mTvDepartmentContent.setText(content);
			mTvDepartment2.setVisibility(View.GONE);
			mTvDepartmentContent.setVisibility(View.VISIBLE);
		}
		//职称信息选择回调
		if (resultCode==Constants.POSITION_CODE) {
			String content=data.getStringExtra("content");
			mTvPositionContent.setText(content);
			mTvPosition2.setVisibility(View.GONE);
			mTvPositionContent.setVisibility(View.VISIBLE);
		}
		//工作年限选择回调
		if (resultCode==Constants.WORK_CODE) {
			String content=data.getStringExtra("content");
			mTvWorkContent.setText(content);
			mTvWork2.setVisibility(View.GONE);
			mTvWorkContent.setVisibility(View.VISIBLE);
		}
		// Only request 66 with RESULT_OK carries picked images. The pickers ask for one image, so
		// only the first path is used.
		if (resultCode == Activity.RESULT_OK && requestCode == 66) {
			// 图片选择结果回调
			final List<String> imgUrls  = (List<String>) data.getSerializableExtra("outputList");
			// The upload runs in the background. The preview below shows the local file at once,
			// whether or not the upload later succeeds, and the slot's id changes only on success.
			saveImage(imgUrls.get(0));
			if (isPhoto) {//头像
				mTvPhotoHint.setVisibility(View.GONE);
				mIvPhoto.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load(imgUrls.get(0))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.photo_defaul)
						.centerCrop()
						.crossFade()
						.transform(new GlideCircleTransform(context))
						.into(mIvPhoto);
			}else {//证书
				mTvCertificateHint.setVisibility(View.GONE);
				mIvCertificate.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load(imgUrls.get(0))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.centerCrop()
						.crossFade()
						.into(mIvCertificate);
			}
		}
	}


	/**
	 * 认证
	 */
	private void prove() {
		// The loading view is dismissed in both the success and the error listener.
		LoadingView.show(context);
		Map<String, String> params = new HashMap<String, String>();
		// The user id comes from the logged-in account, while sex comes from the shown record. The
		// images are sent as server ids, not as files.
		params.put("userid", MyApplication.getUserInfo().getUserid() + "");
		params.put("name", mEditName.getText().toString());
		params.put("sex",userInfo.getSex()+"");
		params.put("nophone", mEditMobilePhone.getText().toString());
		params.put("departmentphone", mEditPhone.getText().toString());
		params.put("workingtime", mTvWorkContent.getText().toString());//年限
		params.put("appellationid", mTvPositionContent.getText().toString());//职称
		params.put("departmentid", mTvDepartmentContent.getText().toString());//科室
		params.put("hospital", mEditHospital.getText().toString());
		params.put("photo", imageid1+"");
		params.put("certificate", imageid2+"");

		RequestQueue q = MyApplication.getRequestQueue();
		q.add(new CommonLemonRequest(params, mProveUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					LoadingView.dismisss();
					// setData decides success from the result field; a JSONException from it is
					// only printed.
					setData(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingView.dismisss();
				// The return value of getMessage is not used here.
				VolleyErrorHelper.getMessage(error, context);
			}
		}));
	}

	public void setData(JSONObject response) throws JSONException {
		String code =  response.optString("result");
		// A result of "0" means accepted: the form values and the current image ids and urls are
		// copied into userInfo.
		if ("0".equals(code)) {
			userInfo.setName(mEditName.getText().toString());
			userInfo.setNophone(mEditMobilePhone.getText().toString());
			userInfo.setWorkingtime(mTvWorkContent.getText().toString());
			userInfo.setAppellationid(mTvPositionContent.getText().toString());
			userInfo.setDepartmentid(mTvDepartmentContent.getText().toString());
			userInfo.setDepartmentphone(mEditPhone.getText().toString());
			userInfo.setHospital(mEditHospital.getText().toString());

			userInfo.setPhotoid(imageid1);
			userInfo.setCertificateid(imageid2);
			userInfo.setPhoto(imageUrl1);
			userInfo.setCertificate(imageUrl2);
			// Setting state 2 makes isLocked return true the next time this record is shown.
			userInfo.setProvestate(2);

			// Replaces the app-wide user record and posts a ProfileEvent for any EventBus
			// subscribers.
			MyApplication.setUserInfo(userInfo);
			EventBus.getDefault().post(new ProfileEvent());
			final ActionRenzhengDialog actionRenzhengDialog = new ActionRenzhengDialog(context);
			//拿到根布局
			Rect rect = new Rect();
			context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int winHeight = context.getWindow().getDecorView().getHeight();
			// The offset from the bottom is the window height minus the bottom of the visible
			// frame. With a 1920 px window and a keyboard covering everything below 1200, it is
			// 720, which lifts the dialog above the keyboard; it is 0 when nothing covers the
			// window.
			actionRenzhengDialog.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,winHeight - rect.bottom);
			// After one second the dialog closes and the activity finishes. Volley delivers
			// responses on the main thread, so this Handler posts to the main looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					actionRenzhengDialog.dismiss();
					context.finish();
				}
			}, 1000);

		}else {
			// Any other result shows the server's error text and leaves the form as it is.
			String error = response.optString("error");
			WinToast.toast(context, error);
		}
	}

	/**
	 * Only state 1 leaves the form editable; 2, 3 and every other value return true and lock it.
	 */
	private boolean isLocked(){
		boolean result=true;
		if (1 == userInfo.getProvestate()) {
			result=false;
		}else if(2 == userInfo.getProvestate()){
			result=true;
		}else if(3 == userInfo.getProvestate()){
			result=true;
		}

		return result;
	}
	/**
	 * Locks the same inputs as initIsMe but keeps the certificate and phone rows visible. The
	 * choice rows were already disabled by their init methods whenever they held a value, since a
	 * locked state is never 1.
	 */
	private void showview() {
		if (isLocked()) {
			mEditName.setFocusable(false);
			mEditName.setEnabled(false);

			mViewMargin.setVisibility(View.VISIBLE);
			mTvRemind.setVisibility(View.GONE);
			mTvSubmit.setVisibility(View.GONE);

			mEditHospital.setFocusable(false);
			mEditHospital.setEnabled(false);

			mEditPhone.setFocusable(false);
			mEditPhone.setEnabled(false);
			mEditMobilePhone.setFocusable(false);
			mEditMobilePhone.setEnabled(false);

			mTvPhotoHint.setVisibility(View.GONE);
			mIvPhoto.setVisibility(View.VISIBLE);
			mIvPhoto.setEnabled(false);

			mTvCertificateHint.setVisibility(View.GONE);
			mIvCertificate.setVisibility(View.VISIBLE);
			mIvCertificate.setEnabled(false);

		}

	}
	/**
	 * 保存图片
	 * @param file
	 */
	private void saveImage(String file) {

		String url= DoctorChatApi.API + DoctorChatApi.SAVEIMAGE;

		// The picked path goes through ImageFactory.ratio with 720 by 1280, and the file at the
		// returned path is uploaded as the multipart "file" field.
		file = new ImageFactory(context).ratio(file, 720f, 1280f);
		File doctorheadFile=new File(file);
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("file", doctorheadFile);//文件直接上传
		// Captures the slot now, because a later picker click can flip isPhoto before this upload
		// answers; the callback then writes to the slot that was picked.
		final boolean photo=isPhoto;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject response = new JSONObject(result);
					String code = response.optString("result");
					// A result of "0" carries the new image id and url. Any other result shows the
					// error text and keeps the old id.
					if ("0".equals(code)) {
						int id = response.optInt("imageid");
						String imageurl = response.optString("imageurl");
						if (photo) {//头像
							imageid1=id;
							imageUrl1=imageurl;
						}else {//证书
							imageid2=id;
							imageUrl2=imageurl;
						}

					}else {
						String error = response.optString("error");
						WinToast.toast(context, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed transfer leaves the slot's previous id in place, so validate still
				// rejects a slot that never uploaded.
				WinToast.toast(context, "图片上传失败，请重新上传");
			}
		});
	}
	/**
	 * 校验
	 * @return
     */
	private boolean validate() {
		// Checks run in a fixed order and stop at the first empty field, each with its own toast:
		// name, working years, position, department, hospital, photo id, certificate id, mobile
		// phone. The department phone is optional.
		boolean result = false;
		String name = mEditName.getText().toString();
		if (StringUtils.isEmpty(name)) {
			WinToast.toast(getActivity(),"请填写姓名");
			return result;
		}
		String work = mTvWorkContent.getText().toString();
		if (StringUtils.isEmpty(work)) {
			WinToast.toast(getActivity(),"请选择工作年限");
			return result;
		}
		String position = mTvPositionContent.getText().toString();
		if (StringUtils.isEmpty(position)) {
			WinToast.toast(getActivity(),"请选择职称");
			return result;
		}
		String department = mTvDepartmentContent.getText().toString();
		if (StringUtils.isEmpty(department)) {
			WinToast.toast(getActivity(),"请选择所在科室");
			return result;
		}
		String hospital = mEditHospital.getText().toString();
		if (StringUtils.isEmpty(hospital)) {
			WinToast.toast(getActivity(),"请填写医院");
			return result;
		}
		// An image id of 0 means no successful upload, even when a local preview is on screen.
		if (imageid1==0) {
			WinToast.toast(getActivity(),"请上传您的真实照片");
			return result;
		}
		if (imageid2==0) {
			WinToast.toast(getActivity(),"请上传您的真实资格证");
			return result;
		}
		String phone = mEditMobilePhone.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			WinToast.toast(getActivity(),"请填写手机号码");
			return result;
		}

		result = true;
		return result ;
	}

}
