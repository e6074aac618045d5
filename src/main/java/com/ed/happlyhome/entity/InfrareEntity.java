/*
 * Describes one infrared entry with Chinese and English names, root, model, version, description,
 * a bin value and its URL, plus two int markers, isChoose and flag. The accessors store and return
 * values unchanged, and toString prints all ten fields.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class InfrareEntity implements Serializable {
    /**
     * nameCh and nameEn are kept separately, and neither is derived from the other.
     */
    private String nameCh;
    private String nameEn;
    private String root;
    private String model;
    private String version;
    private String desc;
    /**
     * bin and binUrl are separate Strings, and setting one never fills in the other.
     */
    private String bin;
    private String binUrl;
    /**
     * isChoose is an int rather than a boolean and starts at 0; any value is accepted.
     */
    private int isChoose;
    /**
     * The explicit 0 equals the int default, so flag reads 0 until setFlag is called.
     */
    private int flag=0;//用于同一控制器下的标记，两个界面之间的标记

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(int isChoose) {
        this.isChoose = isChoose;
    }

    public String getNameCh() {
        return nameCh;
    }

    public void setNameCh(String nameCh) {
        this.nameCh = nameCh;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getBinUrl() {
        return binUrl;
    }

    public void setBinUrl(String binUrl) {
        this.binUrl = binUrl;
    }

    @Override
    public String toString() {
        return "InfrareEntity{" +
                "nameCh='" + nameCh + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", root='" + root + '\'' +
                ", model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", desc='" + desc + '\'' +
                ", bin='" + bin + '\'' +
                ", binUrl='" + binUrl + '\'' +
                ", isChoose=" + isChoose +
                ", flag=" + flag +
                '}';
    }
}
