/*
 * Reply data linking a reply to its case or post through type and typeid, with display fields that
 * start as "" and have no setters.
 */
package com.melderia.doctoronline.bean;

/**
 * 回复；type 1 病例 2 有话说，typeid 为对应 id
 */
public class Reply {

    private int type;
    private int typeid;
    private String title = "";
    private String date = "";
    private String content = "";
    private String name = "";
    private String photo = "";

    public int getType() {
        return type;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
