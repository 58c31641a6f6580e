/*
 * Shows the downloaded courses in a list with an edit mode for selecting several items and
 * deleting them. initNewView builds the title bar, the empty view, the adapter and the selection
 * bar, loads the list through GetCourseDownloads, and registers the adapter and the fragment with
 * FileDownloader; onDestroy undoes the registrations. Edit and selection state live in isShow,
 * isAll and each item's isShow/isSelect flags, and every change to them is followed by an adapter
 * update. Creation and deletion callbacks reload the list, while delete() gathers the selected
 * urls, asks for confirmation and leaves edit mode once the batch finishes.
 */
package com.melderia.doctoronline.course_download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.util.CollectionUtil;

public class CourseDownloadFragment extends BaseFragment implements OnDownloadFileChangeListener {
    private View mTitleView;
    private TextView mTvTitle;
    private TextView mTvRight;

    private View emptyView;
    private RecyclerView mRvCourseDownload;

    private CourseDownloadAdapter mCourseDownloadAdapter;
    /**
     * The list the adapter shows; it is replaced on each reload, and the adapter is handed the
     * same instance, so flag changes made here show up on the next update().
     */
    private List<CoursePreviewInfo> coursePreviewInfoList = new ArrayList<>();
    private LinearLayout llSelect;//选择部分
    /**
     * Also copied onto every item of a reloaded list, so items keep their checkbox state after a
     * refresh.
     */
    private boolean isShow = false;//判断是否是多选状态

    private LinearLayout mLlBack;
    private TextView mTvSure;
    private TextView mTvDelete;
    /**
     * Decides whether tapping tv_sure selects every item or clears the selection.
     */
    private boolean isAll = false;//判断是否全选


    public static CourseDownloadFragment newInstance() {
        CourseDownloadFragment frag = new CourseDownloadFragment();
        return frag;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        //已有视图时直接复用
        View rootView = getView();
        // getView() is null until the view has been created once, so a new layout is inflated only
        // the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_layout_course_download, null);
        }
        return rootView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        //初始化标题
        initTitleView();

        //初始化RecyclerView，及相关数据
        mRvCourseDownload = (RecyclerView) view.findViewById(R.id.rvCourseDownload);

