/*
 * Holds one life index entry as three Strings: a title, a short value and a longer detail. It has
 * plain accessors and a toString, and does not implement Serializable.
 */
package com.ed.happlyhome.entity;

/**
 * 指数实体类
 */
public class WeatherIndexEntity {

    private String detail; //详情
    /**
     * iname is the title shown for the index and ivalue its short content; detail holds the longer
     * explanation.
     */
    private String iname; //标题
    private String ivalue; //内容

    public String getDetail() {
        return detail;
    }

    public String getIname() {
        return iname;
    }

    public String getIvalue() {
        return ivalue;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIname(String iname) {
        this.iname = iname;
    }

    public void setIvalue(String ivalue) {
        this.ivalue = ivalue;
    }

    @Override
    public String toString() {
        return "WeatherIndexEntity{" +
                "detail='" + detail + '\'' +
                ", iname='" + iname + '\'' +
                ", ivalue='" + ivalue + '\'' +
                '}';
    }
}
