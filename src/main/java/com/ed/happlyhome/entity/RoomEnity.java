/*
 * Holds two groups of fields in one mutable bean. The first runs from id through deviceCount plus
 * oper and isDefault, and the second from devicename through type. Accessors read and write fields
 * directly with no checks, so an instance filled from one group leaves the other at 0, null or its
 * initializer. toString prints all eighteen fields.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class RoomEnity implements Serializable {

    /**
     * id : 1
     * name : 阳台
     * icon : 0
     * uid : 0
     * deviceCount : 1
     */
    private int id;
    private String name;
    /**
     * icon is a String even though the sample shows 0, so compare it as text, not as a number.
     */
    private String icon;
    private int uid;
    /**
     * deviceCount is stored as given; nothing here counts devices or keeps it in step with other
     * data.
     */
    private int deviceCount;
    /**
     * Starts at 2, not 0, so a fresh instance that never calls setOper already carries 2. Code
     * that needs 0 or 1 must call setOper explicitly.
     */
    private int oper = 2; //0新增房间,1删除房间，2修改房间
    /**
     * isDefault starts false. Its accessors are isDefault() and setDefault(boolean), so under
     * JavaBeans naming the property is called default.
     */
    private boolean isDefault = false;
    /**
     * devicename : 3QUZEA
     * endpoint : 2
     * group : 0
     * img : url
     * udid : 0
     * roomtype : 992
     * isRepeat : 0
     * roomname : 自定义房间
     * sdid : 59	设备ID
     * sid : 0
     * type : 0
     */

    private String devicename;
    private int endpoint;
    private int group;
    private String img;
    private int udid;
    /**
     * roomtype and roomname sit in the second group, apart from id, name and icon above, and
     * nothing here keeps the two groups in sync.
     */
    private int roomtype;
    private int isRepeat;
    private String roomname;
    private int sdid;
    /**
     * sid, sdid, udid, group and endpoint are plain ints. 0 is both the default and a value the
     * sample shows, so an unset field can't be told from a stored 0.
     */
    private int sid;
    private int type;

    public int getDeviceCount() {
        return deviceCount;
    }

    public String getDevicename() {
        return devicename;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public int getGroup() {
        return group;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public String getName() {
        return name;
    }

    public int getOper() {
        return oper;
    }

    public String getRoomname() {
        return roomname;
    }

    public int getRoomtype() {
        return roomtype;
    }

    public int getSdid() {
        return sdid;
    }

    public int getSid() {
        return sid;
    }

    public int getType() {
        return type;
    }

    public int getUdid() {
        return udid;
    }

    public int getUid() {
        return uid;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOper(int oper) {
        this.oper = oper;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public void setRoomtype(int roomtype) {
        this.roomtype = roomtype;
    }

    public void setSdid(int sdid) {
        this.sdid = sdid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUdid(int udid) {
        this.udid = udid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Output follows declaration order; a new instance starts RoomEnity{id=0, name='null',
        // icon='null', uid=0, deviceCount=0, oper=2, isDefault=false, ...
        return "RoomEnity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", uid=" + uid +
                ", deviceCount=" + deviceCount +
                ", oper=" + oper +
                ", isDefault=" + isDefault +
                ", devicename='" + devicename + '\'' +
                ", endpoint=" + endpoint +
                ", group=" + group +
                ", img='" + img + '\'' +
                ", udid=" + udid +
                ", roomtype=" + roomtype +
                ", isRepeat=" + isRepeat +
                ", roomname='" + roomname + '\'' +
                ", sdid=" + sdid +
                ", sid=" + sid +
                ", type=" + type +
                '}';
    }
}
