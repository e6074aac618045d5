package com.ed.happlyhome.entity;

import java.io.Serializable;

/**
 * 国家和地区 (countries 的返回, 也缓存在 SQLite 表 Countries)
 */
public class CountriesEnity implements Serializable {
    private int id;
    private String areaCode;
    private String country;
    private String countryCode;
    private String initial;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

}
