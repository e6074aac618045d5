package com.ed.happlyhome.config;

import android.os.Environment;

/**
 * @Detail：服务器地址与全局常量
 * <p>
 * The server address is a setting: the system property {@code happlyhome.server} (runs and tests
 * point it at the stand-in on this machine); the app's own host is the default. Each service key
 * is served at {@code <server>/api/<key>}.
 */
public class GlobalConfig {
    public static final String DEFAULT_SERVER = "https://api.homeapp.example";

    public static String getServer() {
        return System.getProperty("happlyhome.server", DEFAULT_SERVER);
    }

    public static String getServiceUrl(String key) {
        return getServer() + "/api/" + key;
    }

    // 商城页面,后面直接拼接 Base64 参数
    public static final String SHOP_URL = getServer() + "/shop/index.html?param=";
    public static final String SHOP_ORDERS = getServer() + "/shop/orders.html?param=";
    public static final String SHOP_ADDRESS = getServer() + "/shop/address.html?param=";

    // APK 下载目录
    public static final String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/happlyhome/";
}
