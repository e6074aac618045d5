package standin.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.security.AESOperator;
import com.ed.happlyhome.security.Base64Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's smart-home backend and MQTT broker (test support, not the real service),
 * on loopback only. HTTP: {@code <url>/api/<key>} answers every service key the app posts (see
 * {@link Services}), {@code /upload/}, {@code /type/}, {@code /img/} serve pictures,
 * {@code /c2/IRdata/} the infrared code library, {@code /shop/} the web shop pages and
 * {@code /apk/} the update download. MQTT: an embedded broker; device changes are published to
 * {@code TOPIC_PERSONAL/<uid>} as the AES-encrypted PushEntity JSON the app reads.
 * <p>
 * Point the app here with the system properties {@code happlyhome.server = getUrl()} and
 * {@code happlyhome.mqtt = getMqttUrl()}; this class sets neither.
 */
public final class HomeServer {
    private static final String CLIENT_ID = "standin-home";

    private static HttpServer http;
    private static ExecutorService httpPool;
    private static ScheduledExecutorService clock;
    private static Server broker;
    private static String url, mqttUrl;
    private static Home home;
    private static Services services;
    private static final List<String> published = new ArrayList<>();
    private static volatile int generation;
    private static int idBase = 100;                    // first id of the next state after a stop
    /** MQTT client ids seen since the last reset, the ids of clients from before it (refused), and those subscribed. */
    private static final Set<String> clients = ConcurrentHashMap.newKeySet(), retired = ConcurrentHashMap.newKeySet(),
            subscribed = ConcurrentHashMap.newKeySet();

    private HomeServer() {
    }

    // ================================================================== lifecycle

