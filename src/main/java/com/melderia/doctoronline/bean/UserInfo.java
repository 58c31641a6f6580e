/*
 * Stores one user's profile, from contact handles and hospital details to certification data and
 * picture ids. It implements Serializable, and every field is a String or an int, so Java
 * serialization can write out an instance as a whole. The constructor sets each String to an empty
 * string, provestate to 1 and both picture ids to 0, and leaves sex at the default 0. Each field
 * has a plain getter and setter with no checks, and toString prints all of them.
 */
package com.melderia.doctoronline.bean;

import java.io.Serializable;

/**
 * @attention 存储用户资料
 */

public class UserInfo implements Serializable{
    private String phone;//电话号码
    private int sex;//性别
    private String departmentid;//科室Id
    private String workingtime;//工作时间
    private String paper;//论文
    private int userid;//用户Id
    private String appellationid;//职称
    private String award;//奖励
    private String date;//日期
    private String wx;//微信号
    private String certificate;//认证证书
    private String departmentphone;//科室电话
    private String name;//姓名
    /**
     * Unlike the other ints, this starts at 1 rather than 0, because the constructor sets it.
     */
    private int provestate;//认证状态
    private String wb;//微博号
    private String specialty;//擅长
    private String qq;//qq号
    private String hospital;//医院
    /**
     * It pairs with the key Constants.NOPHONE, whose text equals this field's name, in the same
     * way that Constants.PHONE pairs with phone.
     */
    private String nophone;
    private String photo;//头像
    /**
     * The picture ids are ints, kept beside the String fields photo and certificate; both members
     * of each pair can be set on their own.
     */
    private int photoid;//头像图片Id
    private int certificateid;//证书图片Id

    public UserInfo(){
        phone = "";
        departmentid = "";
        workingtime = "";
        paper = "";
        appellationid = "";
        award = "";
        date = "";
        wx = "";
        certificate = "";
        departmentphone = "";
        name = "";
        // This is the only numeric field given a non-zero start value; sex is not set here, so it
        // stays 0.
        provestate = 1;
        wb = "";
        specialty = "";
        qq = "";
        hospital = "";
        nophone = "";
        photo = "";
        // Setting these to 0 matches the int default, so removing these two lines would not change
        // the starting state.
        photoid = 0;
        certificateid = 0;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public String getWorkingtime() {
        return workingtime;
    }

    public void setWorkingtime(String workingtime) {
        this.workingtime = workingtime;
    }

    public String getPaper() {
        return paper;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getAppellationid() {
        return appellationid;
    }

    public void setAppellationid(String appellationid) {
        this.appellationid = appellationid;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getDepartmentphone() {
        return departmentphone;
    }

    public void setDepartmentphone(String departmentphone) {
        this.departmentphone = departmentphone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProvestate() {
        return provestate;
    }

    /**
     * Accepts any int without a range check, so the value is only as valid as what the caller
     * passes.
     */
    public void setProvestate(int provestate) {
        this.provestate = provestate;
    }

    public String getWb() {
        return wb;
    }

    public void setWb(String wb) {
        this.wb = wb;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getNophone() {
        return nophone;
    }

    public void setNophone(String nophone) {
        this.nophone = nophone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPhotoid() {
        return photoid;
    }

    public void setPhotoid(int photoid) {
        this.photoid = photoid;
    }

    public int getCertificateid() {
        return certificateid;
    }

    public void setCertificateid(int certificateid) {
        this.certificateid = certificateid;
    }

    @Override
    public String toString() {
        // Prints every field verbatim, including phone, wx, qq and wb, so any output of this
        // string carries the full contact details.
        return "UserInfo{" +
                "phone='" + phone + '\'' +
                ", sex=" + sex +
                ", departmentid='" + departmentid + '\'' +
                ", workingtime='" + workingtime + '\'' +
                ", paper='" + paper + '\'' +
                ", userid=" + userid +
                ", appellationid='" + appellationid + '\'' +
                ", award='" + award + '\'' +
                ", date='" + date + '\'' +
                ", wx='" + wx + '\'' +
                ", certificate='" + certificate + '\'' +
                ", departmentphone='" + departmentphone + '\'' +
                ", name='" + name + '\'' +
                ", provestate=" + provestate +
                ", wb='" + wb + '\'' +
                ", specialty='" + specialty + '\'' +
                ", qq='" + qq + '\'' +
                ", hospital='" + hospital + '\'' +
                ", nophone='" + nophone + '\'' +
                ", photo='" + photo + '\'' +
                ", photoid=" + photoid +
                ", certificateid=" + certificateid +
                '}';
    }
}
