/*
 * Holds one log entry for a lock. It carries the entry id, serial, network address and device
 * name, numeric log, open and alarm codes, the user id with a name and relation, a time string and
 * a note. Every setter stores its value unchecked, and toString prints all twelve fields in
 * declaration order.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class LockLogEntity implements Serializable {

    private int id;
    private String snid;
    private String netaddr;
    private String devicename;
    /**
     * logType, openLook and alarmType are ints with no range check, and each starts at 0 until
     * set.
     */
    private int logType;
    private int openLook;
    private int alarmType;
    /**
     * userId is stored apart from name and relation, and nothing here looks one up from another.
     */
    private int userId;
    private String name;
    private String relation;
    /**
     * ctime is kept as text, and nothing here parses it or checks its format.
     */
    private String ctime;
    private String note;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public String getNetaddr() {
        return netaddr;
    }

    public void setNetaddr(String netaddr) {
        this.netaddr = netaddr;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public int getOpenLook() {
        return openLook;
    }

    public void setOpenLook(int openLook) {
        this.openLook = openLook;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Strings print in single quotes, so an unset ctime shows as ctime='null', while ints
        // print bare.
        return "LockLogEntity{" +
                "id=" + id +
                ", snid='" + snid + '\'' +
                ", netaddr='" + netaddr + '\'' +
                ", devicename='" + devicename + '\'' +
                ", logType=" + logType +
                ", openLook=" + openLook +
                ", alarmType=" + alarmType +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", relation='" + relation + '\'' +
                ", ctime='" + ctime + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
