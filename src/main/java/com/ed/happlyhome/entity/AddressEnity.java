/*
 * Serializable bean for one address record: a realname and contactphone, street, city and zip, the
 * ints uid and daid, and isdefaddr kept as a String rather than a boolean. Every field has a plain
 * getter and setter with no checks, so String values stay null and ints 0 until set.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class AddressEnity implements Serializable {
    private String city;
    private String contactphone;
    private int daid;
    /**
     * Kept as a String, so whatever value is given is stored exactly as is, with no conversion.
     */
    private String isdefaddr;
    private String realname;
    private String street;
    private int uid;
    private String zip;

    public String getCity() {
        return city;
    }

    public String getContactphone() {
        return contactphone;
    }

    public int getDaid() {
        return daid;
    }

    public String getIsdefaddr() {
        return isdefaddr;
    }

    public String getRealname() {
        return realname;
    }

    public String getStreet() {
        return street;
    }

    public int getUid() {
        return uid;
    }

    public String getZip() {
        return zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContactphone(String contactphone) {
        this.contactphone = contactphone;
    }

    public void setDaid(int daid) {
        this.daid = daid;
    }

    public void setIsdefaddr(String isdefaddr) {
        this.isdefaddr = isdefaddr;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the two ints are printed bare, as in
        // city='X', daid=3; a null String prints as 'null' inside the quotes.
        return "AddressEnity{" +
                "city='" + city + '\'' +
                ", contactphone='" + contactphone + '\'' +
                ", daid=" + daid +
                ", isdefaddr='" + isdefaddr + '\'' +
                ", realname='" + realname + '\'' +
                ", street='" + street + '\'' +
                ", uid=" + uid +
                ", zip='" + zip + '\'' +
                '}';
    }
}
