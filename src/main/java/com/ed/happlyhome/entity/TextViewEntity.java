/*
 * Pairs an Android TextView with a day number and a show flag for adding times by selecting days.
 * It offers an empty constructor and one that takes all three values, and unlike its neighbours it
 * has no toString.
 */
package com.ed.happlyhome.entity;

import android.widget.TextView;

import java.io.Serializable;

//文本选择时间添加实体数据
public class TextViewEntity implements Serializable{

    private TextView tvView; //文本控件
    private int whatDay; //文本日期
    /**
     * Is 0 when the no-argument constructor is used; the three-argument constructor replaces it
     * with the value passed in.
     */
    private int isShow = 0; //是否显示

    public TextViewEntity() {
    }

    public int getIsShow() {
        return isShow;
    }

    public TextView getTvView() {
        return tvView;
    }

    public int getWhatDay() {
        return whatDay;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setTvView(TextView tvView) {
        this.tvView = tvView;
    }

    public void setWhatDay(int whatDay) {
        this.whatDay = whatDay;
    }

    public TextViewEntity(TextView tvView, int whatDay, int isShow) {
        this.tvView = tvView;
        this.whatDay = whatDay;
        this.isShow = isShow;
    }
}
