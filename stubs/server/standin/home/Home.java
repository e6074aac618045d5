/*
 * Keeps every account, token, gateway, device, link, room, scene, timer and countdown in in-memory
 * maps and lists, with ids drawn from one counter, and turns request parameters into values
 * through str, need and num, which throw Fail with a code. A device change goes through
 * switchDevice, which updates the held device, builds a PushEntity from content and pushEntity,
 * and sends it to every user linked to that device through Push; stateChanged then runs enabled
 * trigger scenes, with nesting capped by triggerDepth. An outside clock calls tick: due countdowns
 * are checked on each call, while timers and timed scenes run once per new minute, and Wi-Fi
 * timers are compared in UTC. Removing a device also drops its links, timers, countdowns and scene
 * entries. Removing a gateway removes its devices and blasters, with delayed pushes. The Random
 * seeded with 7 gives the same codes, MACs and netaddrs for the same order of calls.
 */
package standin.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.security.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the smart-home backend's state (test support, not the real service): accounts,
 * gateways, devices, rooms, scenes, timers, lock data, family shares and the rest, held in memory,
 * and one method per service key. Device commands change the held device and go out as the app's
 * MQTT PushEntity through {@link Push}.
 */
final class Home {

    /** A service error: the reply carries this code. */
    static final class Fail extends RuntimeException {
        final int code;
        final boolean unknownKey;

        Fail(int code) {
            this(code, false);
        }

        Fail(int code, boolean unknownKey) {
            super(null, null, false, false);
            this.code = code;
            this.unknownKey = unknownKey;
        }
    }

    /** Where pushes go: a user's topic, an already built PushEntity. */
    interface Push {
        void send(int uid, JSONObject pushEntity, long delayMs);
    }

    static final class Account {
        int uid;
        String account, pwd, token, nickname = "", mphone = "", email = "", birthday = "", img = "",
                areaCode = "", addtime;
        int sex;
    }

    private final Push push;
    private final String base;
    private final Random random = new Random(7);
    int nextId;

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, Integer> oldTokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();          // account|codeType -> code|expiry
    final Map<String, String> lastCodes = new HashMap<>();      // account -> last code
    final Map<String, String> tempCodes = new HashMap<>();      // tempCode -> account|codeType
    final List<JSONObject> gateways = new ArrayList<>();
    final Map<Integer, JSONObject> devices = new LinkedHashMap<>();   // did -> device
    final List<JSONObject> links = new ArrayList<>();               // udid, uid, did, isgive, rid
    final List<JSONObject> rooms = new ArrayList<>();
    final List<JSONObject> scenes = new ArrayList<>();
    final List<JSONObject> timers = new ArrayList<>();
    final Map<String, JSONObject> countdowns = new HashMap<>();   // did|endpoint
    final List<JSONObject> family = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, List<JSONObject>> pending = new HashMap<>(); // gateway snid -> waiting to join
    final Map<String, byte[]> uploads = new HashMap<>();

    /** Ids start at firstId, so a new state never reuses the ids (and MQTT topics) of an old one. */
    Home(String base, Push push, int firstId) {
        this.base = base;
        this.push = push;
        this.nextId = firstId;
    }

    // ------------------------------------------------------------------ reference data

    /** type -> {dtid, name, image, kind}; kind w = Wi-Fi, z = ZigBee behind a gateway, g = gateway, r = IR remote. */
    static final Object[][] TYPES = {
            {1, "EP100", "w"}, {2, "EA200", "w"}, {3, "E6", "z"}, {4, "ZigBee Gateway", "g"},
            {5, "Switch Panel", "z"}, {6, "Color Bulb", "z"}, {7, "ZigBee Plug", "z"}, {8, "EP100S", "w"},
            {9, "Curtain Motor", "z"}, {10, "IR Blaster", "g"}, {11, "E8", "w"}, {12, "EP500", "w"},
            {13, "EP300", "w"}, {14, "EP200", "w"}, {15, "Solar Camera", "w"}, {16, "Temp/Humidity Sensor", "z"},
            {17, "PIR Sensor", "z"}, {18, "Smoke Sensor", "z"}, {19, "CO Sensor", "z"}, {20, "Gas Sensor", "z"},
            {21, "Air Quality Sensor", "z"}, {22, "Wireless Gateway", "g"}, {23, "EP1", "w"}, {24, "EP1_S", "w"},
            {25, "Cellular Gateway", "g"}, {26, "Cabinet Lock", "z"},
            {100, "TV", "r"}, {101, "Air Conditioner", "r"}, {102, "Set-top Box", "r"}, {103, "Custom", "r"}};

