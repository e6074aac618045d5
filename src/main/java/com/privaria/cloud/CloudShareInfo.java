/*
 * Holds the fields of one share request, filled once by fromJson from a JSON object and read back
 * through getters; there are no setters, so nothing changes them afterwards.
 */
package com.privaria.cloud;

import org.json.JSONObject;

/**
 * A request from another user to share one of our devices (a "bond" message of bondtype 3).
 */
public class CloudShareInfo {
    private String deviceid;
    private String devicesn;
    private String friendimg;
    private String friendname;
    private String frienduuid;
    private long msgidx;
    private int time;

    /** Missing keys give "" or 0; a null object gives null. */
    public static CloudShareInfo fromJson(JSONObject jso) {
        if (jso == null) {
            return null;
        }
        CloudShareInfo info = new CloudShareInfo();
        info.deviceid = jso.optString("deviceid");
        // The serial number comes from key "sn", unlike the other fields, whose keys match their
        // names.
        info.devicesn = jso.optString("sn");
        info.friendimg = jso.optString("friendimg");
        info.friendname = jso.optString("friendname");
        info.frienduuid = jso.optString("frienduuid");
        // msgidx is read as a long and time as an int; a missing or non-numeric value gives 0.
        info.msgidx = jso.optLong("msgidx");
        info.time = jso.optInt("time");
        return info;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicesn() {
        return devicesn;
    }

    public String getFriendimg() {
        return friendimg;
    }

    public String getFriendname() {
        return friendname;
    }

    public String getFrienduuid() {
        return frienduuid;
    }

    public long getMsgidx() {
        return msgidx;
    }

    public int getTime() {
        return time;
    }
}
