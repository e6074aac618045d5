/*
 * Holds a Wi-Fi network name and password as plain Strings, with getters, setters and a toString
 * that prints both values in quotes.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//WiFi信息实体类
public class WifiEntity implements Serializable{

    private String ssid; //WiFi名称
    private String pwd; //WiFi密码
    public String getPwd() {
        return pwd;
    }

    public String getSsid() {
        return ssid;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "WifiEntity{" +
                "ssid='" + ssid + '\'' +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