    static final int[][] GROUPS = {{1001, 1, 2, 8, 12, 13, 14, 23, 24}, {1002, 3, 5, 6, 7, 9, 10, 26},
            {1003, 16, 17, 18, 19, 20, 21}, {1004, 4, 22, 25}, {1005, 11, 15}};
    static final String[] GROUP_NAMES = {"Wi-Fi", "ZigBee", "Sensors", "Gateways", "Cameras & Locks"};

    static Object[] typeInfo(int type) {
        for (Object[] t : TYPES) if ((Integer) t[0] == type) return t;
        return null;
    }

    static String kind(int type) {
        Object[] t = typeInfo(type);
        return t == null ? "" : (String) t[2];
    }

    static int channels(int type) {
        switch (type) {
            case 5: return 3;
            case 12: return 5;
            case 13: return 3;
            case 14: return 2;
            default: return 1;
        }
    }

    static boolean metered(int type) {
        return type == 1 || type == 8 || type == 12 || type == 13 || type == 14 || type == 23 || type == 24 || type == 7;
    }

    String img(int type) {
        return base + "/type/t" + type + ".png";
    }

    JSONObject typeEntity(int type) {
        Object[] t = typeInfo(type);
        JSONObject o = new JSONObject(true);
        o.put("dtid", type);
        o.put("type", type);
        o.put("etypename", t[1]);
        o.put("devicealias", t[1]);
        o.put("img", img(type));
        return o;
    }

    // ------------------------------------------------------------------ helpers

