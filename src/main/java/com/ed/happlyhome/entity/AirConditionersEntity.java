/*
 * Serializable bean holding an mName and five ints, mode, mImg, sImg, sVal and level. The
 * no-argument constructor lets fields be set one by one, while the six-argument constructor fills
 * them all at once. Accessors keep the field names verbatim after get or set, as in getmImg and
 * setsVal.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class AirConditionersEntity implements Serializable {
    private String mName;
    private int mode;
    private int mImg;
    private int sImg;
    private int sVal;
    private int level;

    /**
     * With this constructor every int starts at 0 and mName at null.
     */
    public AirConditionersEntity() {
    }

    public int getLevel() {
        return level;
    }

    public int getMode() {
        return mode;
    }

    public int getmImg() {
        return mImg;
    }

    public String getmName() {
        return mName;
    }

    public int getsImg() {
        return sImg;
    }

    public int getsVal() {
        return sVal;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setmImg(int mImg) {
        this.mImg = mImg;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setsImg(int sImg) {
        this.sImg = sImg;
    }

    public void setsVal(int sVal) {
        this.sVal = sVal;
    }

    @Override
    public String toString() {
        return "AirConditionersEntity{" +
                "mName='" + mName + '\'' +
                ", mode='" + mode + '\'' +
                ", mImg='" + mImg + '\'' +
                ", sImg='" + sImg + '\'' +
                ", sVal=" + sVal +
                '}';
    }

    /**
     * Arguments come in the order mName, mode, mImg, sImg, sVal, level, so new
     * AirConditionersEntity("A", 1, 2, 3, 4, 5) sets mode to 1 and level to 5.
     */
    public AirConditionersEntity(String mName, int mode, int mImg, int sImg, int sVal, int level) {
        this.mName = mName;
        this.mode = mode;
        this.mImg = mImg;
        this.sImg = sImg;
        this.sVal = sVal;
        this.level = level;
    }
}
