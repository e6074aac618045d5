/*
 * Holds one device's record as a Serializable bean. It carries identifiers, the owner's account
 * and name, the room, gateway and network addressing, an overall on/off state plus five numbered
 * on/off states, alarm and sensor readings, and a nested list of SwitchEntity. No method computes
 * anything: each getter returns its field and each setter replaces it with no checks, so any int
 * or String, null included, is accepted. Until set, int fields are 0, String fields and the list
 * are null, and pushEnable is false. toString prints every field.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so an instance can pass through Java serialization; when list is set,
 * its elements must also be serializable for that to succeed.
 */
public class DeviceEntity implements Serializable {

    /**
     * 末端属性
     */
    private int udid;
    /**
     * account and username are separate Strings, and setting one never fills in the other.
     */
    private String account;
    private String username;
    /**
     * did, uid, puid, id, deviceId, udid and lid are independent int identifiers. Nothing in this
     * class derives one from another, so each one must be set on its own.
     */
    private int did;
    private int uid;
    /**
     * addtime and createTime hold time as plain text, and nothing here parses them or checks their
     * format.
     */
    private String addtime;
    private String devicename;
    /**
     * dtid and etypename are stored separately, and setting one does not look up or change the
     * other.
     */
    private int dtid;
    private String etypename;
    /**
     * isOnOrOff is kept apart from isOnOrOff1 to isOnOrOff5. Changing it does not change the
     * numbered channels, and changing a channel does not change it.
     */
    private int isOnOrOff;
    /**
     * isOnline is an int, not a boolean, so values other than 0 and 1 can be stored without
     * complaint.
     */
    private int isOnline;
    private int isgive;
    private String mac;
    private String note;
    private int puid;
    /**
     * state, share and isgive are ints with no range check, and each reads 0 until its setter is
     * called.
     */
    private int state;
    private String img;
    private int share;
    /**
     * The explicit 0 equals the default any int field gets, so oper reads 0 until setOper is
     * called.
     */
    private int oper=0;
    private String roomname;
    private int roomtype;
    /**
     * group is a plain stored int, read and written through getGroup and setGroup.
     */
    private int group;
    private int type;
    private int deviceId;
    private int gatewayId;
    private String gatewaySnid;
    /**
     * netaddr and ieee are Strings, while endpoint and profileId are ints. All four are stored
     * exactly as given, with no format check.
     */
    private String netaddr;
    private int profileId;
    private String ieee;
    /**
     * snid and gatewaySnid are separate Strings, and a device holding both keeps them
     * independently.
     */
    private String snid;
    private int endpoint;
    private int zonetype;
    private int lid;
    /**
     * count is an ordinary stored int, not computed from list, so it can differ from the number of
     * entries in list.
     */
    private int count;
    private int isOnOrOff1;//对应控制1
    private int isOnOrOff2;//控制2
    private int isOnOrOff3;//控制3
    private int isOnOrOff4;//控制4
    private int isOnOrOff5;//控制5
    private int gdid;//对应群组的id
    /**
     * alarmState, tamper and electricity are ints that read 0 until set, and any value is
     * accepted.
     */
    private int alarmState;
    private int tamper;
    private int electricity;
    /**
     * pushEnable is the only boolean field, which is why its getter is named isPushEnable rather
     * than getPushEnable.
     */
    private boolean pushEnable;
    /**
     * humidity, temperature and the pm fields are ints, so a fractional reading must be rounded or
     * scaled before it is set.
     */
    private int humidity;
    private int temperature;
    private int id;
    private String createTime;
    private int pm1;
    private int pm250;
    private int pm10;
    private String cat;
    /**
     * list stays null until setList is called, so callers must check it before iterating.
     */
    private List<SwitchEntity> list;

    public int getUdid() {
        return udid;
    }

