/*
 * Callback pair for asking the MQTT link to reconnect or disconnect.
 */
package com.ed.happlyhome.interfaces;

public interface MqttConnStatusInterfaces {
    // MQTT重连
    void reconnect();

    // MQTT断开连接
    void disconnect();
}
