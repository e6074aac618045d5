/*
 * Holds one feedback record, an int fid and three strings addtime, context and title, with plain
 * accessors and a log string.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class ProblemFeedbackEntity implements Serializable {


    /**
     * fid : 10
     * addtime : 2016-08-08 14:19:58
     * context : 本公司专业生产各类各型螺杆
     * title : 甜甜甜甜甜甜
     */

    private int fid;
    /**
     * addtime is kept as raw text like the sample above; nothing here parses or checks it.
     */
    private String addtime;
    private String context;
    private String title;


    public String getAddtime() {
        return addtime;
    }

    public String getContext() {
        return context;
    }

    public int getFid() {
        return fid;
    }

    public String getTitle() {
        return title;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // fid prints first and title last, e.g. ProblemFeedbackEntity{fid=10, addtime='null',
        // context='null', title='null'} when only fid is set.
        return "ProblemFeedbackEntity{" +
                "fid=" + fid +
                ", addtime='" + addtime + '\'' +
                ", context='" + context + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
