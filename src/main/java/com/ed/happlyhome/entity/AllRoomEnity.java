/*
 * Serializable bean whose list field holds a single String rather than a collection, next to an
 * int defaultCount that reads 0 until set; both have plain accessors.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class AllRoomEnity implements Serializable {
    private String list;
    private int defaultCount;

    public int getDefaultCount() {
        return defaultCount;
    }

    public String getList() {
        return list;
    }

    public void setDefaultCount(int defaultCount) {
        this.defaultCount = defaultCount;
    }

    public void setList(String list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "AllRoomEnity{" +
                "list='" + list + '\'' +
                ", defaultCount=" + defaultCount +
                '}';
    }
}
