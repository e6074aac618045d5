package com.ed.happlyhome.interfaces;

public interface ICallBack {
    /**
     * 获取数据
     * @param record 类型可以是任意类型
     */
    void onCallBack(Object record);
}
