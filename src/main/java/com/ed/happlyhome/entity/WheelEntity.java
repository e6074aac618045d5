/*
 * Wraps one fixed label so a wheel picker can show it through IWheel's getShowText, which returns
 * the text given to the constructor.
 */
package com.ed.happlyhome.entity;

import com.ed.happlyhome.wheel.IWheel;

//Wheel选择简单实体类
public class WheelEntity implements IWheel {

    String text;

    public WheelEntity(String text) {
        this.text = text;
    }

    @Override
    public String getShowText() {
        return text;
    }
}
