/*
 * Holds one tracking step of a parcel: when it happened, the text describing the step, and a
 * remark.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//快递物流实体类
public class TracesEntity implements Serializable {
    /**
     * The field names start with a capital letter, but the accessors use the usual getAcceptTime
     * and setAcceptTime form. The bean properties are therefore acceptTime, acceptStation and
     * remark.
     */
    private String AcceptTime; //时间
    private String AcceptStation; //物流内容
    private String Remark; //备注

    public String getAcceptStation() {
        return AcceptStation;
    }

    public String getAcceptTime() {
        return AcceptTime;
    }

    public String getRemark() {
        return Remark;
    }

    /**
     * The parameter differs from the field only in case, so the assignment needs no this prefix;
     * the other two setters work the same way.
     */
    public void setAcceptStation(String acceptStation) {
        AcceptStation = acceptStation;
    }

    public void setAcceptTime(String acceptTime) {
        AcceptTime = acceptTime;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    @Override
    public String toString() {
        return "TracesEntity{" +
                "AcceptTime='" + AcceptTime + '\'' +
                ", AcceptStation='" + AcceptStation + '\'' +
                ", Remark='" + Remark + '\'' +
                '}';
    }
}
