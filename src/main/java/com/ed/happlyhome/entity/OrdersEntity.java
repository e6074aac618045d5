/*
 * Merges two groups of fields into one mutable record: the first block runs from sid through week
 * and the second from dcid through note. It adds three fields with initializers (flag, isDel,
 * isChoose) and an icon string. Every accessor just reads or writes its field with no checks, so a
 * caller can fill either block, both or neither. toString dumps all eighteen fields for logs.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

/**
 * 情景实体类
 */
public class OrdersEntity implements Serializable {

    /**
     * sid : 1
     * describe : 智能家居
     * did : 262
     * dsid : 562
     * stitle : 一键启动
     */

    private int sid;
    private String describe;
    private int did;
    private int dsid;
    private String stitle;
    /**
     * tasktime and week are kept as raw Strings; their format is not parsed or checked anywhere in
     * this class.
     */
    private String tasktime;
    private int uid;
    private String week;


    /**
     * dcid : 2
     * model : 1
     * dtid : 1
     * cmdname :
     * etypename : 大屏
     * note :
     */

    private int dcid;
    private int model;
    private int dtid;
    private String cmdname;
    private String etypename;
    private String note;
    /**
     * These initializers match Java's defaults (0, false, false), so removing them would not
     * change a new instance.
     */
    private int flag = 0;
    private boolean isDel = false; //是否删除
    private boolean isChoose = false;
    private String icon;


    public String getCmdname() {
        return cmdname;
    }

    public int getDcid() {
        return dcid;
    }

    public String getDescribe() {
        return describe;
    }

    public int getDid() {
        return did;
    }

    public int getDsid() {
        return dsid;
    }

    public int getDtid() {
        return dtid;
    }

    public String getEtypename() {
        return etypename;
    }

    public int getFlag() {
        return flag;
    }

    public String getIcon() {
        return icon;
    }

    public int getModel() {
        return model;
    }

    public String getNote() {
        return note;
    }

    public int getSid() {
        return sid;
    }

    public String getStitle() {
        return stitle;
    }

    public String getTasktime() {
        return tasktime;
    }

    public int getUid() {
        return uid;
    }

    public String getWeek() {
        return week;
    }

    /**
     * The boolean fields isChoose and isDel get accessors isChoose()/setChoose and isDel()/setDel,
     * so under JavaBeans naming their property names drop the is prefix.
     */
    public boolean isChoose() {
        return isChoose;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setCmdname(String cmdname) {
        this.cmdname = cmdname;
    }

    public void setDcid(int dcid) {
        this.dcid = dcid;
    }

    public void setDel(boolean del) {
        isDel = del;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setDsid(int dsid) {
        this.dsid = dsid;
    }

    public void setDtid(int dtid) {
        this.dtid = dtid;
    }

    public void setEtypename(String etypename) {
        this.etypename = etypename;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public void setTasktime(String tasktime) {
        this.tasktime = tasktime;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWeek(String week) {
        this.week = week;
    }


    @Override
    public String toString() {
        // The output is labelled SceneEntity, not OrdersEntity, so log searches must use that
        // label. Fields print in declaration order; an empty instance starts SceneEntity{sid=0,
        // describe='null', did=0, ...
        return "SceneEntity{" +
                "sid=" + sid +
                ", describe='" + describe + '\'' +
                ", did=" + did +
                ", dsid=" + dsid +
                ", stitle='" + stitle + '\'' +
                ", tasktime='" + tasktime + '\'' +
                ", uid=" + uid +
                ", week='" + week + '\'' +
                ", dcid=" + dcid +
                ", model=" + model +
                ", dtid=" + dtid +
                ", cmdname='" + cmdname + '\'' +
                ", etypename='" + etypename + '\'' +
                ", note='" + note + '\'' +
                ", flag=" + flag +
                ", isDel=" + isDel +
                ", isChoose=" + isChoose +
                ", icon='" + icon + '\'' +
                '}';
    }
}
