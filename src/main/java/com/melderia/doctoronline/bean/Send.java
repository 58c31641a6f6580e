/*
 * Holds one post's data for display, covering both disease-sharing and activity-sharing posts as
 * told apart by type. The constructor fills every String field with an empty string and every list
 * with a new empty ArrayList, so a fresh object returns no null from its getters until a setter
 * stores one. Setters store the given reference, and the list getters return the internal list, so
 * a change made through either side shows up in the other. The int counters and ids stay at Java's
 * default of 0, and the two boolean flags start false.
 */
package com.melderia.doctoronline.bean;

import java.util.ArrayList;

/**
 * @attention 用来显示帖子信息
 */

public class Send {
    private String content;//帖子内容
    private ArrayList<String> image;//帖子图片
    private int saidid;//帖子id
    private int praisenumber;//点赞数
    private String treatment;//医学诊治
    private String appellationid;//称号
    private int userid;//用户id
    private int commentnumber;//评论数
    private String date;//时间
    private String photo;//用户头像
    private String title;//帖子标题
    private String report;//帖子诊断报告
    private int readingnumber;//阅读量
    private String diseasehistory;//帖子病情描述
    private String hospital;//医院
    private int diseaseid;//疾病Id
    private String name;//用户姓名
    private ArrayList<String> reportimage;//诊断报告图片
    private String discuss;//医生建议
    /**
     * Only 1 and 2 are described, and they equal Constants.TYPE_DISEASE and Constants.TYPE_SOME;
     * the constructor leaves this at 0, which matches neither.
     */
    private int type;//类型 1疾病分享，2动态分享；
    /**
     * These two flags are not among the post's content fields; they start false and change only
     * through setShow and setSelect.
     */
    private boolean isShow = false;
    private boolean isSelect = false;
    /**
     * This list is created at its declaration rather than in the constructor, with the same
     * result: each new object gets its own empty list.
     */
    private ArrayList<String> smallimage = new ArrayList<>();//帖子小图
    /**
     * The numeric fields such as saidid, userid and diseaseid are not touched here, so a post that
     * was never filled reports id 0.
     */
    public Send(){
        content = "";
        image = new ArrayList<String>();
        treatment = "";
        appellationid = "";
        date = "";
        photo = "";
        title = "";
        report = "";
        diseasehistory = "";
        hospital = "";
        reportimage = new ArrayList<>();
        discuss = "";
        name = "";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the live list, so adding to it changes this post directly.
     */
    public ArrayList<String> getImage() {
        return image;
    }

    /**
     * Stores the reference as given, including null, which would undo the empty-list default set
     * by the constructor.
     */
    public void setImage(ArrayList<String> image) {
        this.image = image;
    }

    public int getSaidid() {
        return saidid;
    }

    public void setSaidid(int saidid) {
        this.saidid = saidid;
    }

    public int getPraisenumber() {
        return praisenumber;
    }

    public void setPraisenumber(int praisenumber) {
        this.praisenumber = praisenumber;
    }

    public String getTreatment() {
        return treatment;
    }

    public void setTreatment(String treatment) {
        this.treatment = treatment;
    }

    public String getAppellationid() {
        return appellationid;
    }

    public void setAppellationid(String appellationid) {
        this.appellationid = appellationid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public int getReadingnumber() {
        return readingnumber;
    }

    public void setReadingnumber(int readingnumber) {
        this.readingnumber = readingnumber;
    }

    public String getDiseasehistory() {
        return diseasehistory;
    }

    public void setDiseasehistory(String diseasehistory) {
        this.diseasehistory = diseasehistory;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getDiseaseid() {
        return diseaseid;
    }

    public void setDiseaseid(int diseaseid) {
        this.diseaseid = diseaseid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the internal list, like getImage; the report pictures are kept apart from the post
     * pictures in image.
     */
    public ArrayList<String> getReportimage() {
        return reportimage;
    }

    public void setReportimage(ArrayList<String> reportimage) {
        this.reportimage = reportimage;
    }

    public String getDiscuss() {
        return discuss;
    }

    public void setDiscuss(String discuss) {
        this.discuss = discuss;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Follows the JavaBeans boolean pattern, so the property is seen as show, not isShow, by
     * anything that maps bean property names.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public ArrayList<String> getSmallimage() {
        return smallimage;
    }

    public void setSmallimage(ArrayList<String> smallimage) {
        this.smallimage = smallimage;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. String fields are wrapped in single quotes,
        // while lists print through ArrayList's own toString, so an image list of two entries a
        // and b shows as [a, b].
        return "Send{" +
                "content='" + content + '\'' +
                ", image=" + image +
                ", saidid=" + saidid +
                ", praisenumber=" + praisenumber +
                ", treatment='" + treatment + '\'' +
                ", appellationid='" + appellationid + '\'' +
                ", userid=" + userid +
                ", commentnumber=" + commentnumber +
                ", date='" + date + '\'' +
                ", photo='" + photo + '\'' +
                ", title='" + title + '\'' +
                ", report='" + report + '\'' +
                ", readingnumber=" + readingnumber +
                ", diseasehistory='" + diseasehistory + '\'' +
                ", hospital='" + hospital + '\'' +
                ", diseaseid=" + diseaseid +
                ", name='" + name + '\'' +
                ", reportimage=" + reportimage +
                ", discuss='" + discuss + '\'' +
                ", type=" + type +
                ", isShow=" + isShow +
                ", isSelect=" + isSelect +
                ", smallimage=" + smallimage +
                '}';
    }
}