    static String now() {
        return fmt("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), new Date());
    }

    static String fmt(String pattern, TimeZone zone, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(zone);
        return f.format(d);
    }

    static String str(JSONObject p, String k) {
        String s = p.getString(k);
        return s == null ? null : s.trim();
    }

    static String need(JSONObject p, String k) {
        String s = str(p, k);
        if (s == null || s.isEmpty()) throw new Fail(2001);
        return s;
    }

    static int num(JSONObject p, String k) {
        String s = str(p, k);
        if (s == null || s.isEmpty()) return 0;
        try {
            return s.indexOf('.') >= 0 ? (int) Double.parseDouble(s) : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(2001);
        }
    }

    static int needNum(JSONObject p, String k) {
        need(p, k);
        return num(p, k);
    }

    static List<JSONObject> page(List<JSONObject> all, JSONObject p) {
        int n = num(p, "pageNum"), size = num(p, "pageSize");
        if (n < 1 || size < 1) return all;
        int from = (n - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static JSONObject pub(JSONObject o) {
        JSONObject r = new JSONObject(true);
        for (Map.Entry<String, Object> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.put(e.getKey(), e.getValue());
        return r;
    }

    int id() {
        return nextId++;
    }

    // ------------------------------------------------------------------ accounts

    Account byAccount(String account) {
        for (Account a : accounts.values()) if (a.account.equalsIgnoreCase(account)) return a;
        return null;
    }

    Account session(String token) {
        if (token == null || token.isEmpty()) throw new Fail(2003);
        Account a = tokens.get(token);
        if (a != null) return a;
        throw new Fail(oldTokens.containsKey(token) ? 2006 : 2003);
    }

    Account createAccount(String account, String md5) {
        if (byAccount(account) != null) throw new Fail(1003);
        Account a = new Account();
        a.uid = id();
        a.account = account;
        a.pwd = md5;
        a.nickname = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        if (account.contains("@")) a.email = account; else a.mphone = account;
        a.addtime = now();
        accounts.put(a.uid, a);
        return a;
    }

    JSONObject userInfo(Account a) {
        JSONObject o = new JSONObject(true);
        o.put("uid", a.uid);
        o.put("token", a.token);
        o.put("account", a.account);
        o.put("nickname", a.nickname);
        o.put("mphone", a.mphone);
        o.put("email", a.email);
        o.put("birthday", a.birthday);
        o.put("sex", a.sex);
        o.put("url", base + "/upload/");
        o.put("img", a.img.isEmpty() ? "default.png" : a.img);
        return o;
    }

    JSONObject signIn(Account a) {
        for (Iterator<Map.Entry<String, Account>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Account> e = it.next();
            if (e.getValue() == a) {
                oldTokens.put(e.getKey(), a.uid);
                it.remove();
            }
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.token, a);
        return userInfo(a);
    }

    void signOut(Account a) {
        tokens.values().removeIf(x -> x == a);
        a.token = null;
    }

    String issueCode(String account, int codeType) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(account.toLowerCase(Locale.US) + "|" + codeType, code + "|" + (System.currentTimeMillis() + 600_000L));
        lastCodes.put(account.toLowerCase(Locale.US), code);
        System.out.println("[standin-home] verification code for " + account + " (type " + codeType + "): " + code);
        return code;
    }

    String takeTempCode(String tempCode, String account, int codeType) {
        String v = tempCode == null ? null : tempCodes.get(tempCode);
        if (v == null || !v.equalsIgnoreCase(account + "|" + codeType)) throw new Fail(1004);
        tempCodes.remove(tempCode);
        return v;
    }

    // ------------------------------------------------------------------ devices and links

    JSONObject gatewayBySnid(String snid, int uid) {
        for (JSONObject g : gateways)
            if (g.getIntValue("type") != 10 && g.getString("snid").equals(snid) && (uid == 0 || g.getIntValue("uid") == uid)) return g;
        return null;
    }

    JSONObject gatewayById(int id) {
        for (JSONObject g : gateways) if (g.getIntValue("id") == id) return g;
        return null;
    }

    JSONObject blaster(String snid, String netaddr) {
        for (JSONObject g : gateways)
            if (g.getIntValue("type") == 10 && g.getString("snid").equals(snid) && g.getString("netaddr").equals(netaddr)) return g;
        return null;
    }

    JSONObject link(int udid) {
        for (JSONObject l : links) if (l.getIntValue("udid") == udid) return l;
        return null;
    }

    JSONObject link(int uid, int did) {
        for (JSONObject l : links) if (l.getIntValue("uid") == uid && l.getIntValue("did") == did) return l;
        return null;
    }

    JSONObject ownLink(int did) {
        for (JSONObject l : links) if (l.getIntValue("did") == did && l.getIntValue("isgive") == 0) return l;
        return null;
    }

    /** The device with this did that the user may use. */
    JSONObject device(Account me, int did) {
        JSONObject d = devices.get(did);
        if (d == null || link(me.uid, did) == null) throw new Fail(3002);
        return d;
    }

    /** A ZigBee device (or a remote) by its gateway snid and netaddr, for this user. */
    JSONObject zigbee(Account me, String snid, String netaddr) {
        for (JSONObject d : devices.values())
            if (snid != null && snid.equals(d.getString("gatewaySnid")) && netaddr != null && netaddr.equals(d.getString("netaddr"))
                    && d.getIntValue("type") < 100 && link(me.uid, d.getIntValue("did")) != null) return d;
        throw new Fail(3002);
    }

    List<JSONObject> linksOf(int uid) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject l : links) if (l.getIntValue("uid") == uid && devices.containsKey(l.getIntValue("did"))) r.add(l);
        return r;
    }

    JSONObject roomById(int id) {
        for (JSONObject r : rooms) if (r.getIntValue("id") == id) return r;
        return null;
    }

    /** The device as this link's user sees it (a DeviceEntity). */
    JSONObject view(JSONObject l) {
        JSONObject d = devices.get(l.getIntValue("did"));
        JSONObject o = pub(d);
        Account owner = accounts.get(d.getIntValue("_owner"));
        o.put("udid", l.getIntValue("udid"));
        o.put("uid", l.getIntValue("uid"));
        o.put("puid", d.getIntValue("_owner"));
        o.put("isgive", l.getIntValue("isgive"));
        o.put("share", l.getIntValue("isgive"));
        o.put("addtime", l.getString("addtime"));
        o.put("username", owner == null ? "" : owner.account);
        o.put("account", owner == null ? "" : owner.account);
        JSONObject room = roomById(l.getIntValue("rid"));
        o.put("roomname", room == null ? "" : room.getString("name"));
        o.put("roomtype", room == null ? 1 : 2);
        if (d.getIntValue("type") >= 100) o.put("lid", d.getIntValue("did"));
        return o;
    }

    List<JSONObject> users(JSONObject d) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject l : links) if (l.getIntValue("did") == d.getIntValue("did")) r.add(l);
        return r;
    }

    void requireOwner(Account me, JSONObject d) {
        JSONObject l = link(me.uid, d.getIntValue("did"));
        if (l == null || l.getIntValue("isgive") != 0) throw new Fail(1008);
    }

    void requireOnline(JSONObject d) {
        if (d.getIntValue("isOnline") != 1) throw new Fail(3004);
        String snid = d.getString("gatewaySnid");
        if (snid != null && !snid.isEmpty()) {
            JSONObject g = gatewayBySnid(snid, 0);
            if (g != null && g.getIntValue("isOnline") != 1) throw new Fail(3004);
        }
    }

    // ------------------------------------------------------------------ pushes

    /** The PushEntity content for a device; endpoint 0 of a one-channel device means its own endpoint. */
    JSONObject content(JSONObject d, int endpoint) {
        if (endpoint == 0 && channels(d.getIntValue("type")) == 1) endpoint = d.getIntValue("endpoint");
        JSONObject c = new JSONObject(true);
        c.put("did", d.getIntValue("did"));
        c.put("devicename", d.getString("devicename"));
        c.put("isOnline", d.getIntValue("isOnline"));
        c.put("isOnOrOff", d.getIntValue("isOnOrOff"));
        c.put("endpoint", endpoint);
        if ("w".equals(kind(d.getIntValue("type")))) {
            c.put("mac", d.getString("mac"));
        } else {
            c.put("gatewaySnid", d.getString("gatewaySnid"));
            c.put("netaddr", d.getString("netaddr"));
            c.put("snid", d.getString("gatewaySnid"));
            c.put("deviceType", d.getIntValue("type"));
        }
        return c;
    }

    static JSONObject pushEntity(int type, int oper, JSONObject content) {
        JSONObject p = new JSONObject(true);
        p.put("type", type);
        p.put("oper", oper);
        p.put("sendDate", now());
        p.put("content", content);
        return p;
    }

    void notify(JSONObject d, int oper, JSONObject content, long delay) {
        int type = "w".equals(kind(d.getIntValue("type"))) ? 1 : 2;
        for (JSONObject l : users(d)) push.send(l.getIntValue("uid"), pushEntity(type, oper, content), delay);
    }

    void notifyUser(int uid, int type, int oper, JSONObject content, long delay) {
        push.send(uid, pushEntity(type, oper, content), delay);
    }

    // ------------------------------------------------------------------ commands on held devices

    /** Switches a device (endpoint 0 = all channels) and pushes the new state. */
    void switchDevice(JSONObject d, int endpoint, int on) {
        int type = d.getIntValue("type");
        int n = channels(type);
        if (type == 5 || n > 1) {
            JSONArray list = d.getJSONArray("list");
            int any = 0;
            for (int i = 0; i < list.size(); i++) {
                JSONObject ch = list.getJSONObject(i);
                if (endpoint == 0 || ch.getIntValue("endpoint") == endpoint) {
                    ch.put("isOnOrOff", on);
                    d.put("isOnOrOff" + ch.getIntValue("endpoint"), on);
                }
                any |= ch.getIntValue("isOnOrOff");
            }
            d.put("isOnOrOff", any);
        } else {
            d.put("isOnOrOff", on);
            d.put("isOnOrOff1", on);
            if (type == 9) d.put("state", on);
        }
        JSONObject c = content(d, endpoint);
        c.put("isOnOrOff", on);
        notify(d, on, c, 0);
        stateChanged(d, endpoint, on);
    }

    private int triggerDepth;

    /** Runs the trigger scenes whose condition this change meets. */
    void stateChanged(JSONObject d, int endpoint, int on) {
        if (triggerDepth > 2) return;
        triggerDepth++;
        try {
            for (JSONObject s : new ArrayList<>(scenes)) {
                if (s.getIntValue("type") != 2 || s.getIntValue("enabled") != 1) continue;
                JSONArray cond = s.getJSONArray("condition");
                if (cond == null) continue;
                for (int i = 0; i < cond.size(); i++) {
                    JSONObject c = cond.getJSONObject(i);
                    JSONObject l = link(c.getIntValue("udid"));
                    if (l == null || l.getIntValue("did") != d.getIntValue("did")) continue;
                    if (c.getIntValue("endpoint") != 0 && endpoint != 0 && c.getIntValue("endpoint") != endpoint) continue;
                    if ((c.getIntValue("oper") == 1) == (on == 1)) {
                        runActions(s);
                        break;
                    }
                }
            }
        } finally {
            triggerDepth--;
        }
    }

    void runActions(JSONObject scene) {
        JSONArray act = scene.getJSONArray("action");
        if (act == null) return;
        for (int i = 0; i < act.size(); i++) {
            JSONObject a = act.getJSONObject(i);
            JSONObject l = link(a.getIntValue("udid"));
            if (l == null) continue;
            JSONObject d = devices.get(l.getIntValue("did"));
            if (d == null || d.getIntValue("isOnline") != 1) continue;
            switchDevice(d, a.getIntValue("endpoint"), a.getIntValue("oper") == 1 ? 1 : 0);
        }
    }

    // ------------------------------------------------------------------ seeding

    JSONObject addGateway(Account a, int type, String name) {
        JSONObject g = new JSONObject(true);
        int id = id();
        g.put("id", id);
        g.put("uid", a.uid);
        g.put("type", type);
        g.put("dtid", type);
        g.put("etypename", typeInfo(type)[1]);
        g.put("name", name);
        g.put("img", img(type));
        g.put("isOnline", 1);
        g.put("version", "2.1.0");
        g.put("username", a.account);
        g.put("password", "");
        if (type == 10) {
            JSONObject parent = firstGateway(a, true);
            g.put("snid", parent.getString("snid"));
            g.put("netaddr", netaddr());
            g.put("endpoint", 1);
            g.put("_codes", new JSONObject());
        } else {
            g.put("snid", String.format(Locale.US, "GW%010d", 4200000000L + id));
            g.put("netaddr", "0000");
            g.put("endpoint", 0);
        }
        gateways.add(g);
        return g;
    }

    JSONObject firstGateway(Account a, boolean create) {
        for (JSONObject g : gateways) if (g.getIntValue("uid") == a.uid && g.getIntValue("type") != 10) return g;
        return create ? addGateway(a, 4, "Gateway") : null;
    }

    JSONObject firstBlaster(Account a) {
        for (JSONObject g : gateways) if (g.getIntValue("uid") == a.uid && g.getIntValue("type") == 10) return g;
        return addGateway(a, 10, "IR Blaster");
    }

    String netaddr() {
        while (true) {
            String n = String.format(Locale.US, "%04X", 0x1000 + random.nextInt(0xE000));
            boolean used = false;
            for (JSONObject d : devices.values()) used |= n.equals(d.getString("netaddr"));
            for (JSONObject g : gateways) used |= n.equals(g.getString("netaddr"));
            if (!used) return n;
        }
    }

    String mac() {
        StringBuilder sb = new StringBuilder("AC:CF:23");
        for (int i = 0; i < 3; i++) sb.append(String.format(Locale.US, ":%02X", random.nextInt(256)));
        return sb.toString();
    }

    /** Creates a device of this type for the account (gateways and IR blasters go to the gateway list). */
    JSONObject addDevice(Account a, int type, String name, String mac, JSONObject gateway) {
        String k = kind(type);
        if (k.isEmpty()) throw new Fail(3014);
        if ("g".equals(k)) return addGateway(a, type, name);
        JSONObject d = new JSONObject(true);
        int did = id();
        d.put("did", did);
        d.put("_owner", a.uid);
        d.put("type", type);
        d.put("dtid", type);
        d.put("etypename", typeInfo(type)[1]);
        d.put("devicename", name);
        d.put("img", img(type));
        d.put("isOnline", 1);
        d.put("isOnOrOff", 0);
        d.put("state", 0);
        d.put("electricity", 100);
        d.put("pushEnable", true);
        d.put("deviceId", did);
        d.put("_version", "1.0.0");
        if ("w".equals(k)) {
            d.put("mac", mac == null ? mac() : mac);
            d.put("endpoint", 0);
        } else if ("z".equals(k)) {
            JSONObject g = gateway != null ? gateway : firstGateway(a, true);
            d.put("gatewaySnid", g.getString("snid"));
            d.put("gatewayId", g.getIntValue("id"));
            d.put("snid", g.getString("snid"));
            d.put("netaddr", netaddr());
            d.put("ieee", String.format(Locale.US, "00124B%010X", did * 7919L));
            d.put("endpoint", 1);
            d.put("profileId", 260);
        } else {
            JSONObject b = gateway != null && gateway.getIntValue("type") == 10 ? gateway : firstBlaster(a);
            d.put("gatewaySnid", b.getString("snid"));
            d.put("netaddr", b.getString("netaddr"));
            d.put("endpoint", b.getIntValue("endpoint"));
            d.put("lid", did);
            b.getJSONObject("_codes").put(String.valueOf(irDeviceType(type)), "preset");
        }
        int n = channels(type);
        if (n > 1) {
            JSONArray list = new JSONArray();
            for (int i = 1; i <= n; i++) {
                JSONObject ch = new JSONObject(true);
                ch.put("endpoint", i);
                ch.put("devicename", name + " " + i);
                ch.put("isOnline", 1);
                ch.put("isOnOrOff", 0);
                list.add(ch);
                d.put("isOnOrOff" + i, 0);
            }
            d.put("list", list);
        }
        if (type == 3 || type == 26) {
            d.put("_lockPass", "123456");
            d.put("_phones", new JSONArray());
            d.put("_note", "");
            JSONArray users = new JSONArray(), logs = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                JSONObject u = new JSONObject(true);
                u.put("id", id());
                u.put("userId", i);
                u.put("name", i == 1 ? "Admin" : "User " + i);
                u.put("relation", "*");
                u.put("note", "");
                u.put("ctime", now());
                users.add(u);
            }
            d.put("_users", users);
            d.put("_logs", logs);
        }
        if (type >= 16 && type <= 21) {
            d.put("temperature", 22);
            d.put("humidity", 45);
            d.put("pm1", 8);
            d.put("pm250", 12);
            d.put("pm10", 20);
            d.put("alarmState", 0);
            d.put("tamper", 0);
            d.put("zonetype", type);
            d.put("_logs", new JSONArray());
        }
        if (metered(type)) d.put("_energy", energyHistory(did));
        devices.put(did, d);
        JSONObject l = new JSONObject(true);
        l.put("udid", id());
        l.put("uid", a.uid);
        l.put("did", did);
        l.put("isgive", 0);
        l.put("rid", 0);
        l.put("addtime", now());
        links.add(l);
        return d;
    }

    static int irDeviceType(int type) {
        return type == 101 ? 1 : type == 100 ? 2 : type == 102 ? 3 : 4;
    }

    /** A year of daily energy records (kWh), ending yesterday. */
    JSONArray energyHistory(int did) {
        JSONArray r = new JSONArray();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -365);
        Random rnd = new Random(did);
        for (int i = 0; i < 365; i++) {
            JSONObject e = new JSONObject(true);
            e.put("id", i + 1);
            e.put("did", did);
            e.put("year", c.get(Calendar.YEAR));
            e.put("month", c.get(Calendar.MONTH) + 1);
            e.put("createdTime", fmt("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), c.getTime()));
            e.put("energy", String.format(Locale.US, "%.2f", 0.2 + rnd.nextInt(180) / 100.0));
            r.add(e);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return r;
    }

    /** How long after its reply a change that a gateway reports itself is published (the app's screens read such pushes as reloads). */
    static final long AFTER_REPLY_MS = 3000;

    void removeDevice(JSONObject d, long delay) {
        int did = d.getIntValue("did");
        JSONObject c = content(d, 0);
        notify(d, 5, c, delay);
        devices.remove(did);
        List<Integer> udids = new ArrayList<>();
        for (JSONObject l : links) if (l.getIntValue("did") == did) udids.add(l.getIntValue("udid"));
        links.removeIf(l -> l.getIntValue("did") == did);
        timers.removeIf(t -> t.getIntValue("did") == did);
        countdowns.keySet().removeIf(key -> key.startsWith(did + "|"));
        for (JSONObject s : scenes)
            for (String key : new String[]{"condition", "action"}) {
                JSONArray a = s.getJSONArray(key);
                if (a != null) a.removeIf(x -> udids.contains(((JSONObject) x).getIntValue("udid")));
            }
    }

    void removeGateway(JSONObject g) {
        if (g.getIntValue("type") == 10) {
            for (JSONObject d : new ArrayList<>(devices.values()))
                if (d.getIntValue("type") >= 100 && g.getString("netaddr").equals(d.getString("netaddr"))
                        && g.getString("snid").equals(d.getString("gatewaySnid"))) removeDevice(d, 0);
        } else {
            for (JSONObject d : new ArrayList<>(devices.values()))
                if (g.getString("snid").equals(d.getString("gatewaySnid"))) removeDevice(d, AFTER_REPLY_MS);
            for (JSONObject b : new ArrayList<>(gateways))
                if (b.getIntValue("type") == 10 && b.getString("snid").equals(g.getString("snid"))) removeGateway(b);
        }
        gateways.remove(g);
    }

    // ------------------------------------------------------------------ timers and countdowns (run by the server's clock)

    private String lastMinute = "";

    /** Fires due device timers and timed scenes; called every few seconds. */
    void tick() {
        for (Map.Entry<String, JSONObject> e : new ArrayList<>(countdowns.entrySet()))
            if (e.getValue().getLongValue("_end") <= System.currentTimeMillis()) countdownDue(e.getKey());
        Date nowDate = new Date();
        String local = fmt("HH:mm", TimeZone.getDefault(), nowDate);
        if (local.equals(lastMinute)) return;
        lastMinute = local;
        String utc = fmt("HH:mm", TimeZone.getTimeZone("UTC"), nowDate);
        String dayLocal = String.valueOf(isoDay(nowDate, TimeZone.getDefault()));
        String dayUtc = String.valueOf(isoDay(nowDate, TimeZone.getTimeZone("UTC")));
        for (JSONObject t : new ArrayList<>(timers)) {
            if (t.getIntValue("enabled") != 1) continue;
            boolean wifi = t.getBooleanValue("_utc");
            String hm = t.getString("tasktime").substring(0, 5);
            if (!hm.equals(wifi ? utc : local) || !weekHas(t.getString("week"), wifi ? dayUtc : dayLocal)) continue;
            JSONObject d = devices.get(t.getIntValue("did"));
            if (d != null && d.getIntValue("isOnline") == 1) switchDevice(d, t.getIntValue("endpoint"), t.getIntValue("operation") == 1 ? 1 : 0);
        }
        for (JSONObject s : new ArrayList<>(scenes)) {
            if (s.getIntValue("type") != 3 || s.getIntValue("enabled") != 1 || s.getString("time") == null) continue;
            if (s.getString("time").startsWith(local) && weekHas(s.getString("week"), dayLocal)) runActions(s);
        }
    }

    static int isoDay(Date d, TimeZone z) {
        Calendar c = Calendar.getInstance(z);
        c.setTime(d);
        int w = c.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.SUNDAY ? 7 : w - 1;
    }

    static boolean weekHas(String week, String day) {
        if (week == null || week.trim().isEmpty()) return true;
        for (String s : week.split(",")) if (s.trim().equals(day)) return true;
        return false;
    }

    /** Runs a countdown that has come due. */
    void countdownDue(String key) {
        JSONObject c = countdowns.remove(key);
        if (c == null) return;
        JSONObject d = devices.get(c.getIntValue("did"));
        if (d != null && d.getIntValue("isOnline") == 1) {
            int ep = c.getIntValue("endpoint");
            switchDevice(d, channels(d.getIntValue("type")) > 1 ? ep : 0, c.getIntValue("action") == 1 ? 1 : 0);
        }
    }

    static JSONObject parse(String json) {
        return json == null || json.isEmpty() ? new JSONObject() : JSON.parseObject(json);
    }

    static String md5(String s) {
        return MD5.getMD5(s);
    }
}