    /** Starts HTTP and MQTT on free loopback ports with a clean state (a running server is only reset). */
    public static synchronized void start() throws IOException {
        if (http != null) {
            reset();
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        int mqttPort;                                   // the broker reports no port it was given 0 for: pick a free one
        try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            mqttPort = free.getLocalPort();
        }
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        broker = new Server();
        // A client of an earlier app run (a process that is gone) may not come back: refuse its id.
        IAuthenticator auth = (clientId, user, pwd) -> !retired.contains(clientId) && (clients.add(clientId) || true);
        InterceptHandler subs = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin-subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribed.add(msg.getClientID());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        };
        // Clients only read: the pushes come from here. (This broker version kills a session thread on a
        // client's resent QoS 1 publish, e.g. the app's own "test" publish after a reconnect.)
        IAuthorizatorPolicy readOnly = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return false;
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return true;
            }
        };
        broker.startServer(new MemoryConfig(p), Collections.singletonList(subs), null, auth, readOnly);
        mqttUrl = "tcp://127.0.0.1:" + mqttPort;

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpPool = Executors.newFixedThreadPool(4, r -> daemon(r, "standin-home-http"));
        http.setExecutor(httpPool);
        http.createContext("/", HomeServer::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        clock = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-home-clock"));
        clock.scheduleWithFixedDelay(HomeServer::tick, 1, 1, TimeUnit.SECONDS);
        reset();
        log("http " + url + "  mqtt " + mqttUrl);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        httpPool.shutdownNow();
        clock.shutdownNow();
        broker.stopServer();
        idBase = home.nextId + 1000;
        http = null;
        broker = null;
        home = null;
        services = null;
        url = mqttUrl = null;
    }

    /** Forgets every account, device and message. */
    public static synchronized void reset() {
        int firstId = home == null ? idBase : home.nextId + 1000;
        generation++;
        home = new Home(url, HomeServer::publish, firstId);
        services = new Services(home, url);
        synchronized (published) {
            published.clear();
        }
        retireClients();
    }

    /**
     * Drops every MQTT client seen so far and refuses their ids from now on, as for the clients of
     * an app process that has ended (users of a new state have new ids, and so new client ids).
     */
    private static void retireClients() {
        retired.addAll(clients);
        clients.clear();
        subscribed.clear();
        Server b = broker;
        if (b != null)
            for (ClientDescriptor c : b.listConnectedClients()) {
                retired.add(c.getClientID());
                b.disconnectAndPurgeClientState(c.getClientID());
            }
    }

    public static String getUrl() {
        return url;
    }

    public static String getMqttUrl() {
        return mqttUrl;
    }

    public static void main(String[] args) throws Exception {
        start();
        if (args.length >= 2) {
            seedAccount(args[0], args[1]);
            seedDemo(args[0]);
            log("seeded " + args[0]);
        }
        System.out.println("happlyhome.server=" + getUrl());
        System.out.println("happlyhome.mqtt=" + getMqttUrl());
        Thread.currentThread().join();
    }

    // ================================================================== admin (seeding and inspection)

    private static Home home() {
        Home h = home;
        if (h == null) throw new IllegalStateException("HomeServer not started");
        return h;
    }

    private static Home.Account account(Home h, String account) {
        Home.Account a = h.byAccount(account);
        if (a == null) throw new IllegalArgumentException("no account " + account);
        return a;
    }

    /** The last verification code sent to this account (also printed to the log), or null. */
    public static String lastCode(String account) {
        Home h = home();
        synchronized (h) {
            return h.lastCodes.get(account.toLowerCase(Locale.US));
        }
    }

    /** Signs the account in again, as from another phone: the token the app holds turns stale (code 2006). */
    public static void signInElsewhere(String account) {
        Home h = home();
        synchronized (h) {
            h.signIn(account(h, account));
        }
    }

    /** Creates an account with this plain password (or sets the password of an existing one); returns its uid. */
    public static int seedAccount(String account, String password) {
        Home h = home();
        synchronized (h) {
            Home.Account a = h.byAccount(account);
            if (a == null) a = h.createAccount(account, Home.md5(password));
            else a.pwd = Home.md5(password);
            return a.uid;
        }
    }

    /**
     * Gives the account a device of this type (codes as in the app's IDeviceType: 1-26, 100-103).
     * Gateways (4, 22, 25) and IR blasters (10) go to the gateway list; ZigBee devices join the
     * account's first gateway, remotes its first IR blaster (each made when missing). Returns the
     * device as the app sees it (DeviceEntity JSON: did, udid, mac or gatewaySnid/netaddr/endpoint,
     * lid for remotes) or the gateway (GatewayEntity JSON: id, snid, netaddr).
     */
    public static JSONObject seedDevice(String account, int type, String name) {
        Home h = home();
        synchronized (h) {
            JSONObject d = h.addDevice(account(h, account), type, name, null, null);
            return d.containsKey("did") ? h.view(h.ownLink(d.getIntValue("did"))) : Home.pub(d);
        }
    }

    /** A gateway, an IR blaster and one device of every kind a fresh account can control. */
    public static void seedDemo(String account) {
        Object[][] demo = {{4, "Home Gateway"}, {10, "IR Blaster"}, {1, "Desk Plug"}, {2, "Desk Lamp"}, {13, "Power Strip"},
                {24, "Heater Plug"}, {23, "Fan Plug"}, {5, "Hall Switch"}, {6, "Color Bulb"}, {7, "Kettle Plug"}, {9, "Curtain"},
                {3, "Front Door"}, {26, "Cabinet"}, {16, "Climate"}, {17, "Motion"}, {18, "Smoke"}, {21, "Air Quality"},
                {100, "Living TV"}, {101, "Bedroom AC"}};
        for (Object[] d : demo) seedDevice(account, (Integer) d[0], (String) d[1]);
    }

    /** Creates a room for the account holding the devices with these udids; returns the room id. */
    public static int seedRoom(String account, String name, int... udids) {
        Home h = home();
        synchronized (h) {
            JSONObject r = new JSONObject(true);
            r.put("id", h.id());
            r.put("uid", account(h, account).uid);
            r.put("name", name);
            r.put("icon", "icon_room_custom_mb");
            h.rooms.add(r);
            for (int udid : udids) h.link(udid).put("rid", r.getIntValue("id"));
            return r.getIntValue("id");
        }
    }

    /** Creates a scene (type 1 manual, 2 trigger, 3 timed) that switches the device with this udid on (oper 1) or off (0); returns its sid. */
    public static int seedScene(String account, int type, String name, String week, String time, int udid, int oper) {
        Home h = home();
        synchronized (h) {
            JSONObject s = new JSONObject(true);
            s.put("sid", h.id());
            s.put("uid", account(h, account).uid);
            s.put("type", type);
            s.put("name", name);
            s.put("icon", "scene_default_icon");
            s.put("week", week);
            s.put("time", time);
            s.put("enabled", 1);
            JSONObject a = new JSONObject(true);
            a.put("udid", udid);
            a.put("endpoint", 0);
            a.put("oper", oper);
            JSONArray action = new JSONArray();
            action.add(a);
            s.put("condition", new JSONArray());
            s.put("action", action);
            h.scenes.add(s);
            return s.getIntValue("sid");
        }
    }

    /** Makes {@code member} a family member of {@code owner}, as addFamilyMember does. */
    public static void seedFamily(String owner, String member, String relation) {
        Home h = home();
        synchronized (h) {
            Home.Account a = account(h, member);
            JSONObject f = new JSONObject(true);
            f.put("ufid", h.id());
            f.put("uid", account(h, owner).uid);
            f.put("memberid", a.uid);
            f.put("relation", relation);
            f.put("note", a.nickname.isEmpty() ? a.account : a.nickname);
            h.family.add(f);
        }
    }

    /** The account's scenes as held (sid, type, name, week, time, condition, action), in order. */
    public static List<JSONObject> scenes(String account) {
        Home h = home();
        synchronized (h) {
            List<JSONObject> r = new ArrayList<>();
            int uid = account(h, account).uid;
            for (JSONObject s : h.scenes) if (s.getIntValue("uid") == uid) r.add((JSONObject) JSON.parse(s.toJSONString()));
            return r;
        }
    }

    /** Queues a ZigBee device that joins this gateway at the next allowNet call. */
    public static void queueJoin(String gatewaySnid, int type, String name) {
        Home h = home();
        synchronized (h) {
            JSONObject w = new JSONObject();
            w.put("type", type);
            w.put("name", name);
            h.pending.computeIfAbsent(gatewaySnid, k -> new ArrayList<>()).add(w);
        }
    }

    /** Takes a device (by did) or a gateway (by id) on or off line and publishes it. */
    public static void setOnline(int id, boolean online) {
        Home h = home();
        synchronized (h) {
            JSONObject d = h.devices.get(id);
            if (d != null) {
                d.put("isOnline", online ? 1 : 0);
                h.notify(d, online ? 2 : 3, h.content(d, 0), 0);
                return;
            }
            JSONObject g = h.gatewayById(id);
            if (g == null) throw new IllegalArgumentException("no device or gateway " + id);
            g.put("isOnline", online ? 1 : 0);
            for (JSONObject x : h.devices.values())         // its ZigBee devices (or remotes) go with it
                if (g.getString("snid").equals(x.getString("gatewaySnid"))
                        && (g.getIntValue("type") != 10 || g.getString("netaddr").equals(x.getString("netaddr")))) {
                    x.put("isOnline", online ? 1 : 0);
                    h.notify(x, online ? 2 : 3, h.content(x, 0), 0);
                }
        }
    }

    /** A switch of a device is pressed by hand (endpoint 0 = all): the new state is kept and pushed. */
    public static void press(int did, int endpoint, boolean on) {
        Home h = home();
        synchronized (h) {
            JSONObject d = h.devices.get(did);
            if (d == null) throw new IllegalArgumentException("no device " + did);
            h.switchDevice(d, endpoint, on ? 1 : 0);
        }
    }

    /**
     * A sensor or lock reports (as a device would through its gateway): sensorType 1 alarm
     * ("0"/"1"), 2 new log entry, 4 battery %, 5 temperature, 6 humidity, 7 air quality
     * ({"pm10":..,"pm250":..}). The state is kept, logged and published as MQTT type 2 oper 13.
     */
    public static void sensorReport(int did, int sensorType, String data) {
        Home h = home();
        synchronized (h) {
            JSONObject d = h.devices.get(did);
            if (d == null) throw new IllegalArgumentException("no device " + did);
            switch (sensorType) {
                case 1: d.put("alarmState", Integer.parseInt(data)); d.put("state", Integer.parseInt(data)); break;
                case 4: d.put("electricity", Integer.parseInt(data)); break;
                case 5: d.put("temperature", Integer.parseInt(data)); break;
                case 6: d.put("humidity", Integer.parseInt(data)); break;
                case 7: {
                    JSONObject q = JSON.parseObject(data);
                    d.put("pm10", q.getIntValue("pm10"));
                    d.put("pm250", q.getIntValue("pm250"));
                    break;
                }
                default: break;
            }
            JSONArray logs = d.getJSONArray("_logs");
            if (logs != null && (sensorType == 1 || sensorType == 2)) {
                JSONObject log = new JSONObject(true);
                log.put("id", h.id());
                log.put("createTime", Home.now());
                log.put("state", sensorType == 1 ? Integer.parseInt(data) : 1);
                log.put("devicename", d.getString("devicename"));
                log.put("netaddr", d.getString("netaddr"));
                log.put("gatewaySnid", d.getString("gatewaySnid"));
                logs.add(log);
            }
            JSONObject c = h.content(d, d.getIntValue("endpoint"));
            c.put("sensorType", sensorType);
            c.put("data", data);
            h.notify(d, 13, c, 0);
            if (sensorType == 1) h.stateChanged(d, 0, Integer.parseInt(data) == 0 ? 0 : 1);
        }
    }

    /** The held record of a device (did) or gateway (id), internals included; null if none. */
    public static JSONObject device(int id) {
        Home h = home();
        synchronized (h) {
            JSONObject d = h.devices.get(id);
            if (d == null) d = h.gatewayById(id);
            return d == null ? null : (JSONObject) JSON.parse(d.toJSONString());
        }
    }

    /** The account's devices as the app sees them (DeviceEntity JSON, with udid). */
    public static List<JSONObject> devices(String account) {
        Home h = home();
        synchronized (h) {
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject l : h.linksOf(account(h, account).uid)) r.add(h.view(l));
            return r;
        }
    }

    /** The account's gateways and IR blasters. */
    public static List<JSONObject> gateways(String account) {
        Home h = home();
        synchronized (h) {
            List<JSONObject> r = new ArrayList<>();
            int uid = account(h, account).uid;
            for (JSONObject g : h.gateways) if (g.getIntValue("uid") == uid) r.add(Home.pub(g));
            return r;
        }
    }

    /** Whether an MQTT client with this client id is connected to the broker. */
    public static boolean mqttConnected(String clientId) {
        Server b = broker;
        if (b == null) return false;
        for (ClientDescriptor c : b.listConnectedClients()) if (clientId.equals(c.getClientID())) return true;
        return false;
    }

    /** Whether that client is connected and has subscribed (so it gets the pushes from now on). */
    public static boolean mqttSubscribed(String clientId) {
        return subscribed.contains(clientId) && mqttConnected(clientId);
    }

    /** Every PushEntity published so far (plaintext JSON, in order). */
    public static List<String> published() {
        synchronized (published) {
            return new ArrayList<>(published);
        }
    }

    // ================================================================== MQTT

    private static void publish(int uid, JSONObject pushEntity, long delayMs) {
        String json = JSON.toJSONString(pushEntity);
        int gen = generation;
        Runnable send = () -> {
            Server b = broker;
            if (b == null || gen != generation) return;
            synchronized (published) {
                published.add(json);
            }
            String cipher = AESOperator.getInstance().encrypt(json);
            MqttPublishMessage msg = MqttMessageBuilders.publish()
                    .topicName("TOPIC_PERSONAL/" + uid)
                    .retained(false)
                    .qos(MqttQoS.AT_LEAST_ONCE)
                    .payload(Unpooled.copiedBuffer(cipher.getBytes(StandardCharsets.UTF_8)))
                    .build();
            b.internalPublish(msg, CLIENT_ID);
            log("mqtt TOPIC_PERSONAL/" + uid + " " + json);
        };
        if (delayMs <= 0) send.run();
        else clock.schedule(send, delayMs, TimeUnit.MILLISECONDS);
    }

    private static void tick() {
        Home h = home;
        if (h == null) return;
        try {
            synchronized (h) {
                h.tick();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ================================================================== HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) api(ex, path.substring(5));
            else if (path.startsWith(IrLibrary.PREFIX)) irFile(ex, path);
            else if (path.startsWith("/upload/")) upload(ex, path.substring(8));
            else if (path.startsWith("/type/") || path.startsWith("/img/")) file(ex, png(path), "image/png");
            else if (path.startsWith("/shop/")) shop(ex, path.substring(6));
            else if (path.equals("/apk/intelligentControlCenter.apk")) file(ex, apk(), "application/vnd.android.package-archive");
            else file(ex, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void file(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, body);
    }

    /** Code files go out as they are; the brand and model lists inside the envelope {code, msg, data} the app parses. */
    private static void irFile(HttpExchange ex, String path) throws IOException {
        byte[] b = IrLibrary.file(IrLibrary.pathOf(path));
        if (b == null || !path.endsWith(".json")) {
            file(ex, b, "application/octet-stream");
            return;
        }
        JSONObject reply = new JSONObject(true);
        reply.put("code", 200);
        reply.put("msg", message(200));
        reply.put("data", JSON.parse(new String(b, StandardCharsets.UTF_8)));
        file(ex, reply.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String message(int code) {
        switch (code) {
            case 200: return "success";
            case 2001: return "request parameter error";
            case 2003: return "Your session has expired, please sign in again";
            case 2006: return "Your account has signed in on another device";
            case 2007: return "server error";
            default: return "error " + code;
        }
    }

    private static void api(HttpExchange ex, String key) throws IOException {
        Services s = services;
        byte[] body = read(ex.getRequestBody());
        String token = ex.getRequestHeaders().getFirst("token");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int code = 200;
        Object result = null;
        int status = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new Home.Fail(2001);
            if (key.equals("uploadPicture")) {
                String[] name = new String[1];
                byte[] file = multipartFile(type, body, "file", name);
                result = s.upload(token, ex.getRequestHeaders().getFirst("uid"), name[0], file);
            } else {
                JSONObject params = new JSONObject();
                if (type != null && type.toLowerCase(Locale.US).startsWith("application/json")) {
                    JSONObject envelope = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                    String plain = envelope == null ? null : AESOperator.getInstance().decrypt(envelope.getString("data"));
                    if (plain == null) throw new Home.Fail(2001);
                    params = Home.parse(plain);
                } else if (body.length > 0) {
                    for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                        int i = pair.indexOf('=');
                        if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
                result = s.call(key, params, token);
            }
        } catch (Home.Fail f) {
            code = f.code;
            if (f.unknownKey) status = 404;
        } catch (com.alibaba.fastjson.JSONException | ClassCastException e) {
            code = 2001;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 2007;
        }
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", message(code));
        reply.put("data", result == null ? "" : AESOperator.getInstance().encrypt(JSON.toJSONString(result)));
        log("POST /api/" + key + " -> " + code);
        send(ex, status, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes (and file name) of one part of a multipart/form-data body. */
    static byte[] multipartFile(String contentType, byte[] body, String field, String[] fileName) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) throw new Home.Fail(2008);
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            if (head.contains("name=\"" + field + "\"")) {
                int f = head.indexOf("filename=\"");
                if (f >= 0) fileName[0] = head.substring(f + 10, head.indexOf('"', f + 10));
                byte[] out = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            pos = next + 2;
        }
        throw new Home.Fail(2008);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void upload(HttpExchange ex, String name) throws IOException {
        Home h = home;
        byte[] b = null;
        if (h != null) synchronized (h) {
            b = h.uploads.get(name);
        }
        if (b == null && name.equals("default.png")) b = png("/img/avatar.png");
        file(ex, b, name.endsWith(".png") ? "image/png" : "image/jpeg");
    }

    /** A small picture for any image path: a coloured square picked by the name. */
    static byte[] png(String path) {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int hash = path.hashCode();
            g.setColor(new Color(0x60 + (hash & 0x7f), 0x60 + ((hash >> 8) & 0x7f), 0x60 + ((hash >> 16) & 0x7f)));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.fillOval(28, 28, 40, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] apkBytes;

    /** The update package offered by the version key: a small zip. */
    static synchronized byte[] apk() {
        if (apkBytes == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write("<manifest package=\"com.ed.happlyhome\" android:versionName=\"1.0.1\"/>".getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                apkBytes = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return apkBytes;
    }

    /** The shop, orders and address pages; param = Base64(JSON {token, language}). */
    private static void shop(HttpExchange ex, String page) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String param = null;
        if (query != null) for (String q : query.split("&")) if (q.startsWith("param=")) param = URLDecoder.decode(q.substring(6), "UTF-8");
        Home.Account a = null;
        try {
            JSONObject p = JSON.parseObject(new String(Base64Utils.decode(param), StandardCharsets.UTF_8));
            Home h = home;
            if (h != null) synchronized (h) {
                a = h.tokens.get(p.getString("token"));
            }
        } catch (RuntimeException e) {
            a = null;
        }
        String title = page.startsWith("orders") ? "My orders" : page.startsWith("address") ? "My addresses" : page.startsWith("index") ? "Shop" : null;
        if (title == null) {
            file(ex, null, null);
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        if (a == null) {
            html.append("<p id=\"signin\">Please sign in.</p>");
        } else {
            html.append("<p id=\"user\">").append(escape(a.account)).append("</p>");
            if (title.equals("Shop")) {
                for (int t : new int[]{1, 2, 4, 6, 9, 16}) html.append("<div class=\"item\">").append(Home.typeInfo(t)[1]).append("</div>");
            } else {
                html.append("<p class=\"empty\">Nothing here yet.</p>");
            }
        }
        html.append("<button id=\"back\" onclick=\"window.smart &amp;&amp; smart.onBack()\">Back</button></body></html>");
        send(ex, 200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void log(String s) {
        System.out.println("[standin-home] " + s);
    }
}
