/*
 * Holds seven text fields about a person and a station (name, tel, code and address strings) as a
 * mutable bean with getters, setters and a log string. Every field is a String, so tel and code
 * values keep any leading zeros or symbols exactly as set.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

/**
 * 取件员信息
 * <p/>
 */
public class PickerInfoEntity implements Serializable {

    /**
     * All seven fields start null, and nothing here requires any of them to be set, so readers
     * must handle null.
     */
    private String personName;
    private String personTel;
    private String personCode;
    private String stationName;
    private String stationCode;
    private String stationAddress;
    private String stationTel;

    /**
     * The accessors are ordered alphabetically, not in field order, and each one only returns or
     * replaces its field.
     */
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
        // Every field prints quoted in declaration order, e.g. personName='null' for an unset
        // name.
        return "PickerInfoEntity{" +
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
