/*
 * Groups a String key with a list of InfrareEntity. Nothing checks that the key matches the
 * entries, and the list is stored and returned by reference and is null until set.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;
import java.util.List;

public class InfrareBaseEntity implements Serializable {
    private String key;
    private List<InfrareEntity> list;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<InfrareEntity> getList() {
        return list;
    }

    public void setList(List<InfrareEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "InfrareBaseEntity{" +
                "key='" + key + '\'' +
                ", list=" + list +
                '}';
    }
}
