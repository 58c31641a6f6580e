/*
 * Builds a short-post form with one text field and a grid of up to three picked images, and sends
 * it to the server. initTitleView wires the back control and a send label in the title bar; the
 * label is enabled only while the text field holds text. The image grid and picker flow work as in
 * the case form, appending picked paths to imgLists. Tapping send uploads each image through
 * saveImage, collecting server ids in imgUrlsId, and sendSome runs once the last upload answers,
 * or at once when no images are picked. setData posts a SendEvent of type 1 and finishes context
 * when the server answers "0".
 */
package com.melderia.doctoronline.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.adapter.SelectGridAdapter;
import com.melderia.doctoronline.api.DoctorChatApi;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.SendEvent;
import com.melderia.doctoronline.http.CommonLemonRequest;
import com.melderia.doctoronline.http.VolleyErrorHelper;
import com.melderia.doctoronline.util.ImageFactory;
import com.melderia.doctoronline.util.StringUtils;
import com.melderia.doctoronline.view.LoadingView2;
import com.melderia.doctoronline.view.WinToast;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 发布说说
 */

public class SendSomeFragment extends BaseFragment {

    private View mTitleView;
    private TextView mTvTitle;
    private LinearLayout mLlBack;
    private TextView mTvRight;
    private EditText mEditContent;

