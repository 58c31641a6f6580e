/*
 * Data record for one knowledge-base entry: title, content, introduction, speaker and hospital
 * text, video and cover strings, two image lists, a type and several int counters. Values enter
 * only through setters and leave through getters, with no checks or conversion, and toString
 * prints every field for logging.
 */
package com.melderia.doctoronline.bean;

import java.util.ArrayList;

/**
 * 知识库 表
 */
public class Knowledge {

    /**
     * knowledgeid is 0 until setKnowledgeid runs, as every int field here starts at zero.
     */
    private int knowledgeid;
    private int praisenumber;
    private String speaker="";
    /**
     * play and download are ints with no range check; a setter stores any value, including
     * negatives.
     */
    private int play;
    private String introduce="";
    private int download;
    private String date="";
    /**
     * type is a bare int; nothing in this class limits it to a set of values or links it to which
     * of video, content or image is filled.
     */
    private int type;
    private String content="";
    private String title="";
    private int readingnumber;
    private String hospital="";
    /**
     * video and cover are strings starting empty, so an unset value reads as "" rather than null.
     */
    private String video="";
    private String cover="";
    /**
     * image and smallimage start as separate empty lists and are replaced, not copied, by their
     * setters.
     */
    private ArrayList<String> image = new ArrayList<>();
    private ArrayList<String> smallimage = new ArrayList<>();

    public int getKnowledgeid() {
        return knowledgeid;
    }

    public void setKnowledgeid(int knowledgeid) {
        this.knowledgeid = knowledgeid;
    }

    public int getPraisenumber() {
        return praisenumber;
    }

    public void setPraisenumber(int praisenumber) {
        this.praisenumber = praisenumber;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReadingnumber() {
        return readingnumber;
    }

    public void setReadingnumber(int readingnumber) {
        this.readingnumber = readingnumber;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the stored list itself, so callers adding to it change this object.
     */
    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(ArrayList<String> image) {
        this.image = image;
    }

    public ArrayList<String> getSmallimage() {
        return smallimage;
    }

    public void setSmallimage(ArrayList<String> smallimage) {
        this.smallimage = smallimage;
    }

    @Override
    public String toString() {
        // Prints all 16 fields in declaration order; strings are quoted, while ints and lists are
        // not.
        return "Knowledge{" +
                "knowledgeid=" + knowledgeid +
                ", praisenumber=" + praisenumber +
                ", speaker='" + speaker + '\'' +
                ", play=" + play +
                ", introduce='" + introduce + '\'' +
                ", download=" + download +
                ", date='" + date + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", readingnumber=" + readingnumber +
                ", hospital='" + hospital + '\'' +
                ", video='" + video + '\'' +
                ", cover='" + cover + '\'' +
                ", image=" + image +
                ", smallimage=" + smallimage +
                '}';
    }
}
