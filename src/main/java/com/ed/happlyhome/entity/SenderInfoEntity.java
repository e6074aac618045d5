/*
 * Groups the sender's contact details for a shipment. They are a person's name, mobile number and
 * postal code, plus a station's name, country or region code, address and phone. All seven values
 * are plain Strings, set and read through accessors with no validation. toString lists them in
 * declaration order.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//发件方信息实体类
public class SenderInfoEntity implements Serializable {

    private String personName; //联系人
    private String personTel; //手机
    /**
     * The postal code is kept as a String, so leading zeros survive; no length or format is
     * checked.
     */
    private String personCode; //邮编
    private String stationName; //名称
    /**
     * The country or region code is free text, and nothing here restricts its length or letter
     * case.
     */
    private String stationCode; //国家/地区代码
    private String stationAddress; //地址
    private String stationTel; //电话

    public String getPersonCode() {
        return personCode;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPersonTel() {
        return personTel;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationTel() {
        return stationTel;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonTel(String personTel) {
        this.personTel = personTel;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStationTel(String stationTel) {
        this.stationTel = stationTel;
    }

    @Override
    public String toString() {
        // Quotes every field, so a field that was never set appears as 'null' between the quotes
        // rather than being skipped.
        return "SenderInfoEntity{" +
                "personName='" + personName + '\'' +
                ", personTel='" + personTel + '\'' +
                ", personCode='" + personCode + '\'' +
                ", stationName='" + stationName + '\'' +
                ", stationCode='" + stationCode + '\'' +
                ", stationAddress='" + stationAddress + '\'' +
                ", stationTel='" + stationTel + '\'' +
                '}';
    }
}
