/*
 * Serializable bean for one record holding energy and createdTime as Strings and current,
 * activePower, voltage, month, year, did and id as ints. No field is parsed or validated; every
 * value is stored exactly as given, and each int reads 0 until set.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class BatteryLeftEntity implements Serializable {

    /**
     * energy is a String while the other measurements are ints, so a value such as 12.5 is kept as
     * text instead of being truncated to 12.
     */
    private String energy;
    private int current;
    private int activePower;
    private int voltage;
    /**
     * month and year are separate ints with no range check, so a month of 13 or a year of 0 is
     * stored unchanged.
     */
    private int month;
    private int year;
    private int did;
    private String createdTime;
    private int id;

    public int getActivePower() {
        return activePower;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getCurrent() {
        return current;
    }

    public int getDid() {
        return did;
    }

    public String getEnergy() {
        return energy;
    }

    public int getId() {
        return id;
    }

    public int getMonth() {
        return month;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getYear() {
        return year;
    }

    public void setActivePower(int activePower) {
        this.activePower = activePower;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, and only the two String fields are wrapped in quotes.
        return "BatteryLeftEntity{" +
                "energy='" + energy + '\'' +
                ", current=" + current +
                ", activePower=" + activePower +
                ", voltage=" + voltage +
                ", month=" + month +
                ", year=" + year +
                ", did=" + did +
                ", createdTime='" + createdTime + '\'' +
                ", id=" + id +
                '}';
    }
}
