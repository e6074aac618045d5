/*
 * Serializable pair of strings, url and img, with plain accessors and a toString that quotes both;
 * unset fields stay null.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class AdvEntity implements Serializable {
    private String url;
    private String img;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AdvEntity{" +
                "url='" + url + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
