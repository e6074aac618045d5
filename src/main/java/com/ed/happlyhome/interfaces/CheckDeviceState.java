package com.ed.happlyhome.interfaces;

public interface CheckDeviceState {
    /**
     * 检测设备状态
     * @param deviceState 设备状态
     */
    void onChick(int deviceState);
}
