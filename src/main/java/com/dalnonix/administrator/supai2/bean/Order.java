/*
 * Serializable data holder for one order record, made of public String fields with matching getter
 * and setter pairs and no logic beyond storing values. Every field except post_tel starts out
 * holding its own name as text, so a field that was never set reads back as that name, not as null
 * or an empty string. Being Serializable lets the fragments below fill one Order per JSON array
 * item and pass it whole as the "order" intent extra to the detail screen. All amounts, counts,
 * dates and statuses are kept as raw strings, so any parsing or comparison is left to the caller.
 */
package com.dalnonix.administrator.supai2.bean;

import java.io.Serializable;

public class Order implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized Orders readable after fields are added or removed,
     * instead of failing on a recomputed UID mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only field with no initializer, so it stays null until setPost_tel is called, unlike the
     * name-valued defaults of the others.
     */
    public String post_tel;

    public String getDianpu() {
        return dianpu;
    }

    public void setDianpu(String dianpu) {
        this.dianpu = dianpu;
    }

    public String getPost_tel() {
        return post_tel;
    }

    public void setPost_tel(String post_tel) {
        this.post_tel = post_tel;
    }

    public String getZuijiashijian() {
        return zuijiashijian;
    }

    public void setZuijiashijian(String zuijiashijian) {
        this.zuijiashijian = zuijiashijian;
    }

    /**
     * The default value is the literal text "id", so an Order built with new Order() and never
     * filled reports "id" from getId().
     */
    public String id="id";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String user_id="user_id";

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String post_name="post_name";
    public String gps_address="gps_address";
    public String post_address="post_address";
    public String post_address2="post_address2";

    public String getPost_address2() {
        return post_address2;
    }

    public void setPost_address2(String post_address2) {
        this.post_address2 = post_address2;
    }

    public String getPost_name() {

        return post_name;
    }

    public void setPost_name(String post_name) {
        this.post_name = post_name;
    }

    public String getGps_address() {
        return gps_address;
    }

    public void setGps_address(String gps_address) {
        this.gps_address = gps_address;
    }

    public String getPost_address() {
        return post_address;
    }

    public void setPost_address(String post_address) {
        this.post_address = post_address;
    }

    public String getCustomer__date() {
        return customer__date;
    }

    public void setCustomer__date(String customer__date) {
        this.customer__date = customer__date;
    }

    public String getCustomer__mark() {
        return customer__mark;
    }

    public void setCustomer__mark(String customer__mark) {
        this.customer__mark = customer__mark;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    /**
     * Fields declared after the accessors that use them are still fine, since Java resolves
     * instance fields regardless of their position in the class body.
     */
    public String customer__date="customer__date";
    public String customer__mark="customer__mark";
    public String pic="pic";
    public String dianpu="dianpu";
    public String tID="tID";
    public String way="way";
    public String counts="counts";
    /**
     * Money values are plain strings; nothing here checks that they are numeric, so arithmetic
     * callers must parse them and handle bad text themselves.
     */
    public String moneys="moneys";
    public String emoneys="emoneys";
    /**
     * Holds the raw status text from the server, which may be a code such as those in DingDanStatu
     * but is never checked against them here.
     */
    public String status="status";
    public String replay_date="replay_date";
    public String add_date="add_date";
    public String sNo="sNo";
    public String qianshou_date="qianshou_date";
    public String type="type";
    public String sheng="sheng";
    public String shi="shi";
    public String xian="xian";
    public String content="content";
    public String zuijiashijian="zuijiashijian";

    public String gettID() {
        return tID;
    }

    public void settID(String tID) {
        this.tID = tID;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public String getMoneys() {
        return moneys;
    }

    public void setMoneys(String moneys) {
        this.moneys = moneys;
    }

    public String getEmoneys() {
        return emoneys;
    }

    public void setEmoneys(String emoneys) {
        this.emoneys = emoneys;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReplay_date() {
        return replay_date;
    }

    public void setReplay_date(String replay_date) {
        this.replay_date = replay_date;
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public String getsNo() {
        return sNo;
    }

    public void setsNo(String sNo) {
        this.sNo = sNo;
    }

    public String getQianshou_date() {
        return qianshou_date;
    }

    public void setQianshou_date(String qianshou_date) {
        this.qianshou_date = qianshou_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSheng() {
        return sheng;
    }

    public void setSheng(String sheng) {
        this.sheng = sheng;
    }

    public String getShi() {
        return shi;
    }

    public void setShi(String shi) {
        this.shi = shi;
    }

    public String getXian() {
        return xian;
    }

    public void setXian(String xian) {
        this.xian = xian;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBiaozhi() {
        return biaozhi;
    }

    public void setBiaozhi(String biaozhi) {
        this.biaozhi = biaozhi;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getKefu() {
        return kefu;
    }

    public void setKefu(String kefu) {
        this.kefu = kefu;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFh() {
        return fh;
    }

    public void setFh(String fh) {
        this.fh = fh;
    }

    public String getWlorder() {
        return wlorder;
    }

    public void setWlorder(String wlorder) {
        this.wlorder = wlorder;
    }

    public String getWlcompany() {
        return wlcompany;
    }

    public void setWlcompany(String wlcompany) {
        this.wlcompany = wlcompany;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    /**
     * The fragments fill this field from the JSON key "tname", not from a key called goods_name.
     */
    public String goods_name="goods_name";
    public String biaozhi="biaozhi";
    public String tel="tel";
    public String code="code";
    public String kefu="kefu";

    public String fh="fh";

    public String wlorder="wlorder";
    public String wlcompany="wlcompany";
}
