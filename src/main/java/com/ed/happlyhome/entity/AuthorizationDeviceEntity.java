/*
 * Serializable bean for one device entry with a devicename, an etypename and an int udid, all
 * reached through plain getters and setters.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class AuthorizationDeviceEntity implements Serializable {

    private String devicename;
    /**
     * As an int, udid reads 0 on a new instance until setUdid is called.
     */
    private int udid;
    private String etypename;

    public String getDevicename() {
        return devicename;
    }

    public String getEtypename() {
        return etypename;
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

    public void setUdid(int udid) {
        this.udid = udid;
    }

    @Override
    public String toString() {
        // toString prints etypename before udid, which is not the declaration order.
        return "AuthorizationDeviceEntity{" +
                "devicename='" + devicename + '\'' +
                ", etypename='" + etypename + '\'' +
                ", udid=" + udid +
                '}';
    }
}
