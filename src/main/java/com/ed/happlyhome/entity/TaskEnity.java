/*
 * Bundles a task under a name and room type with three lists of RoomEnity: all devices, the
 * devices that satisfy the conditions, and the action devices. Setters store the lists by
 * reference and getters return the same references. Changes made to a list through either side
 * therefore show up in this object.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

//任务消息实体类
public class TaskEnity implements Serializable {
    private int roomtype; //设备的房间类型
    private String name; //任务名称
    /**
     * This list and the two below stay null until their setters run, so callers iterating them
     * must handle null.
     */
    private List<RoomEnity> list; //设备集合
    private List<RoomEnity> condition; //所有满足条件的设备集合
    private List<RoomEnity> action; //动作设备集合

    public List<RoomEnity> getAction() {
        return action;
    }

    public List<RoomEnity> getCondition() {
        return condition;
    }

    public List<RoomEnity> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getRoomtype() {
        return roomtype;
    }

    public void setAction(List<RoomEnity> action) {
        this.action = action;
    }

    public void setCondition(List<RoomEnity> condition) {
        this.condition = condition;
    }

    public void setList(List<RoomEnity> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomtype(int roomtype) {
        this.roomtype = roomtype;
    }

    @Override
    public String toString() {
        // Each list prints through List.toString, which calls toString on every RoomEnity, so the
        // output grows with the number of entries.
        return "TaskEnity{" +
                "roomtype=" + roomtype +
                ", name='" + name + '\'' +
                ", list=" + list +
                ", condition=" + condition +
                ", action=" + action +
                '}';
    }
}
