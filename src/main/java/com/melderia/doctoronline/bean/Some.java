/*
 * Carries a shorter set of post fields than Send: the text, images, counters, author details, and
 * the post and user ids, with no type, title or medical fields. The constructor gives every String
 * an empty string and both lists a new empty list, while the five int fields stay 0. The getters
 * and setters pass references straight through, so a list set here is the same object the caller
 * holds.
 */
package com.melderia.doctoronline.bean;

import java.util.ArrayList;

public class Some {
    private String content;//帖子内容
    private int praisenumber;//点赞数
    private String name;//用户姓名
    private String appellationid;//称号
    private ArrayList<String> image;//帖子图片
    private int readingnumber;//阅读量
    private int commentnumber;//评论数
    private String date;//时间
    private String photo;//用户头像
    private String hospital;//医院
    private int saidid;//帖子id
    private int userid;//用户id
    private ArrayList<String> smallimage;//帖子小图

    /**
     * After construction no String field is null and both lists are empty; praisenumber,
     * readingnumber, commentnumber, saidid and userid are all 0.
     */
    public Some(){
        smallimage = new ArrayList<>();
        content = "";
        name = "";
        appellationid = "";
        image = new ArrayList<String>();
        date = "";
        photo = "";
        hospital = "";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPraisenumber() {
        return praisenumber;
    }

    public void setPraisenumber(int praisenumber) {
        this.praisenumber = praisenumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppellationid() {
        return appellationid;
    }

    public void setAppellationid(String appellationid) {
        this.appellationid = appellationid;
    }

    /**
     * Returns the internal list, so a caller that adds pictures changes this object.
     */
    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(ArrayList<String> image) {
        this.image = image;
    }

    public int getReadingnumber() {
        return readingnumber;
    }

    public void setReadingnumber(int readingnumber) {
        this.readingnumber = readingnumber;
    }

    public int getCommentnumber() {
        return commentnumber;
    }

    public void setCommentnumber(int commentnumber) {
        this.commentnumber = commentnumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getSaidid() {
        return saidid;
    }

    public void setSaidid(int saidid) {
        this.saidid = saidid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public ArrayList<String> getSmallimage() {
        return smallimage;
    }

    /**
     * Accepts null, after which getSmallimage returns null instead of an empty list.
     */
    public void setSmallimage(ArrayList<String> smallimage) {
        this.smallimage = smallimage;
    }

    @Override
    public String toString() {
        // Uses the same layout as Send.toString, with quoted Strings and bracketed lists, but
        // covers only the fields this class keeps.
        return "Some{" +
                "content='" + content + '\'' +
                ", praisenumber=" + praisenumber +
                ", name='" + name + '\'' +
                ", appellationid='" + appellationid + '\'' +
                ", image=" + image +
                ", readingnumber=" + readingnumber +
                ", commentnumber=" + commentnumber +
                ", date='" + date + '\'' +
                ", photo='" + photo + '\'' +
                ", hospital='" + hospital + '\'' +
                ", saidid=" + saidid +
                ", userid=" + userid +
                ", smallimage=" + smallimage +
                '}';
    }
}