    private GridView noScrollgridview;
    private SelectGridAdapter adapter;
    /**
     * Local paths of the chosen images, shared by the grid adapter, the upload loop in onClick and
     * the completion check in saveImage.
     */
    private List<String> imgLists;
    /**
     * Count already chosen, passed to the picker as SelectNum and refreshed from imgLists before
     * each pick and after each result.
     */
    private int selectNum = 0;
    private int maxNum = 3;
    private List<String> imgUrls  = new ArrayList<String>();
    /**
     * Server ids from upload responses, in the order the responses arrive, and cleared before each
     * send that has images.
     */
    private List<String> imgUrlsId  = new ArrayList<String>();
    private boolean isComplete = false;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_sendsome, null);
        return view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initNewView() {
        initTitleView();
        imgLists = new ArrayList<String>();
        noScrollgridview = (GridView) view.findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new SelectGridAdapter(getActivity(), imgLists, maxNum);
        noScrollgridview.setAdapter(adapter);

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the trailing slot at index imgLists.size() opens the picker; with one image
                // picked, that is position 1.
                if (position == imgLists.size()) {
                    selectNum = imgLists.size();
                    Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                    // 最大图片选择数量
                    intent.putExtra("MaxSelectNum", 3);
                    // 图片选择模式
                    intent.putExtra("SelectMode", 1);
                    // 是否显示摄像图标
                    intent.putExtra("ShowCamera", true);
                    // 是否预览
                    intent.putExtra("EnablePreview", true);
                    // 是否裁剪
                    intent.putExtra("EnableCrop", false);
                    // 传递参数
                    intent.putExtra("SelectNum", selectNum);
                    // Request code 66 is matched in onActivityResult.
                    startActivityForResult(intent, 66);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果回调
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code leaves imgLists unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            imgUrls = (ArrayList<String>) data.getSerializableExtra("outputList");
            // New paths are appended to the earlier ones, so picks of two and then one image give
            // three.
            imgLists.addAll(imgUrls);
            selectNum = imgLists.size();
            // A new adapter over the same list is set so the grid redraws with the added paths.
            adapter = new SelectGridAdapter(getActivity(), imgLists, maxNum);
            noScrollgridview.setAdapter(adapter);
        }
    }

    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.some);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        // The title bar's text_custom view acts as the send control; its clicks reach the
        // text_custom case in onClick.
        mTvRight = (TextView) mTitleView.findViewById(R.id.text_custom);
        mTvRight.setText(R.string.send);
        mTvRight.setOnClickListener(this);
        mTvRight.setVisibility(View.VISIBLE);

        mEditContent = (EditText) view.findViewById(R.id.edit_sendcontent);

        // The send label starts disabled and greyed because the text field starts empty.
        mTvRight.setEnabled(false);
        mTvRight.setTextColor(context.getResources().getColor(R.color.textcolor3));

        mEditContent.requestFocus();

        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Clearing the text disables the label again and restores
                // textcolor3, while any text enables it and switches to tab_text_color.
                if(StringUtils.isEmpty(mEditContent.getText().toString())){
                    mTvRight.setEnabled(false);
                    mTvRight.setTextColor(context.getResources().getColor(R.color.textcolor3));
                }else{
                    mTvRight.setEnabled(true);
                    mTvRight.setTextColor(context.getResources().getColor(R.color.tab_text_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().finish();
                break;
            // There is no validate step here. This case runs only when the label is enabled, and
            // the label is enabled only while the text field holds text.
            case R.id.text_custom:
                LoadingView2.show(context);
                // With no images the post is sent at once. Otherwise sendSome waits for the upload
                // callback that collects the final id.
                if (imgLists.size() == 0) {
                    sendSome();
                } else {
                    // Cleared so that ids from an earlier attempt do not count toward the size
                    // check in saveImage.
                    imgUrlsId.clear();
                    // All uploads start together, one request per path.
                    for (int i = 0; i < imgLists.size(); i++) {
                        saveImage(imgLists.get(i));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void saveImage(String path) {
        // 要上传的图片url地址
        String requestURL = DoctorChatApi.API + DoctorChatApi.SAVEIMAGE;
        ImageFactory factory = new ImageFactory(context);
        // The image is rescaled by ImageFactory.ratio within 720 by 1280, and the file at the
        // returned path is uploaded.
        String newPath = factory.ratio(path, 720f, 1280f);
        File file = new File(newPath);
        // 创建对象
        HttpUtils httpUtils = new HttpUtils();

// 创建请求实体参数
        RequestParams params = new RequestParams();
// 放置请求体数据
        params.addBodyParameter("file", file);
// 发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // 开始请求时回调此方法

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // 请求进度时回调此方法

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 请求成功时回调此方法
                String result = responseInfo.result;
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("result");
                    // A result of "0" means this image was stored. Its id, read with optInt and so
                    // 0 when absent, is kept as a string.
                    if("0".equals(code)){
                        int id = response.optInt("imageid");
                        imgUrlsId.add(""+id);
                        // The response that makes imgUrlsId as long as imgLists sends the post;
                        // with two images, the second success does it.
                        if(imgUrlsId.size() == imgLists.size()){
                            sendSome();
                        }else {
                            isComplete = false;
                        }
                    }else {
                        // A server error closes the loading view and toasts the server's message.
                        LoadingView2.dismisss();
                        String error = response.optString("error");
                        WinToast.toast(context,error);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON only closes the loading view.
                    LoadingView2.dismisss();
                    e.printStackTrace();
                }

            }

            // Any upload failure closes the loading view and shows a generic retry message.
            @Override
            public void onFailure(HttpException error, String msg) {
                // 请求失败时回调此方法
                LoadingView2.dismisss();
                WinToast.toast(context,"请求失败，请稍后重试");
            }

        });
    }

    /**
     * Sends the user id, the text and the image ids as a form map on the application's shared
     * Volley queue.
     */
    private void sendSome(){
        String mSaidUrl = DoctorChatApi.API + DoctorChatApi.SEND_SAID;
        Map<String, String> params = new HashMap<>() ;
        params.put("userid",""+ MyApplication.getUserInfo().getUserid()) ;
        params.put("content",mEditContent.getText().toString()) ;
        JSONObject jsonObject = new JSONObject();
        try {

            // Each branch writes image1 to image3, with empty strings in slots that have no id;
            // one id 5 gives image1 5 and the other two empty.
            if(1 == imgUrlsId.size()){
                jsonObject.put("image1",imgUrlsId.get(0));
                jsonObject.put("image2","");
                jsonObject.put("image3","");
            }

            if(2 == imgUrlsId.size()){
                jsonObject.put("image1",imgUrlsId.get(0));
                jsonObject.put("image2",imgUrlsId.get(1));
                jsonObject.put("image3","");
            }

            if(3 == imgUrlsId.size()){
                jsonObject.put("image1",imgUrlsId.get(0));
                jsonObject.put("image2",imgUrlsId.get(1));
                jsonObject.put("image3",imgUrlsId.get(2));
            }

            // No uploads means all three slots are written empty.
            if(imgUrlsId.size() == 0){
                jsonObject.put("image1","");
                jsonObject.put("image2","");
                jsonObject.put("image3","");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The ids go out as one JSON text under the field name image, where the case form uses
        // reportimage.
        params.put("image",jsonObject.toString()) ;
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params,
                mSaidUrl,
                new Response.Listener<JSONObject>() {
                    // The loading view is closed before the response is read, so it also closes
                    // when setData shows an error.
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LoadingView2.dismisss();
                            setData(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingView2.dismisss();
                        VolleyErrorHelper.getMessage(error, context);
                    }
                }));
    }

    /**
     * A result of "0" posts a SendEvent of type 1 on the default EventBus and finishes context.
     * Otherwise it toasts the server's error text and the form stays open for another try.
     */
    public void setData(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if("0".equals(code)){
            SendEvent sendEvent = new SendEvent();
            sendEvent.setType(1);
            EventBus.getDefault().post(sendEvent);
            context.finish();
        }else {
            String error = response.optString("error");
            WinToast.toast(context,error);
        }
    }
}
