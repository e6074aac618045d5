/*
 * Describes one pending update to an item in a list. It holds the item's position in that list,
 * its on/off state, device name, device id and an update type. It is a Serializable bean with
 * accessors and a toString over all five fields.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//更新数据实体类
public class UpdateDataEntity implements Serializable{
    /**
     * An index into the list this entry refers to; nothing here checks it against that list's size
     * or keeps it current if the list is reordered.
     */
    private int positions; //该实体类在List中的位置
    private int isOnOrOff; //是否开启
    private String deviceName; //设备名称
    private int id; //设备号
    /**
     * This class defines no constants for type, so the meaning of each value rests with the code
     * that reads it.
     */
    private int type; //更新类型

    public String getDeviceName() {
        return deviceName;
    }

    public int getId() {
        return id;
    }

    public int getIsOnOrOff() {
        return isOnOrOff;
    }

    public int getPositions() {
        return positions;
    }

    public int getType() {
        return type;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsOnOrOff(int isOnOrOff) {
        this.isOnOrOff = isOnOrOff;
    }

    public void setPositions(int positions) {
        this.positions = positions;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "UpdateDataEntity{" +
                "positions=" + positions +
                ", isOnOrOff=" + isOnOrOff +
                ", deviceName='" + deviceName + '\'' +
                ", id=" + id +
                ", type=" + type +
                '}';
    }
}
