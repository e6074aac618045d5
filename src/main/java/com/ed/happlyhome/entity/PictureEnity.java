/*
 * Holds one picture choice: two int drawable values, a url, an image name, an alias name and an
 * int flag. An instance is built either empty or with five of the six fields at once.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class PictureEnity implements Serializable {

    /**
     * Leaves the three strings null and the three ints at 0.
     */
    public PictureEnity() {
    }

    /**
     * Sets every field except flag, which keeps its initializer value 0; call setFlag afterwards
     * if another value is needed.
     */
    public PictureEnity(int drawable, int drawable1, String url, String imgName, String aliasName) {
        this.drawable = drawable;
        this.drawable1 = drawable1;
        this.url = url;
        this.imgName = imgName;
        this.aliasName = aliasName;
    }

    /**
     * drawable : 2130837597
     * drawable1 : 2130837597
     * url :
     * imgName : 自定义1
     */

    private int drawable;
    /**
     * drawable and drawable1 are separate ints set independently; the sample above shows them
     * equal, but no code here ties them together.
     */
    private int drawable1;
    private String url;
    private String imgName;
    private String aliasName;//别名
    private int flag = 0;

    public String getAliasName() {
        return aliasName;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getDrawable1() {
        return drawable1;
    }

    public int getFlag() {
        return flag;
    }

    public String getImgName() {
        return imgName;
    }

    public String getUrl() {
        return url;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setDrawable1(int drawable1) {
        this.drawable1 = drawable1;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PictureEnity{" +
                "drawable=" + drawable +
                ", drawable1=" + drawable1 +
                ", url='" + url + '\'' +
                ", imgName='" + imgName + '\'' +
                ", aliasName='" + aliasName + '\'' +
                ", flag=" + flag +
                '}';
    }
}
