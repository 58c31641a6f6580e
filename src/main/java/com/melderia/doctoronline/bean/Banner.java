/*
 * Carousel banner data: an image URL plus the type, id and knowledge kind that tell a tap where to
 * go. Fields have no setters, so only reflection can fill them, and url stays "" when it is never
 * set.
 */
package com.melderia.doctoronline.bean;

/**
 * 轮播图；type 1 病例 2 有话说 3 知识 4 活动，typeid 为对应 id，knowledgetype 1 为视频
 */
public class Banner {

    private String url = "";
    private int type;
    private int typeid;
    private int knowledgetype;

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getTypeid() {
        return typeid;
    }

    public int getKnowledgetype() {
        return knowledgetype;
    }
}
