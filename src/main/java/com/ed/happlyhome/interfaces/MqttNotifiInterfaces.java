/*
 * Receives each decrypted, non-empty MQTT message body as text.
 */
package com.ed.happlyhome.interfaces;

public interface MqttNotifiInterfaces {
    void notifi(String buffer);
}
