/*
 * Comment data for list rows: commenter name, photo URL, text and date string. Every field starts
 * as "" and has no setter.
 */
package com.melderia.doctoronline.bean;

/**
 * 评论
 */
public class Comment {

    private String name = "";
    private String photo = "";
    private String content = "";
    private String date = "";

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
