/*
 * Shows a doctor's profile and saves edits to the server; the profile is either the logged-in
 * user's own, which can be edited, or another user's, which is read-only. initNewView reads the
 * UserInfo passed under "user", sets isMe by comparing user ids with the app's stored user, builds
 * each row, and ends with initIsMe, which locks the rows when viewing someone else. Specialty,
 * paper and award are edited in CommonEditActivity and come back through onActivityResult. The
 * save button posts every field; on success the values are copied into MyApplication's user,
 * InfomationEvent is posted and the screen finishes. The fragment stays registered with EventBus
 * from initNewView until onDestroy, so a ProfileEvent can refresh the name and certification text.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.CommonEditActivity;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.InfomationEvent;
import com.melderia.doctoronline.bean.ProfileEvent;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.StringUtils;
import com.melderia.doctoronline.view.ActionSexDialog;
import com.melderia.doctoronline.view.WinToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料和个人设置资料
 * 包括擅长方向、论文、获奖
 */
public class MyProfileFragment extends BaseFragment {
    private View mTitleView;
    private TextView mTvTitle, mTvRight;
    private LinearLayout mLlBack;

    private View sexView;

    private TextView mTvName, mTvSex, mTvSexContent, mTvSexRight, mTvGoodAt, mTvPublish, mTvWhich, mTvCetifica, mEditCetifica;
    private EditText mEditName, mEditGoodAt, mEditPublish, mEditWhich;

    private ImageView mImgRenzheng;
    /**
     * Endpoint for updateInfomation, built once from the API base and the update path.
     */
    private String mInfomationUrl = DoctorChatApi.API + DoctorChatApi.UPDATE_INFORMATION;

    /**
     * Sex code sent on save, 1 or 2, taken from userInfo in initSexView or from the dialog choice;
     * it stays 1 when the stored value is neither, and initIsMe then uses the sex 1 pronoun.
     */
    private int sex = 1;
    /**
     * User shown on this screen; it is never null after initNewView, since a missing argument is
     * replaced by an empty UserInfo.
     */
    private UserInfo userInfo;

