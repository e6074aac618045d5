/*
 * Plain bean, unlike most of its sibling entities not Serializable, holding a city name with its
 * citycode, cityid and parentid, each as a String.
 */
package com.ed.happlyhome.entity;

public class CityCodeEntity {

    private String citycode;
    private String city;
    /**
     * parentid and cityid are both Strings, so matching one against the other needs equals rather
     * than ==.
     */
    private String parentid;
    private String cityid;

    private int id;

    public String getCity() {
        return city;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getCityid() {
        return cityid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    @Override
    public String toString() {
        // toString lists cityid and parentid first and wraps each value in single quotes.
        return "CityCodeEntity{" +
                "cityid='" + cityid + '\'' +
                ", parentid='" + parentid + '\'' +
                ", citycode='" + citycode + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
