/*
 * Plain data holder for one activity article: title, content, date, a top image, two string lists
 * of images, praise and reading counters, and two more ints. Values enter only through setters and
 * leave through getters; nothing is computed or checked.
 */
package com.melderia.doctoronline.bean;

import java.util.ArrayList;

public class ActivityModule {
    /**
     * String and list fields start as empty values and ints as zero, so a fresh object's getters
     * return no null until a setter is given one.
     */
    private ArrayList<String> smallimage = new ArrayList<>();
    private String content = "";
    private String title = "";
    private String topimage = "";
    private int praisenumber;
    private int activityid;
    private int placedtop;
    private int readingnumber;
    private ArrayList<String> image = new ArrayList<>();
    private String date = "";

    public ArrayList<String> getSmallimage() {
        return smallimage;
    }

    public void setSmallimage(ArrayList<String> smallimage) {
        // Stores the caller's list itself, not a copy; later changes through either reference show
        // in both.
        this.smallimage = smallimage;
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

    public String getTopimage() {
        return topimage;
    }

    public void setTopimage(String topimage) {
        this.topimage = topimage;
    }

    public int getPraisenumber() {
        return praisenumber;
    }

    public void setPraisenumber(int praisenumber) {
        this.praisenumber = praisenumber;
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

    public int getReadingnumber() {
        return readingnumber;
    }

    public void setReadingnumber(int readingnumber) {
        this.readingnumber = readingnumber;
    }

    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(ArrayList<String> image) {
        // As with setSmallimage, the passed list is kept by reference.
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Prints every field, with strings quoted and lists shown through ArrayList's own
        // toString.
        return "ActivityModule{" +
                "smallimage=" + smallimage +
                ", content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", topimage='" + topimage + '\'' +
                ", praisenumber=" + praisenumber +
                ", activityid=" + activityid +
                ", placedtop=" + placedtop +
                ", readingnumber=" + readingnumber +
                ", image=" + image +
                ", date='" + date + '\'' +
                '}';
    }
}
