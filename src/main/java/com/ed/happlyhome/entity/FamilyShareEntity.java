/*
 * Pairs a list of UserfamilyEntity with a list of SharedeviceEntity in one Serializable object.
 * Both lists are null until set and are stored and returned as the same references the caller
 * supplied. Nothing ties their sizes or contents together.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

public class FamilyShareEntity implements Serializable {
    private List<UserfamilyEntity> userfamilyList;
    private List<SharedeviceEntity> deviceList;

    public List<SharedeviceEntity> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<SharedeviceEntity> deviceList) {
        this.deviceList = deviceList;
    }

    public List<UserfamilyEntity> getUserfamilyList() {
        return userfamilyList;
    }

    public void setUserfamilyList(List<UserfamilyEntity> userfamilyList) {
        this.userfamilyList = userfamilyList;
    }

    @Override
    public String toString() {
        return "FamilyShareEntity{" +
                "userfamilyList=" + userfamilyList +
                ", deviceList=" + deviceList +
                '}';
    }
}
