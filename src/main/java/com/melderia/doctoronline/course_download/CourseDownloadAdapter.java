/*
 * RecyclerView adapter that lists course downloads and stays in sync through FileDownloader status
 * callbacks. Each row is built from a CoursePreviewInfo and the DownloadFileInfo attached to it.
 * Every status callback matches the download by URL, attaches the new info and redraws that row.
 * Taps either toggle selection in edit mode and notify the listener, or open a completed file in
 * PlayerActivity.
 */
package com.melderia.doctoronline.course_download;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * Rows of the course download list: name, progress, size and status. In edit mode (isShow) a tap
 * toggles the row's selection; otherwise a finished download plays in PlayerActivity.
 */
public class CourseDownloadAdapter extends RecyclerView.Adapter<CourseDownloadAdapter.ViewHolder>
        implements OnFileDownloadStatusListener {
    /**
     * Used for inflation, string formatting and starting the player.
     */
    private FragmentActivity activity;
    private List<CoursePreviewInfo> list;
    private OnItemSelectListener onItemSelectListener;

    public CourseDownloadAdapter(FragmentActivity activity, List<CoursePreviewInfo> list) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount and refresh work before any data
        // arrives.
        this.list = list != null ? list : new ArrayList<CoursePreviewInfo>();
    }

    /**
     * Keeps the caller's list reference, so later edits to it show up on the next notify.
     */
    public void update(List<CoursePreviewInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** Stops listening to FileDownloader. */
    public void release() {
        // Undoes this adapter's registration as a status listener, so FileDownloader stops calling
        // it and holds no reference, and the selection callback is dropped.
        FileDownloader.unregisterDownloadStatusListener(this);
        onItemSelectListener = null;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_course_download_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CoursePreviewInfo info = list.get(position);
        // May be null before any status callback attached download info to this entry, so every
        // use below checks it.
        final DownloadFileInfo file = info.getDownloadFileInfo();
        holder.tvName.setText(info.getName());
        holder.cbSelect.setVisibility(info.isShow ? View.VISIBLE : View.GONE);
        holder.cbSelect.setChecked(info.isSelect);

        // Example: 5 MB of 20 MB done gives 5242880*100/20971520 = 25 percent. With an unknown
        // size, total is 0 and the percent stays 0 without dividing.
        long total = file == null ? 0 : file.getFileSizeLong();
        long done = file == null ? 0 : file.getDownloadedSizeLong();
        // Multiplying before dividing in long keeps the percent exact, and the result always fits
        // in an int.
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        holder.pbProgress.setProgress(percent);
        // With a known size the row shows "done/total", e.g. "5.0M/20.0M". Otherwise it shows only
        // the downloaded amount.
        holder.tvSize.setText(total > 0 ? formatSize(done) + "/" + formatSize(total) : formatSize(done));
        // A row with no download info yet is shown as waiting.
        int status = file == null ? DownloadFileInfo.STATUS_WAITING : file.getStatus();
        switch (status) {
            case DownloadFileInfo.STATUS_DOWNLOADING:
                holder.tvStatus.setText(activity.getString(R.string.download_status_downloading, percent));
                break;
            case DownloadFileInfo.STATUS_COMPLETED:
                holder.tvStatus.setText(R.string.download_status_completed);
                break;
            case DownloadFileInfo.STATUS_FAILED:
                holder.tvStatus.setText(R.string.download_status_failed);
                break;
            // Statuses not listed above, including a missing file, fall back to the waiting text.
            default:
                holder.tvStatus.setText(R.string.download_status_waiting);
                break;
        }

        // info and file are captured at bind time. refresh rebinds the row after every status
        // change, so the listener sees the latest file.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap only flips the selection and redraws the row, whatever the
                // download state.
                if (info.isShow) {
                    info.isSelect = !info.isSelect;
                    // getAdapterPosition gives the row's current index even if items moved after
                    // this bind.
                    notifyItemChanged(holder.getAdapterPosition());
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onSelected();
                    }
                } else if (file != null && file.getStatus() == DownloadFileInfo.STATUS_COMPLETED) {
                    Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.putExtra(PlayerActivity.EXTRA_PATH, file.getFilePath());
                    // The id is added only when positive, matching PlayerActivity, which fetches
                    // details and counts plays only for ids above 0.
                    if (info.getKnowledgeid() > 0) {
                        intent.putExtra("knowledgeid", info.getKnowledgeid());
                    }
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Values under 1 MiB are shown in K and larger ones in M, with one decimal, e.g. 512000 gives
     * "500.0K" and 1572864 gives "1.5M". Locale.US keeps the decimal point a dot.
     */
    private static String formatSize(long bytes) {
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
    }

    /** Redraws the row of this download. */
    private void refresh(DownloadFileInfo downloadFileInfo) {
        // Rows are matched by download URL. Every entry with that URL receives the new info and is
        // redrawn, and unmatched callbacks change nothing.
        for (int i = 0; i < list.size(); i++) {
            if (downloadFileInfo.getUrl().equals(list.get(i).getCourseUrl())) {
                list.get(i).setDownloadFileInfo(downloadFileInfo);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * All four status callbacks do the same thing: attach the new info and redraw the matching
     * rows.
     */
    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        refresh(downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo) {
        refresh(downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        refresh(downloadFileInfo);
    }

    @Override
    public void onFileDownloadStatusFailed(DownloadFileInfo downloadFileInfo) {
        refresh(downloadFileInfo);
    }

    /**
     * Told after each selection toggle, e.g. so the screen can update a selected count.
     */
    public interface OnItemSelectListener {
        void onSelected();
    }

    /**
     * Holds the row's five views, found once when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbSelect;
        TextView tvName;
        ProgressBar pbProgress;
        TextView tvSize;
        TextView tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            pbProgress = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            tvSize = (TextView) itemView.findViewById(R.id.tv_size);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
