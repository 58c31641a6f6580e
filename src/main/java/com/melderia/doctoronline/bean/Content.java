/*
 * Holds one search keyword, "" until filled by reflection.
 */
package com.melderia.doctoronline.bean;

/**
 * 搜索关键词
 */
public class Content {

    private String content = "";

    public String getContent() {
        return content;
    }
}
