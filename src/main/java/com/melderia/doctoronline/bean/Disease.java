/*
 * Data record for one disease case: free-text sections for history, discussion, report and
 * treatment, a list of report images, name, photo and hospital strings, and counters for praise,
 * comments and reading. It has no logic; values go in through setters and come out through
 * getters, and toString prints them for logging.
 */
package com.melderia.doctoronline.bean;

import java.util.ArrayList;

public class Disease {

    /**
     * praisenumber, commentnumber and readingnumber are plain ints starting at 0, with no bound or
     * sign check in their setters.
     */
    private int praisenumber;
    /**
     * Strings start as empty text, so getters return "" rather than null until a setter stores
     * null.
     */
    private String treatment="";
    /**
     * appellationid is kept as a String although the other ids are ints; compare it with equals.
     */
    private String appellationid="";
    private int userid;
    private int commentnumber;
    private String date="";
    private String photo="";
    private String title="";
    private String report="";
    private int readingnumber;
    private String diseasehistory="";
    private String hospital="";
    /**
     * diseaseid is 0 until set, so within this class 0 cannot be told apart from an unset id.
     */
    private int diseaseid;
    private String name="";
    /**
     * reportimage and smallimage start as empty lists; their setters store the caller's list
     * itself, so later edits to it show here and a null argument is kept as null.
     */
    private ArrayList<String> reportimage = new ArrayList<>();
    private String discuss="";
    private ArrayList<String> smallimage = new ArrayList<>();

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

    /**
     * Setters never validate; a negative or duplicate id is stored as given.
     */
    public void setDiseaseid(int diseaseid) {
        this.diseaseid = diseaseid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public ArrayList<String> getSmallimage() {
        return smallimage;
    }

    public void setSmallimage(ArrayList<String> smallimage) {
        this.smallimage = smallimage;
    }

    @Override
    public String toString() {
        // Prints all 17 fields in declaration order; strings are wrapped in single quotes, ints
        // and lists are not.
        return "Disease{" +
                "praisenumber=" + praisenumber +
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
                ", smallimage=" + smallimage +
                '}';
    }
}
