/*
 * Serializable bean pairing an int dcid with a cmdname string, with plain accessors and a toString
 * that shows both.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class CommandEntity implements Serializable {
    private int dcid;
    private String cmdname;

    public String getCmdname() {
        return cmdname;
    }

    public int getDcid() {
        return dcid;
    }

    public void setCmdname(String cmdname) {
        this.cmdname = cmdname;
    }

    public void setDcid(int dcid) {
        this.dcid = dcid;
    }

    @Override
    public String toString() {
        return "CommandEntity{" +
                "dcid=" + dcid +
                ", cmdname='" + cmdname + '\'' +
                '}';
    }
}
