/*
 * Holds one tracking record as eleven mutable fields that callers fill through setters and read
 * back through getters. No method checks or converts a value. traces, pickerInfo and senderInfo
 * are plain Strings here, not nested objects. toString renders every field for logging.
 */
package com.ed.happlyhome.entity;

import java.io.Serializable;

/**
 * 物流信息
 * <p/>
 */
public class LogisticsEntity implements Serializable {

    /**
     * The accessors keep the lowercase leading e as geteBusinessID and seteBusinessID, so renaming
     * this field means renaming both methods to keep them paired.
     */
    private String eBusinessID;
    private String orderCode;
    private String shipperCode;
    private String logisticCode;
    /**
     * Defaults to false, so a record whose setter never ran reads as unsuccessful.
     */
    private boolean success;
    private String reason;
    private String state;
    private String callBack;
    private String traces;
    private String pickerInfo;
    private String senderInfo;


    public String getCallBack() {
        return callBack;
    }

    public String getLogisticCode() {
        return logisticCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getPickerInfo() {
        return pickerInfo;
    }

    public String getReason() {
        return reason;
    }

    public String getSenderInfo() {
        return senderInfo;
    }

    public String getShipperCode() {
        return shipperCode;
    }

    public String getState() {
        return state;
    }

    public String getTraces() {
        return traces;
    }

    public String geteBusinessID() {
        return eBusinessID;
    }

    /**
     * This boolean getter uses the is prefix rather than get, so code looking for getSuccess won't
     * find it.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    public void setLogisticCode(String logisticCode) {
        this.logisticCode = logisticCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setPickerInfo(String pickerInfo) {
        this.pickerInfo = pickerInfo;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSenderInfo(String senderInfo) {
        this.senderInfo = senderInfo;
    }

    public void setShipperCode(String shipperCode) {
        this.shipperCode = shipperCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTraces(String traces) {
        this.traces = traces;
    }

    public void seteBusinessID(String eBusinessID) {
        this.eBusinessID = eBusinessID;
    }

    @Override
    public String toString() {
        // success is wrapped in quotes like the strings, so true prints as success='true'. Fields
        // print in a different order than declared, with callBack before state.
        return "LogisticsEntity{" +
                "eBusinessID='" + eBusinessID + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", shipperCode='" + shipperCode + '\'' +
                ", logisticCode='" + logisticCode + '\'' +
                ", success='" + success + '\'' +
                ", callBack='" + callBack + '\'' +
                ", state='" + state + '\'' +
                ", reason='" + reason + '\'' +
                ", traces='" + traces + '\'' +
                ", pickerInfo='" + pickerInfo + '\'' +
                ", senderInfo='" + senderInfo + '\'' +
                '}';
    }
}
