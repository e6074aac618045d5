/*
 * Bundles the home screen's gateways, default device list, rooms and adverts into one Serializable
 * object. The four lists are independent, start as null, and are stored and returned by reference
 * with no copying, so a caller that edits a returned list edits this object.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页内容数据
 **/
public class HomeDataEntity implements Serializable {

    private List<GatewayEntity> gateway;
    private List<DeviceEntity> dafaultDevice;//末端设备（默认首页的列表数据）
    private List<RoomEnity> room;
    /**
     * AdvEntity is named by its full package path; since it is in the same package, this resolves
     * to the same class the simple name would.
     */
    private List<com.ed.happlyhome.entity.AdvEntity> adv;

    public List<com.ed.happlyhome.entity.AdvEntity> getAdv() {
        return adv;
    }

    public void setAdv(List<com.ed.happlyhome.entity.AdvEntity> adv) {
        this.adv = adv;
    }

    public List<DeviceEntity> getDafaultDevice() {
        return dafaultDevice;
    }

    public void setDafaultDevice(List<DeviceEntity> dafaultDevice) {
        this.dafaultDevice = dafaultDevice;
    }

    public List<GatewayEntity> getGateway() {
        return gateway;
    }

    public void setGateway(List<GatewayEntity> gateway) {
        this.gateway = gateway;
    }

    public List<RoomEnity> getRoom() {
        return room;
    }

    public void setRoom(List<RoomEnity> room) {
        this.room = room;
    }

    @Override
    public String toString() {
        // Each list prints through its elements' own toString, or as null when unset.
        return "HomeDataEntity{" +
                "gateway=" + gateway +
                ", dafaultDevice=" + dafaultDevice +
                ", room=" + room +
                ", adv=" + adv +
                '}';
    }
}
