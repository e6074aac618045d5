package com.ed.happlyhome.entity;

import java.io.Serializable;

/**
 * 服务器统一响应: code, msg, data (data 为 AES 加密的 JSON 文本)
 */
public class RespondBean implements Serializable {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
