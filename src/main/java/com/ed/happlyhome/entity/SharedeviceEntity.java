/*
 * Carries one device in the data returned when a shared device is accepted. It holds the device's
 * unique identifier, display name, brand, image path, switch and online states, and the
 * device-user id. Values are filled in one by one through setters and read back through getters,
 * and toString prints all seven fields.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//接受设备请求消息的返回数据实体类
public class SharedeviceEntity implements Serializable {

    /**
     * Stored exactly as given; no case or separator normalisation happens here, so comparisons
     * must match the stored form.
     */
    private String mac; //设备唯一识别码
    private String devicename; //设备名称
    private String etypename; //设备品牌
    private String img; //设备图片路径
    /**
     * The switch state and the online flag below are ints rather than booleans, and nothing in
     * this class maps particular values to on, off, online or offline.
     */
    private int isOnOrOff; //开关状态
    private int isOnline; //是否在线
    private int udid; //设备用户的id

    public String getDevicename() {
        return devicename;
    }

    public String getEtypename() {
        return etypename;
    }

    public String getImg() {
        return img;
    }

    public int getIsOnOrOff() {
        return isOnOrOff;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public String getMac() {
        return mac;
    }

    public int getUdid() {
        return udid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setEtypename(String etypename) {
        this.etypename = etypename;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsOnOrOff(int isOnOrOff) {
        this.isOnOrOff = isOnOrOff;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUdid(int udid) {
        this.udid = udid;
    }

    @Override
    public String toString() {
        return "SharedeviceEntity{" +
                "mac='" + mac + '\'' +
                ", devicename='" + devicename + '\'' +
                ", etypename='" + etypename + '\'' +
                ", img='" + img + '\'' +
                ", isOnOrOff=" + isOnOrOff +
                ", isOnline=" + isOnline +
                ", udid=" + udid +
                '}';
    }
}
