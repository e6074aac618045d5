/*
 * Holds one gateway's record: ids, serial, name and login fields, counts of devices, groups,
 * timers, scenes and tasks, version, type data, online state and network address. Each setter
 * stores its value as given and each getter returns it unchanged, and toString prints all nineteen
 * fields in declaration order. snid, dtid, isOnline, etypename, img, type, netaddr and endpoint
 * share names and types with fields in DeviceEntity, but nothing in either class copies values
 * between them.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class GatewayEntity implements Serializable {
    /**
     * id and uid are separate ints, and neither is derived from the other.
     */
    private int id;
    private int uid;
    private String snid;
    private String name;
    private String username;
    private String password;
    /**
     * devicecount is stored as given, not counted, since this class holds no device list.
     */
    private int devicecount;
    /**
     * groupcount is a String, while devicecount, timecount, scenecount and taskcount are ints.
     * Using it as a number needs parsing, and any text is accepted.
     */
    private String groupcount;
    private int timecount;
    private int scenecount;
    private int taskcount;
    /**
     * version is plain text, and nothing here compares or parses it.
     */
    private String version;
    private int dtid;
    /**
     * isOnline is an int, so values other than 0 and 1 can be stored; it starts at 0.
     */
    private int isOnline;
    private String etypename;
    private String img;
    private int type;
    private String netaddr;
    /**
     * endpoint reads 0 until setEndpoint is called, like every int field here.
     */
    private int endpoint;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDevicecount() {
        return devicecount;
    }

    public void setDevicecount(int devicecount) {
        this.devicecount = devicecount;
    }

    public String getGroupcount() {
        return groupcount;
    }

    public void setGroupcount(String groupcount) {
        this.groupcount = groupcount;
    }

    public int getTimecount() {
        return timecount;
    }

    public void setTimecount(int timecount) {
        this.timecount = timecount;
    }

    public int getScenecount() {
        return scenecount;
    }

    public void setScenecount(int scenecount) {
        this.scenecount = scenecount;
    }

    public int getTaskcount() {
        return taskcount;
    }

    public void setTaskcount(int taskcount) {
        this.taskcount = taskcount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getDtid() {
        return dtid;
    }

    public void setDtid(int dtid) {
        this.dtid = dtid;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getEtypename() {
        return etypename;
    }

    public void setEtypename(String etypename) {
        this.etypename = etypename;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNetaddr() {
        return netaddr;
    }

    public void setNetaddr(String netaddr) {
        this.netaddr = netaddr;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String toString() {
        // String fields are quoted and print as 'null' when unset, while int fields print bare, so
        // an untouched instance shows id=0.
        return "GatewayEntity{" +
                "id=" + id +
                ", uid=" + uid +
                ", snid='" + snid + '\'' +
                ", name='" + name + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", devicecount=" + devicecount +
                ", groupcount='" + groupcount + '\'' +
                ", timecount=" + timecount +
                ", scenecount=" + scenecount +
                ", taskcount=" + taskcount +
                ", version='" + version + '\'' +
                ", dtid=" + dtid +
                ", isOnline=" + isOnline +
                ", etypename='" + etypename + '\'' +
                ", img='" + img + '\'' +
                ", type=" + type +
                ", netaddr='" + netaddr + '\'' +
                ", endpoint=" + endpoint +
                '}';
    }
}
