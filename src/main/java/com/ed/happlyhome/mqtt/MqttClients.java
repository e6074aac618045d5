/*
 * Opens the personal MQTT subscription for the signed-in user and passes each decrypted message to
 * a listener. setMqttClient builds the client options from the user's id, asks the previous
 * connection in the static field to disconnect, stores the new one and connects it. When the
 * connect succeeds it subscribes to the personal topic and publishes a retained test message
 * there. Incoming payloads are decrypted and handed to notifiListener. A listener failure, or a
 * failed subscribe or publish, closes the connection.
 */
package com.ed.happlyhome.mqtt;

import android.text.TextUtils;

import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.MqttConfig;
import com.ed.happlyhome.interfaces.MqttNotifiInterfaces;
import com.ed.happlyhome.security.AESOperator;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.hawtdispatch.Dispatch;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.codec.MQTTFrame;

public class MqttClients {
    /**
     * The most recently built connection; each call replaces it so that the earlier one can be
     * closed.
     */
    private static CallbackConnection current;

    public static void setMqttClient(final MqttNotifiInterfaces notifiListener) {
        try {
            // With no user the uid stays -1, giving topic "TOPIC_PERSONAL/-1"; a user with uid 42
            // gets "TOPIC_PERSONAL/42".
            int uid = -1;
            if(GlobalApplication.getInstance().user != null)
               uid = GlobalApplication.getInstance().user.getUid();
            final String topic = "TOPIC_PERSONAL/" + uid;
            final MQTT mqtt = new MQTT();
            mqtt.setHost(MqttConfig.getBroker());
            // MQTT allows one session per client id, so two connections made with the same uid
            // push each other off the broker.
            mqtt.setClientId(MqttConfig.MQTT_CLIENTID_PEERSONAL + "_" + uid);
            // A false clean-session flag asks the broker to keep subscriptions and queued QoS 1
            // messages for this client id across disconnects.
            mqtt.setCleanSession(false);
            // 60-second keep-alive: the client pings when idle, and the broker may drop it after
            // 1.5 times that with no traffic.
            mqtt.setKeepAlive((short) 60);
            mqtt.setUserName("YOUR_MQTT_USERNAME");
            mqtt.setPassword("YOUR_MQTT_PASSWORD");
            mqtt.setWillTopic("willTopic");
            mqtt.setWillMessage("willMessage");
            final QoS qos = QoS.AT_LEAST_ONCE;
            mqtt.setWillQos(qos);
            // The broker publishes this retained will message if the client drops without a clean
            // disconnect.
            mqtt.setWillRetain(true);
            mqtt.setVersion("3.1.1");
            mqtt.setConnectAttemptsMax(10L);
            mqtt.setReconnectAttemptsMax(3L);
            // Delays are in milliseconds: 10, then 20, 40 and so on with multiplier 2, capped at
            // 30000.
            mqtt.setReconnectDelay(10L);
            mqtt.setReconnectDelayMax(30000L);
            mqtt.setReconnectBackOffMultiplier(2);
            mqtt.setReceiveBufferSize(65536);
            mqtt.setSendBufferSize(65536);
            mqtt.setTrafficClass(8);
            // A rate of 0 leaves reading and writing unthrottled.
            mqtt.setMaxReadRate(0);
            mqtt.setMaxWriteRate(0);
            // This connection's callbacks run in order on a serial queue named after the topic.
            mqtt.setDispatchQueue(Dispatch.createQueue(topic));
            mqtt.setTracer(new Tracer() {
                @Override
                public void onReceive(MQTTFrame frame) {

                }

                @Override
                public void onSend(MQTTFrame frame) {

                }

                @Override
                public void debug(String message, Object... args) {

                }
            });
            final CallbackConnection connection = mqtt.callbackConnection();
            // The link made before (an earlier sign-in's home screen) is closed: it would keep the old
            // user's topic and, with the same client id, take the broker session from this one.
            final CallbackConnection old = current;
            // The disconnect is posted to the old connection's own dispatch queue, where
            // CallbackConnection expects its methods to run.
            if (old != null) old.getDispatchQueue().execute(new Runnable() {
                @Override
                public void run() {
                    old.disconnect(null);
                }
            });
            // current is replaced before the new link connects, so a later call closes this one
            // even if it never connected.
            current = connection;
            connection.listener(new Listener() {
                @Override
                public void onPublish(UTF8Buffer utf8Buffer, Buffer buffer, Runnable runnable) {
                    // Bytes are decoded with the platform default charset; empty bodies skip
                    // decryption.
                    String body = new String(buffer.toByteArray());
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            String data = AESOperator.getInstance().decrypt(body);
                            if(TextUtils.isEmpty(data)) {
                                return;
                            }

                            if (notifiListener != null) {
                                notifiListener.notifi(data);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // runnable acknowledges the QoS 1 delivery; decryption errors are caught
                    // above, so they still reach this call.
                    runnable.run();
                }

                @Override
                public void onConnected() {

                }

                @Override
                public void onDisconnected() {

                }

                @Override
                public void onFailure(Throwable throwable) {
                    connection.disconnect(null);
                }
            });
            final Topic[] topics = {new Topic(topic, qos)};
            connection.connect(new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    // Subscribe and publish start only from the connect callback, after the broker
                    // has accepted the session.
                    connection.subscribe(topics, new Callback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] value) {
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            connection.disconnect(null);
                        }
                    });
                    // Publishes the text "test", retained, to the user's own topic; because this
                    // client subscribes there, it can come back through onPublish and go through
                    // decryption.
                    connection.publish(topic, "test".getBytes(), QoS.AT_LEAST_ONCE, true, new Callback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            connection.disconnect(null);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable value) {

                }
            });
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so the caller gets no sign of failure.
            e.printStackTrace();
        }
    }
}
