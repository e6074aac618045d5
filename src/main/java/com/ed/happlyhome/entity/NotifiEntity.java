/*
 * Carries five mutable fields, one int mode and four Strings, with plain accessors and a toString
 * for logs; no value is checked or derived.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class NotifiEntity implements Serializable {
    /**
     * mode starts at 0 and the four Strings start null until set, so an untouched instance prints
     * mode=0 with every string shown as 'null'.
     */
    private int mode;
    private String stitle;

    private String devicename;
    private String describe;
    private String tacktime;


    public String getDescribe() {
        return describe;
    }

    public String getDevicename() {
        return devicename;
    }

    public int getMode() {
        return mode;
    }

    public String getStitle() {
        return stitle;
    }

    public String getTacktime() {
        return tacktime;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public void setTacktime(String tacktime) {
        this.tacktime = tacktime;
    }


    @Override
    public String toString() {
        // The output order matches the declaration order, so a new field must be added here by
        // hand to appear in logs.
        return "NotifiEntity{" +
                "mode=" + mode +
                ", stitle='" + stitle + '\'' +
                ", devicename='" + devicename + '\'' +
                ", describe='" + describe + '\'' +
                ", tacktime='" + tacktime + '\'' +
                '}';
    }
}
