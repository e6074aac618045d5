/*
 * Carries one user record of eight mutable fields. Every field has a plain getter and setter with
 * no checks, and toString prints them all for logs. Nothing is computed or validated, so later
 * readers get exactly what the caller set.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

/**
 * 家庭用户实体
 * <p/>
 */
public class LockUserEntity implements Serializable {

    /**
     * The String fields start null and the two int ids start at 0 until a setter runs, so a reader
     * can't tell an unset id from a stored 0.
     */
    private String ctime;
    private int id;
    private String name;
    private String netaddr;
    private String note;
    private String relation;
    private String snid;
    private int userId;


    public String getCtime() {
        return ctime;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNetaddr() {
        return netaddr;
    }

    public String getNote() {
        return note;
    }

    public String getRelation() {
        return relation;
    }

    public String getSnid() {
        return snid;
    }

    public int getUserId() {
        return userId;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetaddr(String netaddr) {
        this.netaddr = netaddr;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declaration, with strings quoted; a null
        // string shows as the text null, e.g. name='null'.
        return "LockUserEntity{" +
                "id=" + id +
                ", snid='" + snid + '\'' +
                ", netaddr='" + netaddr + '\'' +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", relation='" + relation + '\'' +
                ", ctime='" + ctime + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
