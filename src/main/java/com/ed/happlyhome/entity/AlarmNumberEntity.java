/*
 * Serializable bean pairing a note with a list of phone strings. setPhones stores the given list
 * reference and getPhones returns that same list, so changes made through either one are shared.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

public class AlarmNumberEntity implements Serializable {
    private String note;
    private List<String> phones;

    public String getNote() {
        return note;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    @Override
    public String toString() {
        return "AlarmNumberEntity{" +
                "note='" + note + '\'' +
                ", phones=" + phones +
                '}';
    }
}
