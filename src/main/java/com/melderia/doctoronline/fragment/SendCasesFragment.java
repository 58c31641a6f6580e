/*
 * Builds a case-publishing form with five required text fields and a grid of up to three picked
 * images, then sends it to the server. initNewView wires the title bar, the five labelled fields,
 * the send button and the image grid. A tap on the grid's trailing slot opens
 * ImageSelectorActivity, and onActivityResult appends the returned paths to imgLists. On send,
 * validate checks every field first. The case is then either posted at once, or each image is
 * uploaded through saveImage, which collects the server ids in imgUrlsId and calls sendCases once
 * the last id arrives. setData posts a SendEvent of type 2 and finishes context when the server
 * answers "0".
 */
package com.melderia.doctoronline.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.melderia.doctoronline.view.LoadingView;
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
 *@function 发布病例
 */

public class SendCasesFragment extends BaseFragment{

    private View mTitleView;
    private TextView mTvTitle;
    private LinearLayout mLlBack;

    private TextView mTvCasesName;
    private EditText mEditCasesName;

    private TextView mTvDisease;
    private EditText mEditDisease;

    private TextView mTvReport;
    private EditText mEditReport;

    private TextView mTvTreatment;
    private EditText mEditTreatment;

    private TextView mTvDiscuss;
    private EditText mEditDiscuss;

    private TextView mTvSend;