        emptyView = view.findViewById(R.id.view_nodata);
        // Hidden until a load returns an empty list.
        emptyView.setVisibility(View.GONE);
        TextView tvTitle = (TextView) emptyView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) emptyView.findViewById(R.id.tv_content);

        tvTitle.setText("暂无下载");
        tvContent.setText("您可以去知识里下载您喜欢的视频");
        //设置整体布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        mRvCourseDownload.setLayoutManager(layoutManager);

        // If initNewView runs again, the earlier adapter is released before it is replaced.
        if (mCourseDownloadAdapter != null) {
            mCourseDownloadAdapter.release();
        }
        // 课程下载列表适配器
        mCourseDownloadAdapter = new CourseDownloadAdapter(getActivity(), null);
        mRvCourseDownload.setAdapter(mCourseDownloadAdapter);
        // With no item animator, the frequent update() calls redraw rows without change
        // animations.
        mRvCourseDownload.setItemAnimator(null);

        //初始化多选部分
        llSelect = (LinearLayout) view.findViewById(R.id.ll_select);
        mTvSure = (TextView) view.findViewById(R.id.tv_sure);
        mTvDelete = (TextView) view.findViewById(R.id.tv_delete);
        // Both buttons, like the title bar views, send their clicks to onClick below, which tells
        // them apart by view id.
        mTvSure.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);

        //刚进入时删除按钮为不可点击状态
        mTvDelete.setEnabled(false);
        mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));

        // Called after a row's selection changes; counts the selected items and sets the delete
        // button, the select-all label and isAll from that count. For example, with 3 items and 2
        // selected, the third branch runs: delete is enabled, the label reads "全选" and isAll is
        // false.
        mCourseDownloadAdapter.setOnItemSelectListener(new CourseDownloadAdapter.OnItemSelectListener() {
            @Override
            public void onSelected() {
                // The empty JSONObjects only serve as a count of selected items.
                List<JSONObject> objects = new ArrayList<>();
                for (int i = 0; i < coursePreviewInfoList.size(); i++) {
                    if (coursePreviewInfoList.get(i).isSelect) {
                        JSONObject object = new JSONObject();
                        objects.add(object);
                    }
                }
                if (objects.size() == 0) {//不选择，删除功能不可点击
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isAll = false;
                }
                if (objects.size() == coursePreviewInfoList.size()) {
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("取消全选");
                    isAll = true;
                }
                if (objects.size() > 0 && objects.size() < coursePreviewInfoList.size()) {
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("全选");
                    isAll = false;
                }
            }
        });

        //获取数据
        initCourseDownloadData(true);

        //注册接口
        FileDownloader.registerDownloadStatusListener(mCourseDownloadAdapter);
        FileDownloader.registerDownloadFileChangeListener(this);
    }

    /**
     * 获取下载课程列表
     */
    private void initCourseDownloadData(boolean showLoading) {
        GetCourseDownloads getCourseDownloads = new GetCourseDownloads();
        getCourseDownloads.getCourseDownloads(getActivity(), new GetCourseDownloads.OnGetCourseDownloadsListener() {

            @Override
            public void onGetCourseDownloadsSucceed(List<CoursePreviewInfo> coursePreviewInfos) {
                // The reloaded list replaces the old one; the edit mode and the selection (by url)
                // carry over to its items, and a new item comes in unselected.
                for (CoursePreviewInfo info : coursePreviewInfos) {
                    info.isShow = isShow;
                    for (CoursePreviewInfo old : coursePreviewInfoList) {
                        // Any selected old item with the same url marks the new one as selected.
                        // For example, if the old list had url A selected and the reload returns A
                        // and B, A comes back selected and B unselected; a null url never matches.
                        info.isSelect |= old.isSelect && info.getCourseUrl() != null && info.getCourseUrl().equals(old.getCourseUrl());
                    }
                }
                // New items arrive unselected, so a full selection no longer holds: with 3 items
                // all selected and 4 reloaded, the label returns to "全选".
                if (isAll && coursePreviewInfos.size() > coursePreviewInfoList.size()) {
                    mTvSure.setText("全选");
                    isAll = false;
                }
                coursePreviewInfoList = coursePreviewInfos;
                mCourseDownloadAdapter.update(coursePreviewInfoList);
                // An empty list hides the edit button and shows the empty view instead.
                if (coursePreviewInfoList.size() == 0) {
                    mTvRight.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    mTvRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGetCourseDownloadsFailed() {
                // A failed load only shows a toast; the current list and flags stay as they were.
                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.common__get_data_failed));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two listeners registered in initNewView are removed before the adapter is released.
        FileDownloader.unregisterDownloadStatusListener(mCourseDownloadAdapter);
        FileDownloader.unregisterDownloadFileChangeListener(this);
        if (mCourseDownloadAdapter != null) {
            mCourseDownloadAdapter.release();
        }
    }

    private void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    /**
     * 下载文件创建回调，刷新列表
     *
     * @param downloadFileInfo 下载文件信息
     */
    @Override
    public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {
        Log.e("wlf", "onDownloadFileCreated---" + downloadFileInfo.getUrl() + ",thread:" + Thread.currentThread());
        // A newly created download reloads the whole list so it appears, with the existing
        // selection carried over.
        initCourseDownloadData(false);
    }

    /**
     * 下载文件更新回调
     *
     * @param downloadFileInfo 下载文件信息
     * @param type             更新类型
     */
    @Override
    public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {

    }

    /**
     * 下载文件删除回调
     *
     * @param downloadFileInfo 下载文件信息
     */
    @Override
    public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {
        // A deleted file reloads the list so it drops out of the view.
        initCourseDownloadData(true);
    }

    /**
     * Binds the title bar; initNewView calls it first because the load callbacks and onClick use
     * mTvRight.
     */
    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.mydownload);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        mTvRight = (TextView) mTitleView.findViewById(R.id.text_custom);
        mTvRight.setText(R.string.edit);
        mTvRight.setOnClickListener(this);
        mTvRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles the select-all toggle, delete, back and edit/cancel buttons; every branch that
        // changes item flags ends with an adapter update.
        switch (v.getId()) {
            case R.id.tv_sure:
                // Toggles between selecting and clearing every item; both paths also force isShow
                // on each item so the checkboxes stay visible.
                if (isAll) {
                    for (int i = 0; i < coursePreviewInfoList.size(); i++) {
                        coursePreviewInfoList.get(i).isShow = true;
                        coursePreviewInfoList.get(i).isSelect = false;
                    }
                    mTvDelete.setEnabled(false);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                    mTvSure.setText("全选");
                    isAll = false;
                } else {
                    for (int i = 0; i < coursePreviewInfoList.size(); i++) {
                        coursePreviewInfoList.get(i).isShow = true;
                        coursePreviewInfoList.get(i).isSelect = true;
                    }
                    mTvDelete.setEnabled(true);
                    mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor4));
                    mTvSure.setText("取消全选");
                    isAll = true;
                }
                mCourseDownloadAdapter.update(coursePreviewInfoList);
                break;
            case R.id.tv_delete:
                //删除
                delete();
                break;
            case R.id.ll_back:
                getActivity().finish();
                break;
            case R.id.text_custom:
                // Leaving and entering edit mode both clear every item's selection; only the
                // checkbox visibility, the button label and the selection bar differ.
                if (isShow) {//点击取消
                    for (int i = 0; i < coursePreviewInfoList.size(); i++) {
                        coursePreviewInfoList.get(i).isShow = false;
                        coursePreviewInfoList.get(i).isSelect = false;
                    }
                    mTvRight.setText("编辑");
                    isShow = false;
                    llSelect.setVisibility(View.GONE);
                } else {//点击编辑
                    for (int i = 0; i < coursePreviewInfoList.size(); i++) {
                        coursePreviewInfoList.get(i).isShow = true;
                        coursePreviewInfoList.get(i).isSelect = false;
                    }
                    mTvRight.setText("取消");
                    isShow = true;
                    llSelect.setVisibility(View.VISIBLE);
                }
                mCourseDownloadAdapter.update(coursePreviewInfoList);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the batch of urls to delete: for each selected item, the download file's url when it
     * has download info, otherwise its course url, skipping items with neither.
     */
    public void delete() {
        final List<String> needDeleteUrls = new ArrayList<>();
        for (int i = 0; i < coursePreviewInfoList.size(); i++) {
            if (coursePreviewInfoList.get(i) != null && coursePreviewInfoList.get(i).isSelect) {
                if (coursePreviewInfoList.get(i).getDownloadFileInfo() == null) {
                    if (coursePreviewInfoList.get(i).getCourseUrl() != null) {
                        needDeleteUrls.add(coursePreviewInfoList.get(i).getCourseUrl());
                    }
                } else {
                    needDeleteUrls.add(coursePreviewInfoList.get(i).getDownloadFileInfo().getUrl());
                }
            }
        }
        // Nothing to delete shows a failure toast and no dialog.
        if (CollectionUtil.isEmpty(needDeleteUrls)) {
            showToast(getString(R.string.advanced_use__delete_failed));
            return;
        }
        // 警告用户
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String note = getString(R.string.course_center__course_cache_delete_confirm);
        // Fills the number of urls into the confirmation text, e.g. 2 when two items are selected.
        note = String.format(note, needDeleteUrls.size());
        builder.setTitle(note);
        builder.setNegativeButton(getString(R.string.custom_model__dialog_btn_cancel), null);
        builder.setPositiveButton(getString(R.string.custom_model__dialog_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The deletion only starts when the user confirms; cancelling leaves the selection
                // untouched.
                FileDownloader.delete(needDeleteUrls, true, new OnDeleteDownloadFilesListener() {

                    @Override
                    public void onDeletingDownloadFiles(List<DownloadFileInfo> downloadFilesNeedDelete,
                                                        List<DownloadFileInfo> downloadFilesDeleted, List<DownloadFileInfo> downloadFilesSkip,
                                                        DownloadFileInfo downloadFileDeleting) {
                        Log.e("wlf", "批量删除中，downloadFilesNeedDelete：" + downloadFilesNeedDelete.size() + ",downloadFilesDeleted:" + downloadFilesDeleted.size());
                    }

                    @Override
                    public void onDeleteDownloadFilesPrepared(List<DownloadFileInfo> downloadFilesNeedDelete) {
                        Log.e("wlf", "开始批量删除，downloadFilesNeedDelete：" + downloadFilesNeedDelete.size());
                    }

                    @Override
                    public void onDeleteDownloadFilesCompleted(List<DownloadFileInfo> downloadFilesNeedDelete,
                                                               List<DownloadFileInfo> downloadFilesDeleted) {
                        Log.e("wlf", "批量删除完成，downloadFilesNeedDelete：" + downloadFilesNeedDelete.size() + ",downloadFilesDeleted:"
                                + downloadFilesDeleted.size());
                        // After the batch finishes, shows how many files were actually deleted,
                        // then leaves edit mode: labels, flags, the delete button and the
                        // selection bar all return to their non-edit state.
                        showToast(getString(R.string.advanced_use__delete_finish) + downloadFilesDeleted.size());
                        mTvRight.setText("编辑");
                        mTvDelete.setEnabled(false);
                        mTvDelete.setTextColor(context.getResources().getColor(R.color.textcolor6));
                        mTvSure.setText("全选");
                        isShow = false;
                        isAll = false;
                        llSelect.setVisibility(View.GONE);
                    }
                });
                // The dialog closes as soon as the deletion starts; progress and completion are
                // reported through the listener above.
                dialog.dismiss();
            }
        });
        builder.show();
    }


}
