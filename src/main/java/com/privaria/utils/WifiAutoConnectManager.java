/*
 * Wraps a WifiManager to look up saved networks by name and to build a WPA/WPA2 pre-shared-key
 * configuration; both put the SSID in quotes, which is the form saved configurations use.
 */
package com.privaria.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Builds and finds saved Wi-Fi configurations, used to join a camera's own access point.
 */
public class WifiAutoConnectManager {

    public enum WifiCipherType {
        WIFICIPHER_WPA
    }

    private final WifiManager mWifiManager;

    private WifiAutoConnectManager(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    public static WifiAutoConnectManager newInstance(WifiManager wifiManager) {
        return new WifiAutoConnectManager(wifiManager);
    }

    /** The saved configuration for ssid, or null. */
    public WifiConfiguration findSavedConfig(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        // Saved SSIDs are stored in double quotes, so "Cam1" must be compared in its quoted form;
        // a null list from getConfiguredNetworks gives null.
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration c : configs) {
            if (quoted.equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }

    public WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // Anything but WIFICIPHER_WPA, which here can only be null, returns null.
        if (type != WifiCipherType.WIFICIPHER_WPA) {
            return null;
        }
        // Quoting the key marks it as a passphrase; enabling both the WPA and RSN protocols with
        // CCMP and TKIP ciphers lets the config join WPA or WPA2 access points.
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }
}
