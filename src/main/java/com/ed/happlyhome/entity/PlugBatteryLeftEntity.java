/*
 * Groups a year with a list of BatteryLeftEntity items. The list reference is stored and returned
 * without copying.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

/**
 * PlugBatteryLeftEntity 插座电表
 */
public class PlugBatteryLeftEntity implements Serializable{

    /**
     * list : [{"power":100,"mouth":2}]
     * year : 2016
     */
    private List<BatteryLeftEntity> list;
    /**
     * Serializing this object also serializes the list and its elements, which must be
     * serializable for that to succeed. An unset list stays null and prints as list=null.
     */
    private int year;
    public List<BatteryLeftEntity> getList() {
        return list;
    }

    public int getYear() {
        return year;
    }

    public void setList(List<BatteryLeftEntity> list) {
        this.list = list;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "PlugBatteryLeftEntity{" +
                "list=" + list +
                ", year=" + year +
                '}';
    }
}