    public void setUdid(int udid) {
        this.udid = udid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public int getDtid() {
        return dtid;
    }

    public void setDtid(int dtid) {
        this.dtid = dtid;
    }

    public String getEtypename() {
        return etypename;
    }

    public void setEtypename(String etypename) {
        this.etypename = etypename;
    }

    public int getIsOnOrOff() {
        return isOnOrOff;
    }

    public void setIsOnOrOff(int isOnOrOff) {
        this.isOnOrOff = isOnOrOff;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getIsgive() {
        return isgive;
    }

    public void setIsgive(int isgive) {
        this.isgive = isgive;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getOper() {
        return oper;
    }

    public void setOper(int oper) {
        this.oper = oper;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public int getRoomtype() {
        return roomtype;
    }

    public void setRoomtype(int roomtype) {
        this.roomtype = roomtype;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getGatewaySnid() {
        return gatewaySnid;
    }

    public void setGatewaySnid(String gatewaySnid) {
        this.gatewaySnid = gatewaySnid;
    }

    public String getNetaddr() {
        return netaddr;
    }

    public void setNetaddr(String netaddr) {
        this.netaddr = netaddr;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getIeee() {
        return ieee;
    }

    public void setIeee(String ieee) {
        this.ieee = ieee;
    }

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    public int getZonetype() {
        return zonetype;
    }

    public void setZonetype(int zonetype) {
        this.zonetype = zonetype;
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIsOnOrOff1() {
        return isOnOrOff1;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this entity.
     */
    public List<SwitchEntity> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference as it is, so later changes the caller makes to that list
     * show up here and in toString.
     */
    public void setList(List<SwitchEntity> list) {
        this.list = list;
    }

    public void setIsOnOrOff1(int isOnOrOff1) {
        this.isOnOrOff1 = isOnOrOff1;
    }

    public int getIsOnOrOff2() {
        return isOnOrOff2;
    }

    public void setIsOnOrOff2(int isOnOrOff2) {
        this.isOnOrOff2 = isOnOrOff2;
    }

    public int getIsOnOrOff3() {
        return isOnOrOff3;
    }

    public void setIsOnOrOff3(int isOnOrOff3) {
        this.isOnOrOff3 = isOnOrOff3;
    }

    public int getIsOnOrOff4() {
        return isOnOrOff4;
    }

    public void setIsOnOrOff4(int isOnOrOff4) {
        this.isOnOrOff4 = isOnOrOff4;
    }

    public int getIsOnOrOff5() {
        return isOnOrOff5;
    }

    public void setIsOnOrOff5(int isOnOrOff5) {
        this.isOnOrOff5 = isOnOrOff5;
    }

    public int getGdid() {
        return gdid;
    }

    public void setGdid(int gdid) {
        this.gdid = gdid;
    }

    public int getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(int alarmState) {
        this.alarmState = alarmState;
    }

    public int getTamper() {
        return tamper;
    }

    public void setTamper(int tamper) {
        this.tamper = tamper;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public boolean isPushEnable() {
        return pushEnable;
    }

    public void setPushEnable(boolean pushEnable) {
        this.pushEnable = pushEnable;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPm1() {
        return pm1;
    }

    public void setPm1(int pm1) {
        this.pm1 = pm1;
    }

    public int getPm250() {
        return pm250;
    }

    public void setPm250(int pm250) {
        this.pm250 = pm250;
    }

    public int getPm10() {
        return pm10;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and ints are printed bare. An unset String prints
        // as the word null inside quotes, for example account='null'. list prints first, through
        // each SwitchEntity's own toString, or as list=null when unset.
        return "DeviceEntity{" +
                "list=" + list +
                ", udid=" + udid +
                ", account='" + account + '\'' +
                ", username='" + username + '\'' +
                ", did=" + did +
                ", uid=" + uid +
                ", addtime='" + addtime + '\'' +
                ", devicename='" + devicename + '\'' +
                ", dtid=" + dtid +
                ", etypename='" + etypename + '\'' +
                ", isOnOrOff=" + isOnOrOff +
                ", isOnline=" + isOnline +
                ", isgive=" + isgive +
                ", mac='" + mac + '\'' +
                ", note='" + note + '\'' +
                ", puid=" + puid +
                ", state=" + state +
                ", img='" + img + '\'' +
                ", share=" + share +
                ", oper=" + oper +
                ", roomname='" + roomname + '\'' +
                ", roomtype=" + roomtype +
                ", group=" + group +
                ", type=" + type +
                ", deviceId=" + deviceId +
                ", gatewayId=" + gatewayId +
                ", gatewaySnid='" + gatewaySnid + '\'' +
                ", netaddr='" + netaddr + '\'' +
                ", profileId=" + profileId +
                ", ieee='" + ieee + '\'' +
                ", snid='" + snid + '\'' +
                ", endpoint=" + endpoint +
                ", zonetype=" + zonetype +
                ", lid=" + lid +
                ", count=" + count +
                ", isOnOrOff1=" + isOnOrOff1 +
                ", isOnOrOff2=" + isOnOrOff2 +
                ", isOnOrOff3=" + isOnOrOff3 +
                ", isOnOrOff4=" + isOnOrOff4 +
                ", isOnOrOff5=" + isOnOrOff5 +
                ", gdid=" + gdid +
                ", alarmState=" + alarmState +
                ", tamper=" + tamper +
                ", electricity=" + electricity +
                ", pushEnable=" + pushEnable +
                ", humidity=" + humidity +
                ", temperature=" + temperature +
                ", id=" + id +
                ", createTime='" + createTime + '\'' +
                ", pm1=" + pm1 +
                ", pm250=" + pm250 +
                ", pm10=" + pm10 +
                ", cat='" + cat + '\'' +
                '}';
    }
}
