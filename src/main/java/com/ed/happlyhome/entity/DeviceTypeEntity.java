/*
 * Describes one device type keyed by dtid: its alias, standard, type name, image, note, numeric
 * type and its list of CommandEntity. The accessors store and return values unchanged, and
 * toString prints all eight fields.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

public class DeviceTypeEntity implements Serializable {
    private int dtid;
    private String devicealias;
    private String estandard;
    private String etypename;
    /**
     * The field is named Img with a capital letter, while its accessors are getImg and setImg;
     * toString labels it Img.
     */
    private String Img;
    private String note;
    private int type;
    /**
     * commandList is null until setCommandList is called.
     */
    private List<CommandEntity> commandList;

    /**
     * Returns the stored list itself, so changes made through the result alter this entity's
     * command list.
     */
    public List<CommandEntity> getCommandList() {
        return commandList;
    }

    public void setCommandList(List<CommandEntity> commandList) {
        this.commandList = commandList;
    }

    public int getDtid() {
        return dtid;
    }

    public void setDtid(int dtid) {
        this.dtid = dtid;
    }

    public String getDevicealias() {
        return devicealias;
    }

    public void setDevicealias(String devicealias) {
        this.devicealias = devicealias;
    }

    public String getEstandard() {
        return estandard;
    }

    public void setEstandard(String estandard) {
        this.estandard = estandard;
    }

    public String getEtypename() {
        return etypename;
    }

    public void setEtypename(String etypename) {
        this.etypename = etypename;
    }

    public String getImg() {
        return Img;
    }

    /**
     * No this prefix is needed because the parameter img differs in case from the field Img.
     */
    public void setImg(String img) {
        Img = img;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // commandList comes last and prints each CommandEntity through that class's own toString,
        // or prints null when unset.
        return "DeviceTypeEntity{" +
                "dtid=" + dtid +
                ", devicealias='" + devicealias + '\'' +
                ", estandard='" + estandard + '\'' +
                ", etypename='" + etypename + '\'' +
                ", Img='" + Img + '\'' +
                ", note='" + note + '\'' +
                ", type=" + type +
                ", commandList=" + commandList +
                '}';
    }
}
