/*
 * Plain bean, not Serializable, describing a count-down by an int endpoint, a long countTime, an
 * end time kept as text and an int action.
 */
package com.ed.happlyhome.entity;

public class CountDownsEntity {
    private int endpoint;
    private long countTime;
    private String countDownEndTime;
    private int action;

    public int getAction() {
        return action;
    }

    public String getCountDownEndTime() {
        return countDownEndTime;
    }

    public long getCountTime() {
        return countTime;
    }

    /**
     * The int endpoint widens to long on return, so callers get a long even though setEndpoint
     * takes an int.
     */
    public long getEndpoint() {
        return endpoint;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCountDownEndTime(String countDownEndTime) {
        this.countDownEndTime = countDownEndTime;
    }

    /**
     * The int argument widens into the long field, so a countTime above 2147483647 cannot be set
     * through this method.
     */
    public void setCountTime(int countTime) {
        this.countTime = countTime;
    }

    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String toString() {
        return "CountDownsEntity{" +
                "endpoint=" + endpoint +
                ", countTime=" + countTime +
                ", countDownEndTime=" + countDownEndTime +
                ", action=" + action +
                '}';
    }
}
