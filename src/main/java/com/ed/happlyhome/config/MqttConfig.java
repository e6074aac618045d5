package com.ed.happlyhome.config;

/**
 * @Detail：MQTT 配置. The broker is a setting: the system property {@code happlyhome.mqtt}.
 */
public class MqttConfig {
    public static final String MQTT_CLIENTID_PEERSONAL = "happlyhome_personal";
    public static final String DEFAULT_BROKER = "tcp://mqtt.example:1884";

    public static String getBroker() {
        return System.getProperty("happlyhome.mqtt", DEFAULT_BROKER);
    }
}
