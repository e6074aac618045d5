/*
 * Holds four mutable fields, img, name, val and isOnOrOff, with plain accessors and a log string;
 * no value is checked or derived.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class MultipositionSwitchEnity implements Serializable {

    private int img;
    private String name;
    private int val;

    public int getImg() {
        return img;
    }

    public int getIsOnOrOff() {
        return isOnOrOff;
    }

    public String getName() {
        return name;
    }

    public int getVal() {
        return val;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setIsOnOrOff(int isOnOrOff) {
        this.isOnOrOff = isOnOrOff;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVal(int val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return "MultipositionSwitchEnity{" +
                "img=" + img +
                ", name='" + name + '\'' +
                ", val=" + val +
                ", isOnOrOff=" + isOnOrOff +
                '}';
    }

    /**
     * Declared after the methods that use it, which Java allows because instance fields are
     * visible throughout the class wherever they sit. Like the other ints, it starts at 0.
     */
    private int isOnOrOff;


}
