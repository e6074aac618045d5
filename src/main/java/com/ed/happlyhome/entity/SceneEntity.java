/*
 * Holds one scene task entry as a mutable bean with twenty-five fields. It has integer ids for the
 * task, scene, device, sub-device, user and brand. Text fields carry names, times and the week
 * list. Three UI-side fields, flag, isDel and isChoose, start from fixed defaults. Each field is
 * read and written only through its own getter and setter, and toString prints all of them in
 * declaration order. It implements Serializable without a serialVersionUID, so the runtime derives
 * one from the class shape and any added or removed field changes it.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//获取某一模式详情请求消息的返回数据实体类
public class SceneEntity implements Serializable{
    /**
     * Both id and taskId are commented as the task id, yet they are separate fields and nothing
     * here keeps them equal, so set each one explicitly.
     */
    private int id; //任务id
    private int sid; //模式id
    private String describe;  //页面模式描述
    private int did;  //模式任务设备id
    private int dsid; //子设备id
    private int taskId; //任务id
    private int operation; //模式任务操作
    private String stitle; //开关分路名称
    /**
     * Kept as raw text, as is time below; no parsing or format check happens here, so any string,
     * including null, is accepted.
     */
    private String tasktime; //任务时刻time
    private int uid; //用户的id
    /**
     * The week list is a single String, not a collection, so any splitting into days is left to
     * the caller.
     */
    private String week; //所在周列表
    private int dcid; //设备控制类型
    private int model; //模式
    private int dtid; //设备品牌id
    private String cmdname; //设备指令名称
    private String etypename; //设备名称
    private String note;
    /**
     * Starts at 0 in every new instance; setFlag overwrites it with no range check.
     */
    private int flag = 0;
    /**
     * isDel and isChoose both start false and form the bean properties del and choose. They are
     * read by isDel() and isChoose() and written by setDel() and setChoose().
     */
    private boolean isDel = false;
    private boolean isChoose = false;
    private String icon; //图标
    /**
     * An int rather than a boolean, so any value can be stored; nothing in this class maps it to
     * on or off.
     */
    private int enabled;
    private String name;
    private int type; //模式类型
    private String time; //模式时刻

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

    public int getEnabled() {
        return enabled;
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

    public int getId() {
        return id;
    }

    public int getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public int getOperation() {
        return operation;
    }

    public int getSid() {
        return sid;
    }

    public String getStitle() {
        return stitle;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTasktime() {
        return tasktime;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getWeek() {
        return week;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public boolean isDel() {
        return isDel;
    }

    /**
     * The parameter is named choose, so it differs from the field isChoose and the assignment
     * needs no this prefix; setDel below works the same way.
     */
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

    public void setEnabled(int enabled) {
        this.enabled = enabled;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTasktime(String tasktime) {
        this.tasktime = tasktime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order and wraps String values in single quotes,
        // so a null name prints as name='null'.
        return "SceneEntity{" +
                "id=" + id +
                ", sid=" + sid +
                ", describe='" + describe + '\'' +
                ", did=" + did +
                ", dsid=" + dsid +
                ", taskId=" + taskId +
                ", operation=" + operation +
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
                ", enabled=" + enabled +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", time='" + time + '\'' +
                '}';
    }
}
