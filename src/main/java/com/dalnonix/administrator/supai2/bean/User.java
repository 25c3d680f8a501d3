/*
 * A mutable holder for registration data: account fields, birth, job, SMS code, token and two
 * image lists. name, sex and smscode have setters but no getters. The list and array setters and
 * getters hand over the caller's object itself, so a change made through either reference shows on
 * both sides.
 */
package com.dalnonix.administrator.supai2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 注册时逐页填写的信息
 */
public class User implements Serializable {
    /**
     * A fixed ID keeps serialized instances readable after compatible class changes, instead of
     * failing on a recomputed ID.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String phone;
    private String password;
    private String sex;
    private String brith;
    private String job;
    private String smscode;
    private String token;
    /**
     * uploadimgpath is a List while serverImg is an array; neither is copied on set or get.
     */
    private List<String> uploadimgpath;
    private String[] serverImg;

    public void setName(String name) {
        this.name = name;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public String getBrith() {
        return brith;
    }
    public void setBrith(String brith) {
        this.brith = brith;
    }
    public String getJob() {
        return job;
    }
    public void setJob(String job) {
        this.job = job;
    }
    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public List<String> getUploadimgpath() {
        return uploadimgpath;
    }
    public void setUploadimgpath(List<String> uploadimgpath) {
        this.uploadimgpath = uploadimgpath;
    }
    public String[] getServerImg() {
        return serverImg;
    }
    public void setServerImg(String[] serverImg) {
        this.serverImg = serverImg;
    }
}
