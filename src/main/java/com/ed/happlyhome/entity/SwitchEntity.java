/*
 * Describes one branch of a multi-way switch: the endpoint number that addresses it, its branch
 * name, and its online and on/off states as ints. It is a Serializable bean with getters, setters
 * and a toString over all four fields.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//分路开关实体类
public class SwitchEntity implements Serializable{
    /**
     * The endpoint picks out this branch on the device; any int is accepted, including 0 and
     * negatives.
     */
    private int  endpoint; //设备端点号
    private String devicename; //设备分路名称
    private int isOnline; //是否在线
    private int isOnOrOff; //是否开启

    public String getDevicename() {
        return devicename;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public int getIsOnOrOff() {
        return isOnOrOff;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    public void setIsOnOrOff(int isOnOrOff) {
        this.isOnOrOff = isOnOrOff;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    @Override
    public String toString() {
        return "SwitchEntity{" +
                "endpoint=" + endpoint +
                ", devicename='" + devicename + '\'' +
                ", isOnline=" + isOnline +
                ", isOnOrOff=" + isOnOrOff +
                '}';
    }
}
