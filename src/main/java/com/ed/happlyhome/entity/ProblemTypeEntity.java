/*
 * Holds an int ptid and two strings, title and note, with plain accessors. note is a String, so a
 * sample value such as 005 keeps its leading zeros.
 */
package com.ed.happlyhome.entity;

/**
 * Unlike every other entity in this package shown here, it does not implement Serializable, so it
 * cannot go through Java object serialization as is.
 */
public class ProblemTypeEntity {

    /**
     * note : 005
     * ptid : 1
     * title : 报修/售后
     */

    private String note;
    private int ptid;
    private String title;

    public String getNote() {
        return note;
    }

    public int getPtid() {
        return ptid;
    }

    public String getTitle() {
        return title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPtid(int ptid) {
        this.ptid = ptid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ProblemTypeEntity{" +
                "ptid=" + ptid +
                ", title='" + title + '\'' +
                ", note='" + note + '\'' +
                '}';
    }
}
