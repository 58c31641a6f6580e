/*
 * Single holder for one collection entry of any kind: it carries every field of Disease,
 * ActivityModule and Knowledge, plus saidid, a user id, a collection type, its own collectionid
 * and two boolean flags. A given entry may fill only some of them; the rest keep their defaults of
 * empty string, empty list, 0 or false. Data moves in and out only through getters and setters,
 * which neither check nor convert values.
 */
package com.melderia.doctoronline.bean;

import java.util.ArrayList;

public class Collection {

    /**
     * collectionid : 收藏表自增id
     *
     */
    //病例
    // 疾病的治疗历程
    private String treatment = "";
    // 疾病的分析历程
    private String report = "";
    //疾病史
    private String diseasehistory = "";
    //病历ID
    private int diseaseid;
    //报告单的图片
    private ArrayList<String> reportimage = new ArrayList<>();
    //疾病描述
    private String discuss = "";

    //活动文章
    private ArrayList<String> smallimage = new ArrayList<>();
    /**
     * topimage, activityid and placedtop share their names with ActivityModule's fields, so an
     * activity item can be copied over field by field.
     */
    private String topimage = "";
    private int activityid;
    private int placedtop;

    //知识
    //讲者
    private String speaker ="";
    /**
     * play, download and type are ints defaulting to zero, so an unset value reads as 0 and cannot
     * be told apart from a real zero.
     */
    private int play;
    private String introduce="";
    private int download;
    private int type;

    /**
     * Fields used by several item kinds sit here together; for instance title and date exist in
     * Disease, ActivityModule and Knowledge alike.
     */
    private String title = "";
    /**
     * video, like cover below, comes from the Knowledge side; empty text means unset, since no
     * field starts as null.
     */
    private String video="" ;
    private String content="";
    private int praisenumber;
    private String name="";
    /**
     * knowledgeid, diseaseid, activityid, saidid and collectionid are separate ints, so an entry
     * made for one kind leaves the other ids at 0.
     */
    private int knowledgeid;
    /**
     * appellationid is a String here as in Disease, unlike the int ids beside it, so it must be
     * compared with equals, not ==.
     */
    private String appellationid ="";
    /**
     * image is separate from smallimage and reportimage; each list starts empty and is replaced
     * wholesale by its setter.
     */
    private ArrayList<String> image = new ArrayList<>();
    private int readingnumber;
    private int commentnumber;
    private String date="";
    private String photo="";
    private String hospital="";

    //我说
    private int saidid;

    /**
     * userid and collectiontype are plain ints with no range check; nothing in this class ties
     * collectiontype to which group of fields is filled.
     */
    private int userid;
    private int collectiontype;

    /**
     * cover shares its name with Knowledge's field and, like every String here, starts empty
     * rather than null.
     */
    private String cover = "";

    /**
     * isShow and isSelect have no counterpart in Disease, ActivityModule or Knowledge; both start
     * false and change only through setShow and setSelect.
     */
    private boolean isShow = false;
    private boolean isSelect = false;


    private int collectionid;


    public String getTreatment() {
        return treatment;
    }

    public void setTreatment(String treatment) {
        this.treatment = treatment;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getDiseasehistory() {
        return diseasehistory;
    }

    public void setDiseasehistory(String diseasehistory) {
        this.diseasehistory = diseasehistory;
    }

    public int getDiseaseid() {
        return diseaseid;
    }

    public void setDiseaseid(int diseaseid) {
        this.diseaseid = diseaseid;
    }

    /**
     * Returns the live list; adding to it changes this object's state directly.
     */
    public ArrayList<String> getReportimage() {
        return reportimage;
    }

    public void setReportimage(ArrayList<String> reportimage) {
        // The list is kept by reference, not copied, as in every list setter here.
        this.reportimage = reportimage;
    }

    public String getDiscuss() {
        return discuss;
    }

    public void setDiscuss(String discuss) {
        this.discuss = discuss;
    }

    public ArrayList<String> getSmallimage() {
        return smallimage;
    }

    public void setSmallimage(ArrayList<String> smallimage) {
        this.smallimage = smallimage;
    }

    public String getTopimage() {
        return topimage;
    }

    public void setTopimage(String topimage) {
        this.topimage = topimage;
    }

    public int getActivityid() {
        return activityid;
    }

    public void setActivityid(int activityid) {
        this.activityid = activityid;
    }

    public int getPlacedtop() {
        return placedtop;
    }

    public void setPlacedtop(int placedtop) {
        this.placedtop = placedtop;
    }

    public int getKnowledgeid() {
        return knowledgeid;
    }

    public void setKnowledgeid(int knowledgeid) {
        this.knowledgeid = knowledgeid;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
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

    public int getCollectiontype() {
        return collectiontype;
    }

    public void setCollectiontype(int collectiontype) {
        this.collectiontype = collectiontype;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Accessors follow the JavaBeans boolean style, so bean-based tools see the property as show
     * rather than isShow.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Same naming applies: the bean property is select.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getCollectionid() {
        return collectionid;
    }

    public void setCollectionid(int collectionid) {
        this.collectionid = collectionid;
    }

    @Override
    public String toString() {
        // Prints all 35 fields in declaration order except knowledgeid, which is moved ahead of
        // speaker; strings are quoted, while numbers, flags and lists are not.
        return "Collection{" +
                "treatment='" + treatment + '\'' +
                ", report='" + report + '\'' +
                ", diseasehistory='" + diseasehistory + '\'' +
                ", diseaseid=" + diseaseid +
                ", reportimage=" + reportimage +
                ", discuss='" + discuss + '\'' +
                ", smallimage=" + smallimage +
                ", topimage='" + topimage + '\'' +
                ", activityid=" + activityid +
                ", placedtop=" + placedtop +
                ", knowledgeid=" + knowledgeid +
                ", speaker='" + speaker + '\'' +
                ", play=" + play +
                ", introduce='" + introduce + '\'' +
                ", download=" + download +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", video='" + video + '\'' +
                ", content='" + content + '\'' +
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
                ", collectiontype=" + collectiontype +
                ", cover='" + cover + '\'' +
                ", isShow=" + isShow +
                ", isSelect=" + isSelect +
                ", collectionid=" + collectionid +
                '}';
    }
}
