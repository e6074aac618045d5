/*
 * Carries one device entry with its mac, ip, name, registration serial, type and two flags, as a
 * Serializable bean. The accessors are plain, and toString prints all seven fields.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class DeviceInfoCacheEntity implements Serializable {
    /**
     * mac and ip start as empty strings rather than null. A bean built with the no-arg constructor
     * therefore prints mac='' and ip='', while name and devSn print 'null'.
     */
    private String mac = "";
    private String ip="";
    private String name;
    private String devSn;//用与注册的设备
    /**
     * type, isAdd and exist have no range checks; isAdd starts at 0 and exist at false.
     */
    private int type;
    private int isAdd=0;//是否mac类设备，指不是传统设备模式的（本地，摄像机等）
    private boolean exist;//是否存在，上一个有mac或sn，这个有ip是扫描存在的

    /**
     * Leaves every field at its declared default: empty mac and ip, null name and devSn, type 0,
     * isAdd 0 and exist false.
     */
    public DeviceInfoCacheEntity() {
    }

    /**
     * Sets only mac, ip, name and type; devSn stays null, isAdd stays 0 and exist stays false.
     * Passing null for mac or ip replaces the empty-string default with null.
     */
    public DeviceInfoCacheEntity(String mac, String ip, String name, int type) {
        this.mac = mac;
        this.ip = ip;
        this.name = name;
        this.type=type;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public String toString() {
        return "DeviceInfoCacheEntity{" +
                "mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", devSn='" + devSn + '\'' +
                ", type=" + type +
                ", isAdd=" + isAdd +
                ", exist=" + exist +
                '}';
    }
}