    private GridView noScrollgridview;
    private SelectGridAdapter adapter;
    /**
     * Local paths of the images chosen so far. The grid adapter, the upload loop in onClick and
     * the completion check in saveImage all read this one list.
     */
    private List<String> imgLists;
    /**
     * Count already chosen, passed to the picker as SelectNum. It is reset to imgLists.size()
     * before each pick and again after each result.
     */
    private int selectNum = 0;
    /**
     * Limit handed to SelectGridAdapter only; the picker's MaxSelectNum extra is set separately to
     * the literal 3.
     */
    private int maxNum = 3;
    /**
     * Paths from the most recent picker result. Each result replaces this list wholesale, and its
     * contents are then appended to imgLists.
     */
    private List<String> imgUrls  = new ArrayList<String>();
    /**
     * Server image ids, added in the order upload responses arrive. It is cleared at the start of
     * each send that has images, so ids from an earlier attempt are not counted again.
     */
    private List<String> imgUrlsId  = new ArrayList<String>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so container plays no part in building the layout.
        View view = inflater.inflate(R.layout.fragment_layout_sendcases, null);
        return view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initNewView() {
        initTitleView();
        // The five field helpers share one row layout, each finding its own text_title and
        // edit_content inside a different container id.
        initCaseTitleView();
        initDiseaseView();
        initReportView();
        initTreatmentView();
        initDiscussView();
        mTvSend = (TextView) view.findViewById(R.id.text_send);
        mTvSend.setOnClickListener(this);

        // Created before the adapter is built, so the adapter and this fragment work on the same
        // list instance.
        imgLists = new ArrayList<String>();
        noScrollgridview = (GridView)view. findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new SelectGridAdapter(getActivity(), imgLists, maxNum);
        noScrollgridview.setAdapter(adapter);

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the slot just past the last image reacts, so taps on existing thumbnails do
                // nothing; with two images picked, position 2 opens the picker.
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
                    // Request code 66 is the one onActivityResult matches to pick up the chosen
                    // paths.
                    startActivityForResult(intent, 66);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果回调
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored, and imgLists keeps what it had.
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            // The unchecked cast expects outputList to hold a list of path strings.
            imgUrls = (ArrayList<String>) data.getSerializableExtra("outputList");
            // Paths are appended rather than replaced, so a pick of one image followed by a pick
            // of two leaves three paths in imgLists.
            imgLists.addAll(imgUrls) ;
            selectNum = imgLists.size();
            // A new adapter over the same list is set on the grid so the added paths are drawn.
            adapter = new SelectGridAdapter(getActivity(), imgLists, maxNum);
            noScrollgridview.setAdapter(adapter);
        }
    }

    /**
     * Makes the back control visible and routes its clicks to the ll_back case in onClick.
     */
    private void initTitleView(){
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.send_cases);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
    }

    private void initCaseTitleView(){
        View caseTitleView = view.findViewById(R.id.view_cases_title);
        mTvCasesName = (TextView) caseTitleView.findViewById(R.id.text_title);
        mTvCasesName.setText(R.string.title);
        mEditCasesName = (EditText) caseTitleView.findViewById(R.id.edit_content);
        mEditCasesName.setHint(R.string.title_hint);

    }

    private void initDiseaseView(){
        View diseaseView = view.findViewById(R.id.view_disease);
        mTvDisease = (TextView) diseaseView.findViewById(R.id.text_title);
        mTvDisease.setText(R.string.disease);
        mEditDisease = (EditText) diseaseView.findViewById(R.id.edit_content);
        mEditDisease.setHint(R.string.disease_hint);

    }

    private void initReportView(){
        View reportView = view.findViewById(R.id.view_report);
        mTvReport = (TextView) reportView.findViewById(R.id.text_title);
        mTvReport.setText(R.string.report);
        mEditReport = (EditText) reportView.findViewById(R.id.edit_content);
        mEditReport.setHint(R.string.report_hint);
        // The report row hides its divider, as does the discuss row below.
        reportView.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    private void initTreatmentView(){
        View treatmentView = view.findViewById(R.id.view_treatment);
        mTvTreatment = (TextView) treatmentView.findViewById(R.id.text_title);
        mTvTreatment.setText(R.string.treatment);
        mEditTreatment = (EditText) treatmentView.findViewById(R.id.edit_content);
        mEditTreatment.setHint(R.string.treatment_hint);
    }

    private void initDiscussView(){
        View discussView = view.findViewById(R.id.view_discuss);
        mTvDiscuss = (TextView) discussView.findViewById(R.id.text_title);
        mTvDiscuss.setText(R.string.discuss);
        mEditDiscuss = (EditText) discussView.findViewById(R.id.edit_content);
        mEditDiscuss.setHint(R.string.discuss_hint);
        discussView.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_send:
                // When a field is blank, nothing is sent and no loading view appears, because
                // validate has already shown its toast.
                if (validate()) {
                    LoadingView.show(context);
                    // With no images the case is posted directly, with empty image slots.
                    // Otherwise sendCases runs only from the upload callback that completes the
                    // set.
                    if (imgLists.size() == 0) {
                        sendCases();
                    } else {
                        // Cleared so that ids from an earlier attempt do not count toward the
                        // completion check in saveImage.
                        imgUrlsId.clear();
                        // One upload request per path is started without waiting on the others, so
                        // with three images three requests are in flight at once.
                        for (int i = 0; i < imgLists.size(); i++) {
                            saveImage(imgLists.get(i));
                        }
                    }
                }
                break;
            case R.id.ll_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void saveImage(String path){
        // 要上传的图片url地址
        String requestURL = DoctorChatApi.API + DoctorChatApi.SAVEIMAGE;
        // The picked image goes through ImageFactory.ratio with bounds of 720 by 1280, and the
        // file at the path it returns is what gets uploaded.
        ImageFactory factory = new ImageFactory(context);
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

            // Runs once per uploaded image. A result of "0" means the server stored the image and
            // returned its id.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 请求成功时回调此方法
                String result = responseInfo.result;
                try {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("result");
                    if("0".equals(code)){
                        // The id is kept as a string; if imageid is absent, optInt reads it as 0.
                        int id = response.optInt("imageid");
                        imgUrlsId.add(""+id);
                        // Only the response whose id brings imgUrlsId up to the size of imgLists
                        // triggers the post; with three images, the third success sends the case.
                        if(imgUrlsId.size() == imgLists.size()){
                            sendCases();
                        }
                    }else {
                        // On a server error the loading view closes and the server's error text is
                        // toasted. Ids already collected stay in imgUrlsId until the next send
                        // clears them.
                        LoadingView.dismisss();
                        String error = response.optString("error");
                        WinToast.toast(context,error);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON closes the loading view without showing a toast.
                    LoadingView.dismisss();
                    e.printStackTrace();
                }

            }

            // Any upload failure closes the loading view and shows a generic retry message.
            @Override
            public void onFailure(HttpException error, String msg) {
                // 请求失败时回调此方法
                LoadingView.dismisss();
                WinToast.toast(context,"请求失败，请稍后重试");
            }

        });
    }

    /**
     * Fills a form map with the current user id and the five field texts, adds the image ids as
     * one JSON string, and queues the request on the application's shared Volley queue.
     */
    private void sendCases(){
        String mCasesUrl = DoctorChatApi.API + DoctorChatApi.SEND_DISEASE;
        Map<String, String> params = new HashMap<>() ;
        params.put("userid",""+ MyApplication.getUserInfo().getUserid()) ;
        params.put("treatment",mEditTreatment.getText().toString()) ;
        params.put("title",mEditCasesName.getText().toString()) ;
        params.put("report",mEditReport.getText().toString()) ;
        params.put("diseasehistory",mEditDisease.getText().toString()) ;
        params.put("discuss",mEditDiscuss.getText().toString()) ;
        JSONObject jsonObject = new JSONObject();
        try {
            // For zero to three ids, the branches write all three keys, with empty strings in
            // slots that have no id. For example, ids 7 and 9 give image1 7, image2 9 and image3
            // empty.
            if(imgLists.size() == 0){
                jsonObject.put("image1","");
                jsonObject.put("image2","");
                jsonObject.put("image3","");
            }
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

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The image ids travel as a single form field holding the JSON text.
        params.put("reportimage",jsonObject.toString()) ;
        RequestQueue q = MyApplication.getRequestQueue();
        q.add(new CommonLemonRequest(params,
                mCasesUrl,
                new Response.Listener<JSONObject>() {
                    // Both the success and error paths close the loading view before handling the
                    // outcome.
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LoadingView.dismisss();
                            setData(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingView.dismisss();
                        VolleyErrorHelper.getMessage(error, context);
                    }
                }));
    }

    /**
     * A result of "0" posts a SendEvent of type 2 on the default EventBus and then finishes
     * context; the post form uses type 1. Any other result toasts the server's error text and
     * leaves the form open.
     */
    public void setData(JSONObject response) throws JSONException {
        String code = response.optString("result");
        if("0".equals(code)){
            SendEvent sendEvent = new SendEvent();
            sendEvent.setType(2);
            EventBus.getDefault().post(sendEvent);
            context.finish();
        }else {
            String error = response.optString("error");
            WinToast.toast(context,error);
        }
    }

    /**
     * Checks the fields in screen order: title, history, report, treatment, then discussion. It
     * stops at the first blank one with a toast naming it, so one tap shows at most one message.
     */
    private  boolean validate(){
        String title = mEditCasesName.getText().toString();
        if(StringUtils.isEmpty(title)){
            WinToast.toast(getActivity(),"请填写标题");
            return false;
        }

        String disease = mEditDisease.getText().toString();
        if(StringUtils.isEmpty(disease)){
            WinToast.toast(getActivity(),"请填写主诉病史");
            return false;
        }

        String report = mEditReport.getText().toString();
        if(StringUtils.isEmpty(report)){
            WinToast.toast(getActivity(),"请填写检查报告");
            return false;
        }

        String treatment = mEditTreatment.getText().toString();
        if(StringUtils.isEmpty(treatment)){
            WinToast.toast(getActivity(),"请填写诊断治疗");
            return false;
        }

        String discuss = mEditDiscuss.getText().toString();
        if(StringUtils.isEmpty(discuss)){
            WinToast.toast(getActivity(),"请填写随访讨论");
            return false;
        }
        return true ;
    }
}
