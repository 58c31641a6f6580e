/*
 * Message entry read by the news list. readsize is the only field with a setter, so it alone can
 * change after loading, e.g. to mark an item as read. The string fields start as "", and type with
 * typeid identifies the related item.
 */
package com.melderia.doctoronline.bean;

/**
 * 消息；type 1 病例 2 有话说 3 系统，readsize 0 为未读
 */
public class News {

    private int informationid;
    private int type;
    private int typeid;
    private int readsize;
    private String content = "";
    private String name = "";
    private String date = "";
    private String photo = "";

    public int getInformationid() {
        return informationid;
    }

    public int getType() {
        return type;
    }

    public int getTypeid() {
        return typeid;
    }

    public int getReadsize() {
        return readsize;
    }

    /**
     * Setting a nonzero value makes the entry count as read under the rule in the class comment.
     */
    public void setReadsize(int readsize) {
        this.readsize = readsize;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }
}
