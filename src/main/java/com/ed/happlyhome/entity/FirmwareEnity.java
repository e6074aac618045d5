/*
 * Carries a device's current firmware version, the newest version, and a flag saying whether the
 * current version is the newest.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class FirmwareEnity implements Serializable {

    private String deviceVersion;//当前固件版本
    private String newVersion;//最新固件版本
    /**
     * okVer is stored on its own, and setting deviceVersion or newVersion never recomputes it.
     * Whoever fills this bean must set it to match; it reads false until set.
     */
    private boolean okVer;//当前固件版本是否是最新。

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isOkVer() {
        return okVer;
    }

    public void setOkVer(boolean okVer) {
        this.okVer = okVer;
    }

    @Override
    public String toString() {
        return "FirmwareEnity{" +
                "deviceVersion='" + deviceVersion + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", okVer=" + okVer +
                '}';
    }
}