    /**
     * True when the shown user id matches the logged-in user; it decides whether rows can be
     * edited and whether the save button shows.
     */
    private boolean isMe = true;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_myprofile, null);
        return view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initNewView() {
        // The fragment is registered before any view is built, and onDestroy unregisters it so the
        // bus stops calling a destroyed fragment.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = (UserInfo) bundle.getSerializable("user");
        }
        if (userInfo == null)
            userInfo = new UserInfo();
        // isMe must be set before the init calls below, because initTitleView and initCetificaView
        // branch on it.
        if (userInfo.getUserid() == MyApplication.getUserInfo().getUserid())
            isMe = true;
        else
            isMe = false;

        initTitleView();
        initNameView();
        initSexView();
        initCetificaView();
        initGoodView();
        initPublishView();
        initWhichView();
        // initIsMe must run last: it reads the sex set by initSexView and overwrites texts the
        // earlier methods filled, so running it earlier would let them undo its locking and
        // placeholders.
        initIsMe();
    }

    /**
     * For another user's profile, disables every editable row and hides save, then replaces empty
     * specialty, paper and award texts with a placeholder that begins with a pronoun picked from
     * sex (the first for 1, the second otherwise); for the own profile it does nothing.
     */
    private void initIsMe() {
        if (!isMe) {
            mEditName.setEnabled(false);
            sexView.setEnabled(false);
            mEditGoodAt.setEnabled(false);
            mEditWhich.setEnabled(false);
            mEditPublish.setEnabled(false);
            mTvRight.setVisibility(View.GONE);
            String sexString;
            if (1 == sex)
                sexString = "他";
            else
                sexString = "她";

            // Replaces the certification label that initCetificaView set with the pronoun form.
            mTvCetifica.setText(sexString + "的认证信息");

            if (StringUtils.isEmpty(userInfo.getSpecialty())) {
                mEditGoodAt.setText(sexString + "还没有添加擅长资料");
            }

            if (StringUtils.isEmpty(userInfo.getPaper())) {
                mEditPublish.setText(sexString + "还没有添加发布论文资料");
            }

            if (StringUtils.isEmpty(userInfo.getAward())) {
                mEditWhich.setText(sexString + "还没有添加所获奖项资料");
            }

        }
    }

    /**
     * The back and save buttons both route to this fragment's onClick. The title is the
     * own-profile string, or the shown user's name plus a suffix, with a fixed fallback when that
     * name is empty.
     */
    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        mTvRight = (TextView) mTitleView.findViewById(R.id.text_custom);
        mTvRight.setText(R.string.save);
        mTvRight.setOnClickListener(this);
        mTvRight.setVisibility(View.VISIBLE);

        if (isMe)
            mTvTitle.setText(R.string.myprofile);
        else {
            if (StringUtils.isEmpty(userInfo.getName()))
                mTvTitle.setText("医在线用户的资料");
            else
                mTvTitle.setText(userInfo.getName() + "的资料");
        }
    }

    private void initNameView() {
        View nameView = view.findViewById(R.id.view_name);
        mTvName = (TextView) nameView.findViewById(R.id.text_title);
        mEditName = (EditText) nameView.findViewById(R.id.edit_right);
        mTvName.setText(R.string.name);
        mEditName.setText(userInfo.getName());
    }

    /**
     * The starting text and sex code come from userInfo. Any stored value other than 1 or 2 leaves
     * the content text empty and sex at its default.
     */
    private void initSexView() {
        final ActionSexDialog action = new ActionSexDialog(getActivity());
        sexView = view.findViewById(R.id.view_sex);
        mTvSex = (TextView) sexView.findViewById(R.id.text_name);
        mTvSexContent = (TextView) sexView.findViewById(R.id.text_content);
        mTvSexRight = (TextView) sexView.findViewById(R.id.text_right);

        mTvSex.setText(R.string.sex);
        mTvSexContent.setVisibility(View.VISIBLE);
        mTvSexRight.setVisibility(View.GONE);
        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible frame leaves out screen areas such as a soft keyboard, so winHeight
                // - rect.bottom is the height hidden at the bottom. For example, a 1920 px decor
                // view with a visible bottom of 1800 gives 120, which lifts the dialog above that
                // area.
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int winHeight = getActivity().getWindow().getDecorView().getHeight();
                action.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, winHeight - rect.bottom);

                // The listener is set again on each click. A pick updates both the shown text and
                // the code that save sends, and any choice other than the first option maps to 2.
                action.setSexSelectListener(new ActionSexDialog.SexSelectListener() {
                    @Override
                    public void sexSelect(String name) {
                        mTvSexContent.setText(name);
                        if (name.equals("男")) {
                            sex = 1;
                        } else {
                            sex = 2;
                        }
                    }
                });
            }
        });

        if (userInfo.getSex() == 1) {
            mTvSexContent.setText("男");
            sex = 1;
        }
        if (userInfo.getSex() == 2) {
            mTvSexContent.setText("女");
            sex = 2;
        }
    }

    /**
     * Both the row and its right-hand text open CertificationActivity with the shown user.
     * provestate 1, 2 or 3 picks the status text, and states 2 and 3 also lock the name field. For
     * other users, states 1 and 2 disable the row; any other state leaves the status text empty
     * and disabled.
     */
    private void initCetificaView() {
        View cetificaView = view.findViewById(R.id.view_certification);
        mTvCetifica = (TextView) cetificaView.findViewById(R.id.text_title);
        mEditCetifica = (TextView) cetificaView.findViewById(R.id.edit_right);
        mEditCetifica.setEnabled(false);
        mTvCetifica.setText(R.string.mycertification);
        mImgRenzheng = (ImageView) cetificaView.findViewById(R.id.img_renzheng);
        cetificaView.setOnClickListener(this);
        mEditCetifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CertificationActivity.class);
                intent.putExtra("user", userInfo);
                startActivity(intent);
            }
        });

        if (1 == userInfo.getProvestate()) {
            mEditCetifica.setText(R.string.nocertified);
            mEditCetifica.setEnabled(true);
            if (!isMe) {
                cetificaView.setEnabled(false);
                mEditCetifica.setEnabled(false);
            }
            mEditCetifica.setTextColor(context.getResources().getColor(R.color.tab_color));
        }
        if (2 == userInfo.getProvestate()) {
            mEditName.setFocusable(false);
            mEditName.setEnabled(false);
            mEditCetifica.setEnabled(true);
            mEditCetifica.setText(R.string.certifieding);
            if (!isMe) {
                cetificaView.setEnabled(false);
                mEditCetifica.setEnabled(false);
            }
            mEditCetifica.setTextColor(context.getResources().getColor(R.color.tab_color));
        }
        if (3 == userInfo.getProvestate()) {
            mEditCetifica.setEnabled(true);
            mEditName.setFocusable(false);
            mEditName.setEnabled(false);
            mEditCetifica.setText(R.string.certified);
            mImgRenzheng.setVisibility(View.VISIBLE);
            mEditCetifica.setTextColor(context.getResources().getColor(R.color.tab_color));
        }

        cetificaView.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    /**
     * Specialty, paper and award rows share one pattern: the field is not focusable, so a tap
     * opens CommonEditActivity with the row title and current text, and the edited text comes back
     * through onActivityResult under the row's code.
     */
    private void initGoodView() {
        View goodView = view.findViewById(R.id.view_goodat);
        mTvGoodAt = (TextView) goodView.findViewById(R.id.text_title);
        mEditGoodAt = (EditText) goodView.findViewById(R.id.edit_right);
        mEditGoodAt.setFocusable(false);
        mTvGoodAt.setText(R.string.goodat);
        mEditGoodAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonEditActivity.class);
                intent.putExtra("name", getString(R.string.goodat));
                intent.putExtra("content", mEditGoodAt.getText().toString());
                startActivityForResult(intent, Constants.GOOD_CODE);
            }
        });
        mEditGoodAt.setText(userInfo.getSpecialty());
    }

    /**
     * Same pattern as the specialty row, keyed by Constants.PUBLISH_CODE.
     */
    private void initPublishView() {
        View publishView = view.findViewById(R.id.view_publishedpapers);
        mTvPublish = (TextView) publishView.findViewById(R.id.text_title);
        mEditPublish = (EditText) publishView.findViewById(R.id.edit_right);
        mEditPublish.setFocusable(false);
        mTvPublish.setText(R.string.publish);
        mEditPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonEditActivity.class);
                intent.putExtra("name", getString(R.string.publish));
                intent.putExtra("content", mEditPublish.getText().toString());
                startActivityForResult(intent, Constants.PUBLISH_CODE);
            }
        });
        mEditPublish.setText(userInfo.getPaper());
    }

    /**
     * Same pattern as the specialty row, keyed by Constants.WHICH_CODE.
     */
    private void initWhichView() {
        View whichView = view.findViewById(R.id.view_which);
        mTvWhich = (TextView) whichView.findViewById(R.id.text_title);
        mEditWhich = (EditText) whichView.findViewById(R.id.edit_right);
        mEditWhich.setFocusable(false);
        mTvWhich.setText(R.string.which);
        mEditWhich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonEditActivity.class);
                intent.putExtra("name", getString(R.string.which));
                intent.putExtra("content", mEditWhich.getText().toString());
                startActivityForResult(intent, Constants.WHICH_CODE);
            }
        });
        mEditWhich.setText(userInfo.getAward());
    }

    /**
     * Shared handler for the views that registered this fragment as listener: the certification
     * row, back and save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.view_certification:
                Intent intent = new Intent(getActivity(), CertificationActivity.class);
                intent.putExtra("user", userInfo);
                startActivity(intent);
                break;

            case R.id.ll_back:
                getActivity().finish();
                break;

            case R.id.text_custom:
                updateInfomation();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code that matches none of the three leaves every field as it was.
        super.onActivityResult(requestCode, resultCode, data);
        // the edit screen reports which field was edited through the result code
        if (resultCode == Constants.GOOD_CODE) {
            String content = data.getStringExtra("content");
            mEditGoodAt.setText(content);
        }

        if (resultCode == Constants.WHICH_CODE) {
            String content = data.getStringExtra("content");
            mEditWhich.setText(content);
        }

        if (resultCode == Constants.PUBLISH_CODE) {
            String content = data.getStringExtra("content");
            mEditPublish.setText(content);
        }

    }

    /**
     * Posts the current text of every field, plus the sex code, under the logged-in user's id.
     * Only the save button reaches this method, and initIsMe hides that button for other users, so
     * the id sent matches the shown profile.
     */
    private void updateInfomation() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + MyApplication.getUserInfo().getUserid());
        params.put("specialty", mEditGoodAt.getText().toString());
        params.put("name", mEditName.getText().toString());
        params.put("paper", mEditPublish.getText().toString());
        params.put("award", mEditWhich.getText().toString());
        params.put("sex", "" + sex);
        RequestQueue queue = MyApplication.getRequestQueue();
        queue.add(new CommonLemonRequest(params, mInfomationUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A JSON error here is only logged, and the screen stays open.
                    setData(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures go to VolleyErrorHelper; nothing on screen is reset.
                VolleyErrorHelper.getMessage(error, context);
            }
        }));
    }

    /**
     * A "result" of "0" means success; any other value, including a missing one, shows the "error"
     * text in a toast. On success the current field texts are copied into the app's stored user,
     * InfomationEvent is posted for other listeners, and the host is finished.
     */
    public void setData(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if ("0".equals(code)) {
            UserInfo user = MyApplication.getUserInfo();
            user.setAward(mEditWhich.getText().toString());
            user.setSpecialty(mEditGoodAt.getText().toString());
            user.setName(mEditName.getText().toString());
            user.setSex(sex);
            user.setPaper(mEditPublish.getText().toString());
            MyApplication.setUserInfo(user);
            EventBus.getDefault().post(new InfomationEvent());
            context.finish();
        } else {
            String error = response.optString("error");
            WinToast.toast(context, error);
        }
    }


    /**
     * Reloads the shown user from the app's stored one, locks the name and shows the in-progress
     * certification text, matching what initCetificaView does for provestate 2.
     */
    @Subscribe
    public void onEventMainThread(ProfileEvent event) {
        userInfo = MyApplication.getUserInfo();
        mEditName.setText(userInfo.getName());
        mEditName.setEnabled(false);
        mEditCetifica.setText(R.string.certifieding);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
