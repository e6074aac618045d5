package standin.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Wi-Fi devices waiting on the local network to be set up (test support), on one
 * loopback UDP port: the app's settings happlyhome.lan.broadcast / happlyhome.lan.port point here.
 * It hears the AirKiss stream the app sends (only the packet lengths carry data, as
 * com.ed.happlyhome.utils.AirKissEncoder lays them out), keeps the Wi-Fi name and password it
 * carries and answers, as a configured device does, with the stream's random byte to UDP
 * {@link #AIRKISS_REPLY_PORT} on loopback; and it answers a discovery request
 * {"cmd":"discover","type":N} with one JSON datagram per offered device of that type:
 * {"mac","type","name","sn"}.
 */
public final class LanDevices {
    public static final int AIRKISS_REPLY_PORT = 10000;

    private static DatagramSocket socket;
    private static final List<JSONObject> offered = new ArrayList<>();
    private static volatile String ssid, password;

    private LanDevices() {
    }

    /** Starts listening (once) on a free loopback port and forgets earlier devices; returns the port. */
    public static synchronized int start() throws Exception {
        synchronized (offered) {
            offered.clear();
        }
        ssid = password = null;
        if (socket == null) {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread t = new Thread(LanDevices::serve, "standin-lan");
            t.setDaemon(true);
            t.start();
        }
        return socket.getLocalPort();
    }

    /** A device of this type that answers discovery. */
    public static void offer(String mac, int type, String name) {
        JSONObject d = new JSONObject(true);
        d.put("mac", mac);
        d.put("type", type);
        d.put("name", name);
        d.put("sn", "SN" + mac.replace(":", ""));
        synchronized (offered) {
            offered.add(d);
        }
    }

    /** The Wi-Fi name heard in the last complete AirKiss stream, or null. */
    public static String ssid() {
        return ssid;
    }

    public static String password() {
        return password;
    }

    private static void serve() {
        byte[] buf = new byte[2048];
        Decoder airkiss = new Decoder();
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (p.getLength() > 0 && buf[0] == '{') {
                    discover(new String(buf, 0, p.getLength(), StandardCharsets.UTF_8), p);
                } else if (airkiss.add(p.getLength())) {
                    ssid = airkiss.ssid;
                    password = airkiss.password;
                    byte[] reply = new byte[20];
                    java.util.Arrays.fill(reply, airkiss.random);
                    socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), AIRKISS_REPLY_PORT));
                    airkiss = new Decoder();
                }
            } catch (Exception e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private static void discover(String text, DatagramPacket from) throws Exception {
        JSONObject req = JSON.parseObject(text);
        if (!"discover".equals(req.getString("cmd"))) return;
        List<JSONObject> list;
        synchronized (offered) {
            list = new ArrayList<>(offered);
        }
        for (JSONObject d : list) {
            if (req.containsKey("type") && req.getIntValue("type") != d.getIntValue("type")) continue;
            byte[] b = d.toJSONString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(b, b.length, from.getSocketAddress()));
        }
    }

    /** Reads the lengths back: total length (magic), password length (preamble), then the data groups. */
    static final class Decoder {
        int dataLen = -1, pwdLen = -1, hiMagic = -1, hiPwd = -1, index = -1, prev = -1, filled;
        byte[] data;
        boolean[] have;
        String ssid, password;
        byte random;

        /** True when the stream is complete. */
        boolean add(int v) {
            int last = prev;
            prev = v;
            if (v >= 0x100) {
                if (data == null || index < 0) return false;
                int at = index * 4 + offset++;
                if (at < data.length && !have[at]) {
                    data[at] = (byte) v;
                    have[at] = true;
                    if (++filled == data.length && pwdLen >= 0) {
                        password = new String(data, 0, pwdLen, StandardCharsets.UTF_8);
                        random = data[pwdLen];
                        ssid = new String(data, pwdLen + 1, data.length - pwdLen - 1, StandardCharsets.UTF_8);
                        return true;
                    }
                }
                return false;
            }
            if (v >= 0x80) {
                if (last >= 0x80 && last < 0x100) {
                    index = v & 0x7F;
                    offset = 0;
                }
                return false;
            }
            switch (v & 0xF0) {
                case 0x00: hiMagic = v & 0x0F; break;
                case 0x10:
                    if (hiMagic >= 0 && last >= 0 && last < 0x10 && data == null) {
                        dataLen = hiMagic << 4 | (v & 0x0F);
                        data = new byte[dataLen];
                        have = new boolean[dataLen];
                    }
                    break;
                case 0x40: hiPwd = v & 0x0F; break;
                case 0x50: if (hiPwd >= 0) pwdLen = hiPwd << 4 | (v & 0x0F); break;
                default: break;
            }
            return false;
        }

        int offset;
    }
}
