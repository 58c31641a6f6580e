package com.melderia.doctoronline.course_download;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * One course video in the download list: its url, its name, the knowledge it belongs to and its
 * FileDownloader record. isShow/isSelect are the list's edit-mode marks.
 */
public class CoursePreviewInfo {
    public boolean isSelect;
    public boolean isShow;

    private String courseUrl;
    private String name;
    private int knowledgeid;
    private DownloadFileInfo downloadFileInfo;

    public CoursePreviewInfo(String courseUrl, String name, int knowledgeid) {
        this.courseUrl = courseUrl;
        this.name = name;
        this.knowledgeid = knowledgeid;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public String getName() {
        return name;
    }

    /** 0 when not known (a file found in the download folder) */
    public int getKnowledgeid() {
        return knowledgeid;
    }

    public DownloadFileInfo getDownloadFileInfo() {
        return downloadFileInfo;
    }

    public void setDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
        this.downloadFileInfo = downloadFileInfo;
    }
}
