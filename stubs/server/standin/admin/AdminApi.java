package standin.admin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's admin API (firmware check "deviceupgrade" and app check "appcheck",
 * both GET <base>?d=<command><json>, the JSON sent unescaped as the app builds it) and for the app
 * package it offers (<base>apk/sxys.apk), on loopback. start() points the app at it through
 * system properties privaria.firmware.api and privaria.app.api.
 * Seeding: firmware (newest firmware number, 0 = none), appVersionCode (0 = none).
 */
public final class AdminApi {
    private static ServerSocket server;
    /** Newest firmware offered to every device (three decimal digits, e.g. 137); 0 offers none. */
    public static volatile int firmware;
    /** Newest app version code offered; 0 offers none. */
    public static volatile int appVersionCode;
    /** Bytes of the offered app package. */
    public static final byte[] APK = "stand-in apk".getBytes(StandardCharsets.UTF_8);

    private AdminApi() {
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = server.accept();
                        new Thread(() -> serve(s), "AdminApi-conn").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "AdminApi");
            t.setDaemon(true);
            t.start();
            System.setProperty("privaria.firmware.api", base());
            System.setProperty("privaria.app.api", base());
        }
        return base();
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/admin/api/";
    }

    private static void serve(Socket s) {
        try (Socket c = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            while (true) {
                String h = in.readLine();
                if (h == null || h.isEmpty()) break;
            }
            String[] parts = line == null ? new String[0] : line.split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            byte[] body;
            if (target.endsWith("/apk/sxys.apk")) {
                // Every request for the package gets these few text bytes, not a ZIP archive, so
                // unlike a real Android app package, Android cannot install the download.
                body = APK;
            } else {
                int q = target.indexOf("?d=");
                body = answer(q < 0 ? "" : URLDecoder.decode(target.substring(q + 3).replace("+", "%2B"), "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private static String answer(String d) {
        try {
            int b = d.indexOf('{');
            String cmd = b < 0 ? d : d.substring(0, b);
            JSONObject req = b < 0 ? new JSONObject() : new JSONObject(d.substring(b));
            JSONObject r = new JSONObject().put("ret", 0);
            if (cmd.equals("deviceupgrade")) {
                JSONArray out = new JSONArray();
                JSONArray devs = req.optJSONArray("devices");
                for (int i = 0; devs != null && i < devs.length(); i++) {
                    JSONObject dev = devs.getJSONObject(i);
                    boolean newer = firmware > dev.optInt("version");
                    // The fw/ URLs below point back at this server, which has no fw/ path. Such a
                    // request has no "?d=", so answer("") gets an empty command and returns
                    // {"ret":500}. A firmware download therefore receives that JSON text instead
                    // of a firmware image.
                    out.put(new JSONObject().put("deviceid", dev.optString("deviceid"))
                            .put("devicename", dev.optString("devicename")).put("canupgrade", newer)
                            .put("version", newer ? firmware : dev.optInt("version"))
                            .put("url", base() + "fw/" + firmware + ".bin").put("url2", base() + "fw/" + firmware + ".mcu")
                            .put("changelog", "stand-in firmware " + firmware));
                }
                r.put("devices", out);
            } else if (cmd.equals("appcheck")) {
                r.put("latestversioncode", Math.max(appVersionCode, req.optInt("version")))
                        .put("latestversion", "9." + appVersionCode).put("url", base() + "apk/sxys.apk")
                        .put("changelog", "stand-in app " + appVersionCode);
            } else {
                r.put("ret", 500);
            }
            return r.toString();
        } catch (JSONException e) {
            return "{\"ret\":500}";
        }
    }
}
