package com.melderia.doctoronline.course_download;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * Builds the course download list from FileDownloader's known downloads; names and knowledge ids
 * come from the courses added in this run, other files show their file name.
 */
public class GetCourseDownloads {
    // courses handed to addCourse, by url
    private static final Map<String, CoursePreviewInfo> sCourses = new HashMap<>();

    /** Remembers a course's name and knowledge id before its download starts. */
    public static void addCourse(CoursePreviewInfo coursePreviewInfo) {
        sCourses.put(coursePreviewInfo.getCourseUrl(), coursePreviewInfo);
    }

    /** The listener is called on the main thread. */
    public void getCourseDownloads(Context context, final OnGetCourseDownloadsListener listener) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<CoursePreviewInfo> coursePreviewInfos = new ArrayList<>();
                for (DownloadFileInfo downloadFileInfo : FileDownloader.getDownloadFiles()) {
                    CoursePreviewInfo course = sCourses.get(downloadFileInfo.getUrl());
                    CoursePreviewInfo info = course != null
                            ? new CoursePreviewInfo(course.getCourseUrl(), course.getName(), course.getKnowledgeid())
                            : new CoursePreviewInfo(downloadFileInfo.getUrl(), downloadFileInfo.getFileName(), 0);
                    info.setDownloadFileInfo(downloadFileInfo);
                    coursePreviewInfos.add(info);
                }
                listener.onGetCourseDownloadsSucceed(coursePreviewInfos);
            }
        });
    }

    public interface OnGetCourseDownloadsListener {
        void onGetCourseDownloadsSucceed(List<CoursePreviewInfo> coursePreviewInfos);

        void onGetCourseDownloadsFailed();
    }
}
