/*
 * Wraps one PushContentEntity with an int oper, a sendDate string and an int type. The content is
 * stored and returned as the same reference, not a copy.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

public class PushEntity implements Serializable {

    /**
     * oper : 66
     * sendDate : 2016-04-26 18:52:53
     * type : 0
     */
    private PushContentEntity content;
    private int oper;
    private String sendDate;
    private int type;

    public PushContentEntity getContent() {
        return content;
    }

    public int getOper() {
        return oper;
    }

    public String getSendDate() {
        return sendDate;
    }

    public int getType() {
        return type;
    }

    public void setContent(PushContentEntity content) {
        this.content = content;
    }

    public void setOper(int oper) {
        this.oper = oper;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // content's own toString is embedded inside quotes, so the output reads
        // content='PushContentEntity{...}', or content='null' when unset.
        return "PushEntity{" +
                "content='" + content + '\'' +
                ", oper=" + oper +
                ", sendDate='" + sendDate + '\'' +
                ", type=" + type +
                '}';
    }
}
