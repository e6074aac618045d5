package com.ed.happlyhome.interfaces;

public interface IDeviceType {
    // Wi-Fi插座 EP100
    int WIFI_OUTLET_EP100 = 1;

    // Wi-Fi台灯 EA200
    int WIFI_DESK_LAMP_EA200 = 2;

    // ZigBee门锁 E6
    int ZIGBEE_DOOR_LOCK_E6 = 3;

    // ZigBee网线网关
    int ZIGBEE_CABLE_GATEWAY = 4;

    // ZigBee开关面板
    int ZIGBEE_SWITCH_PANEL = 5;

    // ZigBee调色灯泡
    int ZIGBEE_COLOURFUL_LIGHTS = 6;

    // ZigBee插座
    int ZIGBEE_OUTLET = 7;

    // Wi-Fi插座 EP100S
    int WIFI_OUTLET_EP100S = 8;

    // ZigBee窗帘电机
    int ZIGBEE_CURTAIN_MOTOR = 9;

    // ZigBee红外遥控器
    int ZIGBEE_INFRARED = 10;

    // Wi-Fi门锁 E8
    int WIFI_DOOR_LOCK_E8 = 11;

    // Wi-Fi插座 EP500
    int WIFI_OUTLET_EP500 = 12;

    // Wi-Fi插座 EP300
    int WIFI_OUTLET_EP300 = 13;

    // Wi-Fi插座 EP200
    int WIFI_OUTLET_EP200 = 14;

    // Wi-Fi太阳能摄像机
    int WIFI_SOLAR_CAMERA = 15;

    // ZigBee温湿度传感器
    int ZIGBEE_TEMPERATURE_HUMIDITY_SEBSOR = 16;

    // ZigBee红外人体感应器
    int ZIGBEE_INFRARED_BODY_SEBSOR = 17;

    // ZigBee烟雾传感器
    int ZIGBEE_SMOKE_SEBSOR = 18;

    // ZigBee一氧化碳传感器
    int ZIGBEE_CARBON_MONOXIDE_SEBSOR = 19;

    // ZigBee燃气传感器
    int ZIGBEE_GAS_SEBSOR = 20;

    // ZigBee空气质量传感器
    int ZIGBEE_AIR_QUALITY_SEBSOR = 21;

    // ZigBee无线网关
    int ZIGBEE_WIRELESS_GATEWAY = 22;

    // Wi-Fi插座 EP1
    int WIFI_OUTLET_EP1 = 23;

    // Wi-Fi插座 EP1_S
    int WIFI_OUTLET_EP1_S = 24;

    // 蜂窝移动信号ZigBee网关
    int CELLS_ZIGBEE_GATEWAY = 25;

    // 智能柜锁
    int SMART_CABINET_LOCK = 26;

    // 红外-TV
    int INFRARED_TV = 100;

    // 红外-空调
    int INFRARED_AIR_CONDITIONING = 101;

    // 红外-机顶盒
    int INFRARED_STB = 102;

    // 红外-自定义
    int INFRARED_CUSTOM = 103;
}
