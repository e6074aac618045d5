/*
 * Holds a room name, a device name and an int operation for a scene entry. The only constructor
 * takes all three, so every instance starts with them set; setters can change them later.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

//情景模式
public class TriggerSceneEnity implements Serializable {
    private String rname; //房间名字
    private String dname; //设备名字
    /**
     * The = 0 initializer is always overwritten by the constructor, so the field holds whatever
     * oper value was passed.
     */
    private int oper = 0; //操作

    /**
     * Arguments arrive as room name, device name, operation; they are assigned in a different
     * order, which makes no difference.
     */
    public TriggerSceneEnity(String rname, String dname, int oper) {
        this.dname = dname;
        this.oper = oper;
        this.rname = rname;
    }

    public String getDname() {
        return dname;
    }

    public int getOper() {
        return oper;
    }

    public String getRname() {
        return rname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setOper(int oper) {
        this.oper = oper;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    @Override
    public String toString() {
        return "TriggerSceneEnity{" +
                "rname='" + rname + '\'' +
                ", dname='" + dname + '\'' +
                ", oper=" + oper +
                '}';
    }
}
