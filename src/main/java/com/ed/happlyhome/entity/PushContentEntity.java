/*
 * Holds the object that PushEntity stores as its content, in eighteen mutable fields. The first
 * group runs from did through userId and the second from endpoint through data. Every accessor
 * reads or writes its field directly, so a message that fills only one group leaves the other at 0
 * or null. PushEntity's toString embeds this class's toString output.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class PushContentEntity implements Serializable {

    /**
     * did : 1
     * mac : string
     * istat : 0
     * isOnline : 0
     * isusable : 0
     * devicename : string
     * id : 0
     * addtime : 0000-00-00 00:00:00
     * logType : 0
     * name : string
     * netaddr : string
     * isalive : 0
     * openLook : 0
     * note : string
     * snid : string
     * userId : 0
     */
    private int did;
    private String mac;
    /**
     * The sample keys istat, isusable, addtime, isalive and note have no matching field, so this
     * class has nowhere to keep them. isOnOrOff is not among the sample keys.
     */
    private int isOnOrOff;
    private int isOnline;
    private String devicename;
    private int id;
    private int logType;
    private String name;
    private String netaddr;
    private int openLook;
    private String snid;
    private int userId;
    /**
     * endpoint : 1
     * gatewaySnid : xx
     * deviceType : 1
     * result : 1
     * sensorType : 32
     * data : string
     */
    private int endpoint;
    /**
     * gatewaySnid is a separate String from snid; nothing here links the two.
     */
    private String gatewaySnid;
    /**
     * deviceType, result and sensorType are raw ints. This class gives their numbers no meaning,
     * so callers decide what each value stands for.
     */
    private int deviceType;
    private int result;
    private int sensorType;
    /**
     * data stays a raw String; any structure inside it is left to whoever reads it.
     */
    private String data;

    public String getData() {
        return data;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDevicename() {
        return devicename;
    }

    public int getDid() {
        return did;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public String getGatewaySnid() {
        return gatewaySnid;
    }

    public int getId() {
        return id;
    }

    /**
     * The getters and setters are ordered alphabetically, mixing the two groups; each only returns
     * or replaces one field.
     */
    public int getIsOnOrOff() {
        return isOnOrOff;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getLogType() {
        return logType;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getNetaddr() {
        return netaddr;
    }

    public int getOpenLook() {
        return openLook;
    }

    public int getResult() {
        return result;
    }

    public int getSensorType() {
        return sensorType;
    }

    public String getSnid() {
        return snid;
    }

    public int getUserId() {
        return userId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    public void setGatewaySnid(String gatewaySnid) {
        this.gatewaySnid = gatewaySnid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsOnOrOff(int isOnOrOff) {
        this.isOnOrOff = isOnOrOff;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetaddr(String netaddr) {
        this.netaddr = netaddr;
    }

    public void setOpenLook(int openLook) {
        this.openLook = openLook;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // All eighteen fields print in declaration order with strings quoted; an unset instance
        // ends with sensorType=0, data='null'.
        return "PushContentEntity{" +
                "did=" + did +
                ", mac='" + mac + '\'' +
                ", isOnOrOff=" + isOnOrOff +
                ", isOnline=" + isOnline +
                ", devicename='" + devicename + '\'' +
                ", id=" + id +
                ", logType=" + logType +
                ", name='" + name + '\'' +
                ", netaddr='" + netaddr + '\'' +
                ", openLook=" + openLook +
                ", snid='" + snid + '\'' +
                ", userId=" + userId +
                ", endpoint=" + endpoint +
                ", gatewaySnid='" + gatewaySnid + '\'' +
                ", deviceType=" + deviceType +
                ", result=" + result +
                ", sensorType=" + sensorType +
                ", data='" + data + '\'' +
                '}';
    }
}
