/*
 * Holds ten mutable fields describing a program version, with ids and flags as ints and text such
 * as description, path, size, note, update time and version name as Strings. Callers read the
 * fields through getters. Nothing here compares versions or decides whether an upgrade is needed
 * or forced.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

/**
 * 程序升级实体类
 * <p>
 */

public class ProgramUpgradeEntity implements Serializable {


    /**
     * auid : 1
     * description : 这是一个假数据
     * filepath :
     * isactive : 1
     * isforce : 1
     * note : 备注
     * updatetime : 2016-07-20 10:44:36
     * versionid : 5
     * versionname : 1.2.3
     */
    private int auid;
    private String description;
    private String filepath;
    /**
     * isactive and isforce are ints, not booleans, so callers compare them against numbers such as
     * the sample's 1; any int is accepted.
     */
    private int isactive;
    private int isforce;
    /**
     * fileSize is a String and does not appear in the sample above, so it stays null unless
     * something sets it.
     */
    private String fileSize;
    private String note;
    private String updatetime;
    /**
     * versionid is an int and versionname a separate String such as 1.2.3; no code here keeps the
     * two consistent or orders versions.
     */
    private int versionid;
    private String versionname;

    public int getAuid() {
        return auid;
    }

    public String getDescription() {
        return description;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFilepath() {
        return filepath;
    }

    public int getIsactive() {
        return isactive;
    }

    public int getIsforce() {
        return isforce;
    }

    public String getNote() {
        return note;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public int getVersionid() {
        return versionid;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setAuid(int auid) {
        this.auid = auid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setIsactive(int isactive) {
        this.isactive = isactive;
    }

    public void setIsforce(int isforce) {
        this.isforce = isforce;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setVersionid(int versionid) {
        this.versionid = versionid;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    @Override
    public String toString() {
        // Fields print in declaration order with strings quoted, e.g. isforce=1 unquoted but
        // fileSize='null' when unset.
        return "ProgramUpgradeEntity{" +
                "auid=" + auid +
                ", description='" + description + '\'' +
                ", filepath='" + filepath + '\'' +
                ", isactive=" + isactive +
                ", isforce=" + isforce +
                ", fileSize='" + fileSize + '\'' +
                ", note='" + note + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", versionid=" + versionid +
                ", versionname='" + versionname + '\'' +
                '}';
    }
}
