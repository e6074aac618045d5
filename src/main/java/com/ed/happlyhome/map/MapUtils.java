/*
 * Single shared holder for address text and coordinates. No setters exist, so the text getters
 * return whatever the fields hold, which is null here. getLocationLatLon joins the coordinates
 * with a comma, giving "39.23242,116.253654" for the defaults.
 */
package com.ed.happlyhome.map;

import android.app.Application;

public class MapUtils {

    private String addr;
    /**
     * 设备地理位置
     */
    private double latitude = 39.23242, longitude = 116.253654;

    private String cityDistrict;
    private String city;

    public void initMap(Application app) {
    }


    /**
     * The holder is loaded on the first getInstance call, so the instance is created then, once,
     * under the JVM's class-initialization lock.
     */
    private static class LazyHolder {
        private static final MapUtils INSTANCE = new MapUtils();
    }

    public static final MapUtils getInstance() {
        return LazyHolder.INSTANCE;
    }

    public String getAddr() {
        return addr;
    }

    public String getCity() {
        return city;
    }

    public String getCityAndDistrict() {
        return cityDistrict;
    }

    public String getLocationLatLon() {
        return latitude + "," + longitude;
    }
}
