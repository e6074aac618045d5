/*
 * Answers the smart-home app's service calls from one shared Home object and changes that state as
 * each call implies. call first takes the lock on the Home object, and upload does the same, so
 * all reads and writes of Home's maps and lists happen one call at a time. call rejects any key
 * not in KEYS with Fail 2001. It then takes the token from the argument, or from the body's
 * "token" field, and resolves the session account for every key outside PUBLIC. Finally it routes
 * the call to a handler that reads its parameters and checks that the caller owns the device,
 * gateway, room or scene involved. The handler then updates the shared collections and returns the
 * reply data, or null when there is none. A failure is thrown as a Fail with its code. Sign-up and
 * password reset need calls in a set order: v3sendCode stores a code, v3validCode exchanges it for
 * a single-use tempCode, and regAccount or v3repasPassword consumes that tempCode.
 */
package standin.home;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import static standin.home.Home.Account;
import static standin.home.Home.Fail;
import static standin.home.Home.need;
import static standin.home.Home.needNum;
import static standin.home.Home.num;
import static standin.home.Home.page;
import static standin.home.Home.pub;
import static standin.home.Home.str;

/**
 * Stand-in for the smart-home backend's service keys (test support, not the real service): each
 * key the app posts to answers from {@link Home}'s state and changes it as the call means.
 */
final class Services {

    /** Every service key answered here (uploadPicture, a multipart post, is answered by {@link #upload}). */
    static final Set<String> KEYS = new HashSet<>(Arrays.asList(
            "login", "logout", "countries", "v3sendCode", "sendPwdCode", "v3validCode", "regAccount", "v3repasPassword",
            "updatePwd", "updateUserInfo", "version", "getAddr", "v2HomeData", "deviceList", "myDevice", "oper",
            "v2operSwitch", "gatewayControl", "controlLamp", "delAuthDevice", "addDevice", "v3deviceType", "v3deviceList",
            "upDeviceName", "updateDeviceName", "firmwareUpdate", "updateOta", "getCountDowns", "setCountDown",
            "getDeviceElectric", "getElectricStatistics", "getElectricList", "logs", "pushSwitch", "convenTimingList",
            "getTimingList", "orAddTiming", "orUpdateTiming", "addTiming", "updateTiming", "orDelTiming", "delTiming",
            "gatewayInfo", "allowNet", "gatewayReset", "delGateway", "updateGatewayName", "openLock", "setTempPass",
            "getAlarmNumber", "setAlarmNumber", "lockLog", "updateNoteName", "lockUserList", "infrarList", "infrarType",
            "infrarControl", "infrareMatch", "infrarMatch", "updateCode", "addInfrare", "modifyInfrareName", "roomList",
            "roomDel", "addRoom", "roomUpdate", "delRoomDevice", "sceneList", "sceneInfo", "sceneDevice", "addScene",
            "updateScene", "delScene", "execScene", "faminlyMember", "addFamilyMember", "delFamilyMember", "shareDevice",
            "delShareDevice", "getAuthDeviceList", "authorizDeviceList", "addDeviceAuthoriz", "problemType", "faqAdd",
            "faqList"));

    /** Keys that answer without a session. */
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("login", "countries", "v3sendCode", "v3validCode",
            "regAccount", "v3repasPassword", "sendPwdCode", "version", "v3deviceType", "v3deviceList", "infrarType", "problemType"));

    private final Home h;
    private final String base;

    Services(Home h, String base) {
        this.h = h;
        this.base = base;
    }

    /** Answers one call; the result is the plaintext of the reply's data (null = no data). */
    Object call(String key, JSONObject p, String token) {
        synchronized (h) {
            if (!KEYS.contains(key)) throw new Fail(2001, true);
            if (token == null || token.isEmpty()) token = p.getString("token");
            Account me = PUBLIC.contains(key) ? null : h.session(token);
            switch (key) {
                // ---------------------------------------------------------------- account
                case "login": return login(p);
                case "logout": h.signOut(me); return null;
                case "countries": return countries();
                case "v3sendCode": return sendCode(need(p, "account"), needNum(p, "codeType"));
                case "sendPwdCode": return sendCode(p.containsKey("email") ? need(p, "email") : need(p, "phone"), 3);
                case "v3validCode": return validCode(p);
                case "regAccount": return register(p);
                case "v3repasPassword": return resetPassword(p);
                case "updatePwd": return changePassword(me, p);
                case "updateUserInfo": return updateUser(me, p);
                case "version": return version();
                case "getAddr": return new JSONArray();
                // ---------------------------------------------------------------- home and devices
                case "v2HomeData": return homeData(me);
                case "deviceList": return deviceList(me, p);
                case "myDevice": return myDevices(me, p);
                case "oper": return oper(me, p);
                case "v2operSwitch": return operSwitch(me, p);
                case "gatewayControl": return gatewayControl(me, p);
                case "controlLamp": return controlLamp(me, p);
                case "delAuthDevice": return delDevice(me, p);
                case "addDevice": return addDevice(me, p);
                case "v3deviceType": return deviceTypes();
                case "v3deviceList": return deviceTypesOf(needNum(p, "parentId"));
                case "upDeviceName": return upDeviceName(me, p);
                case "updateDeviceName": return updateDeviceName(me, p);
                case "firmwareUpdate": return firmware(h.device(me, needNum(p, "did")));
                case "updateOta": return updateOta(me, p);
                case "getCountDowns": return countdowns(me, p);
                case "setCountDown": return setCountdown(me, p);
                case "getDeviceElectric": return electric(me, p);
                case "getElectricStatistics": return electricStatistics(me, p);
                case "getElectricList": return electricList(me, p);
                case "logs": return sensorLogs(me, p);
                case "pushSwitch": return pushSwitch(me, p);
                // ---------------------------------------------------------------- timers
                case "convenTimingList": return timerList(me, p, false);
                case "getTimingList": return timerList(me, p, true);
                case "orAddTiming": case "orUpdateTiming": return saveWifiTimer(me, p, key.equals("orUpdateTiming"));
                case "addTiming": case "updateTiming": return saveZigbeeTimer(me, p, key.equals("updateTiming"));
                case "orDelTiming": case "delTiming": return delTimer(me, p);
                // ---------------------------------------------------------------- gateways
                case "gatewayInfo": return gatewayDevices(me, p);
                case "allowNet": return allowNet(me, p);
                case "gatewayReset": return gatewayReset(me, p);
                case "delGateway": return delGateway(me, p);
                case "updateGatewayName": return renameGateway(me, p);
                // ---------------------------------------------------------------- locks
                case "openLock": return openLock(me, p);
                case "setTempPass": return setTempPass(me, p);
                case "getAlarmNumber": return alarmNumber(me, p);
                case "setAlarmNumber": return setAlarmNumber(me, p);
                case "lockLog": return lockLog(me, p);
                case "updateNoteName": return updateNoteName(me, p);
                case "lockUserList": return lockUsers(me, p);
                // ---------------------------------------------------------------- infrared
                case "infrarList": return infrarList(me, p);
                case "infrarType": return infrarTypes();
                case "infrarControl": return infrarControl(me, p);
                case "infrareMatch": case "infrarMatch": return infrarMatch(me, p);
                case "updateCode": return updateCode(me, p);
                case "addInfrare": return addInfrare(me, p);
                case "modifyInfrareName": return renameRemote(me, p);
                // ---------------------------------------------------------------- rooms
                case "roomList": return roomList(me, p);
                case "roomDel": return roomDel(me, p);
                case "addRoom": case "roomUpdate": return saveRoom(me, p, key.equals("roomUpdate"));
                case "delRoomDevice": return delRoomDevice(me, p);
                // ---------------------------------------------------------------- scenes
                case "sceneList": return sceneList(me, p);
                case "sceneInfo": return sceneInfo(me, p);
                case "sceneDevice": return sceneDevices(me);
                case "addScene": case "updateScene": return saveScene(me, p, key.equals("updateScene"));
                case "delScene": h.scenes.remove(scene(me, p)); return null;
                case "execScene": h.runActions(scene(me, p)); return null;
                // ---------------------------------------------------------------- family, shares, authorizations
                case "faminlyMember": return familyOverview(me);
                case "addFamilyMember": return addFamilyMember(me, p);
                case "delFamilyMember": return delFamilyMember(me, p);
                case "shareDevice": return shareDevices(me, p);
                case "delShareDevice": return unshare(me, p);
                case "getAuthDeviceList": return authorizedToMe(me, p);
                case "authorizDeviceList": return authorizedByMe(me, p);
                case "addDeviceAuthoriz": return authorize(me, p);
                // ---------------------------------------------------------------- feedback
                case "problemType": return problemTypes();
                case "faqAdd": return addFeedback(me, p);
                case "faqList": return feedbackList(me, p);
                default:
                    throw new Fail(2001, true);
            }
        }
    }

    // ==================================================================== account

    private Object login(JSONObject p) {
        Account a = h.byAccount(need(p, "account"));
        if (a == null) throw new Fail(1007);
        if (!a.pwd.equalsIgnoreCase(need(p, "password"))) throw new Fail(1010);
        return h.signIn(a);
    }

    static final String[][] COUNTRIES = {{"86", "China", "CN", "C"}, {"1", "United States", "US", "U"},
            {"44", "United Kingdom", "GB", "U"}, {"49", "Germany", "DE", "G"}, {"33", "France", "FR", "F"},
            {"81", "Japan", "JP", "J"}, {"852", "Hong Kong", "HK", "H"}, {"61", "Australia", "AU", "A"}};

    private Object countries() {
        JSONArray r = new JSONArray();
        int id = 1;
        for (String[] c : COUNTRIES) {
            JSONObject o = new JSONObject(true);
            o.put("id", id++);
            o.put("areaCode", c[0]);
            o.put("country", c[1]);
            o.put("countryCode", c[2]);
            o.put("initial", c[3]);
            r.add(o);
        }
        return r;
    }

    private Object sendCode(String account, int codeType) {
        boolean exists = h.byAccount(account) != null;
        if (codeType == 1 && exists) throw new Fail(account.contains("@") ? 1013 : 1011);
        if (codeType != 1 && !exists) throw new Fail(1007);
        h.issueCode(account, codeType);
        return null;
    }

    private Object validCode(JSONObject p) {
        String account = need(p, "account");
        int codeType = needNum(p, "codeType");
        String k = account.toLowerCase(Locale.US) + "|" + codeType;
        String v = h.codes.get(k);
        if (v == null) throw new Fail(1004);
        String[] cv = v.split("\\|");
        if (Long.parseLong(cv[1]) < System.currentTimeMillis()) {
            h.codes.remove(k);
            throw new Fail(1014);
        }
        if (!cv[0].equals(need(p, "code"))) throw new Fail(1004);
        h.codes.remove(k);
        String temp = UUID.randomUUID().toString().replace("-", "");
        h.tempCodes.put(temp, account + "|" + codeType);
        JSONObject o = new JSONObject();
        o.put("tempCode", temp);
        return o;
    }

    private Object register(JSONObject p) {
        String account = need(p, "account");
        String pwd = need(p, "password");
        if (h.byAccount(account) != null) throw new Fail(1003);
        h.takeTempCode(str(p, "tempCode"), account, 1);
        Account a = h.createAccount(account, pwd);
        a.areaCode = str(p, "areaCode") == null ? "" : str(p, "areaCode");
        return h.signIn(a);
    }

    private Object resetPassword(JSONObject p) {
        String account = need(p, "account");
        String pwd = need(p, "password");
        Account a = h.byAccount(account);
        if (a == null) throw new Fail(1007);
        h.takeTempCode(str(p, "tempCode"), account, 3);
        a.pwd = pwd;
        h.signOut(a);
        return null;
    }

    private Object changePassword(Account me, JSONObject p) {
        if (!me.pwd.equalsIgnoreCase(need(p, "password"))) throw new Fail(1005);
        me.pwd = need(p, "newPassword");
        h.signOut(me);
        return null;
    }

    private Object updateUser(Account me, JSONObject p) {
        boolean any = false;
        if (p.containsKey("nickname")) { me.nickname = str(p, "nickname"); any = true; }
        if (p.containsKey("sex")) { me.sex = num(p, "sex"); any = true; }
        if (p.containsKey("birthday")) { me.birthday = str(p, "birthday"); any = true; }
        if (p.containsKey("tphone")) { me.mphone = str(p, "tphone"); any = true; }
        if (!any) throw new Fail(2001);
        return null;
    }

    /** The avatar upload: keeps the bytes, serves them under /upload/ and returns {url, img}. */
    Object upload(String token, String uid, String fileName, byte[] bytes) {
        synchronized (h) {
            Account me = h.session(token);
            if (bytes == null || bytes.length == 0) throw new Fail(2008);
            String lower = fileName == null ? "" : fileName.toLowerCase(Locale.US);
            if (!(lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) throw new Fail(2009);
            String name = me.uid + "_" + System.currentTimeMillis() + lower.substring(lower.lastIndexOf('.'));
            h.uploads.put(name, bytes);
            me.img = name;
            JSONObject o = new JSONObject(true);
            o.put("url", base + "/upload/");
            o.put("img", name);
            return o;
        }
    }

    private Object version() {
        JSONObject o = new JSONObject(true);
        o.put("auid", 1);
        o.put("versionid", 2);
        o.put("versionname", "1.0.1");
        o.put("description", "Bug fixes");
        o.put("filepath", base + "/apk/intelligentControlCenter.apk");
        o.put("fileSize", String.valueOf(HomeServer.apk().length));
        o.put("isactive", 1);
        o.put("isforce", 0);
        o.put("updatetime", Home.now());
        return o;
    }

    // ==================================================================== home and devices

    private List<JSONObject> myViews(Account me, Integer rid) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject l : h.linksOf(me.uid)) {
            if (rid != null && l.getIntValue("rid") != rid) continue;
            r.add(h.view(l));
        }
        return r;
    }

    private JSONObject gatewayView(JSONObject g) {
        JSONObject o = pub(g);
        int devs = 0, timersN = 0, scenesN = 0;
        Set<Integer> udids = new HashSet<>();
        for (JSONObject d : h.devices.values()) {
            boolean under = g.getIntValue("type") == 10
                    ? d.getIntValue("type") >= 100 && g.getString("netaddr").equals(d.getString("netaddr")) && g.getString("snid").equals(d.getString("gatewaySnid"))
                    : d.getIntValue("type") < 100 && g.getString("snid").equals(d.getString("gatewaySnid"));
            if (!under) continue;
            devs++;
            for (JSONObject t : h.timers) if (t.getIntValue("did") == d.getIntValue("did")) timersN++;
            for (JSONObject l : h.users(d)) udids.add(l.getIntValue("udid"));
        }
        for (JSONObject s : h.scenes) {
            boolean uses = false;
            for (String k : new String[]{"condition", "action"}) {
                JSONArray a = s.getJSONArray(k);
                if (a != null) for (int i = 0; i < a.size(); i++) uses |= udids.contains(a.getJSONObject(i).getIntValue("udid"));
            }
            if (uses) scenesN++;
        }
        o.put("devicecount", devs);
        o.put("timecount", timersN);
        o.put("scenecount", scenesN);
        o.put("taskcount", timersN);
        o.put("groupcount", "0");
        return o;
    }

    private Object homeData(Account me) {
        JSONObject o = new JSONObject(true);
        JSONArray gws = new JSONArray();
        for (JSONObject g : h.gateways) if (g.getIntValue("uid") == me.uid) gws.add(gatewayView(g));
        o.put("gateway", gws);
        JSONObject first = new JSONObject();            // the first page of the list, as deviceList pages it
        first.put("pageNum", 1);
        first.put("pageSize", 20);
        o.put("dafaultDevice", page(myViews(me, 0), first));
        JSONArray rooms = new JSONArray();
        for (JSONObject r : h.rooms) if (r.getIntValue("uid") == me.uid) rooms.add(roomView(me, r));
        o.put("room", rooms);
        JSONArray adv = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            JSONObject a = new JSONObject(true);
            a.put("url", base + "/shop/index.html");
            a.put("img", base + "/img/banner" + i + ".png");
            adv.add(a);
        }
        o.put("adv", adv);
        return o;
    }

    private Object deviceList(Account me, JSONObject p) {
        Integer rid = p.containsKey("rid") ? num(p, "rid") : null;
        return page(myViews(me, rid), p);
    }

    private Object myDevices(Account me, JSONObject p) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject l : h.linksOf(me.uid)) if (l.getIntValue("isgive") == 0) r.add(h.view(l));
        return page(r, p);
    }

    private Object oper(Account me, JSONObject p) {
        JSONObject d = h.device(me, needNum(p, "did"));
        int v = needNum(p, "isOnOrOff");
        if (v != 0 && v != 1 || !switchable(d)) throw new Fail(3013);
        if (d.getIntValue("type") >= 100) {          // a remote: the state is kept, there is no report
            d.put("isOnOrOff", v);
            return null;
        }
        h.requireOnline(d);
        h.switchDevice(d, 0, v);
        return null;
    }

    /** Locks open only with a password, sensors only report. */
    private static boolean switchable(JSONObject d) {
        int type = d.getIntValue("type");
        return type != 3 && type != 26 && type != 11 && type != 15 && (type < 16 || type > 21);
    }

    private Object operSwitch(Account me, JSONObject p) {
        JSONObject d = h.device(me, needNum(p, "did"));
        int value = needNum(p, "value");
        if (value != 0 && value != 1 || !switchable(d) || d.getIntValue("type") >= 100) throw new Fail(3013);
        int mode = num(p, "mode");
        h.requireOnline(d);
        int n = Home.channels(d.getIntValue("type"));
        if (mode < 0 || mode > n) throw new Fail(3012);
        h.switchDevice(d, n > 1 ? mode : 0, value);
        return null;
    }

    private Object gatewayControl(Account me, JSONObject p) {
        JSONObject d = h.zigbee(me, need(p, "gatewaySnid"), need(p, "netaddr"));
        int state = needNum(p, "state");
        int ep = num(p, "endpoint");
        h.requireOnline(d);
        int type = d.getIntValue("type");
        if (type == 9) {
            if (state < 0 || state > 2) throw new Fail(3013);
            if (state == 2) {               // stop: the curtain stays where it is
                d.put("state", 2);
                return null;
            }
            h.switchDevice(d, 0, state);
            return null;
        }
        if (state != 0 && state != 1 || !switchable(d)) throw new Fail(3013);
        h.switchDevice(d, type == 5 ? ep : 0, state);
        return null;
    }

    private Object controlLamp(Account me, JSONObject p) {
        JSONObject d = h.zigbee(me, need(p, "gatewaySnid"), need(p, "netaddr"));
        h.requireOnline(d);
        int cmd = needNum(p, "commandType");
        if (cmd == 1) {
            int state = needNum(p, "state");
            if (state != 0 && state != 1) throw new Fail(3013);
            h.switchDevice(d, 0, state);
        } else if (cmd == 2) {
            d.put("_brightness", num(p, "brightness"));
        } else if (cmd == 3) {
            d.put("_tone", p.getString("tone"));
            d.put("_saturation", p.getString("saturation"));
        } else {
            throw new Fail(3012);
        }
        return null;
    }

    private Object delDevice(Account me, JSONObject p) {
        int udid = needNum(p, "udid");
        JSONObject l = h.link(udid);
        if (l != null && l.getIntValue("uid") == me.uid) {
            if (l.getIntValue("isgive") == 0) {
                h.removeDevice(h.devices.get(l.getIntValue("did")), 0);
            } else {
                h.links.remove(l);
                h.notifyUser(me.uid, "w".equals(Home.kind(h.devices.get(l.getIntValue("did")).getIntValue("type"))) ? 1 : 2, 5,
                        h.content(h.devices.get(l.getIntValue("did")), 0), 0);
            }
            return null;
        }
        JSONObject g = h.gatewayById(udid);      // an IR blaster is deleted by its gateway id
        if (g != null && g.getIntValue("uid") == me.uid) {
            h.removeGateway(g);
            return null;
        }
        throw new Fail(3002);
    }

    private Object addDevice(Account me, JSONObject p) {
        String mac = need(p, "mac");
        int type = needNum(p, "dtid");
        for (JSONObject d : h.devices.values()) if (mac.equalsIgnoreCase(d.getString("mac"))) throw new Fail(3003);
        String name = str(p, "devicename");
        if ("g".equals(Home.kind(type)) && type != 10) {         // a gateway, by the serial its QR code carries
            if (h.gatewayBySnid(mac, 0) != null) throw new Fail(3003);
            h.addGateway(me, type, name == null || name.isEmpty() ? (String) Home.typeInfo(type)[1] : name).put("snid", mac);
            return null;
        }
        if (!"w".equals(Home.kind(type))) throw new Fail(3014);
        JSONObject d = h.addDevice(me, type, name == null || name.isEmpty() ? (String) Home.typeInfo(type)[1] : name, mac, null);
        h.notify(d, 4, h.content(d, 0), 0);
        return null;
    }

    private Object deviceTypes() {
        JSONObject o = new JSONObject(true);
        JSONArray group = new JSONArray();
        for (int i = 0; i < Home.GROUPS.length; i++) {
            JSONObject g = new JSONObject(true);
            g.put("dtid", Home.GROUPS[i][0]);
            g.put("etypename", Home.GROUP_NAMES[i]);
            g.put("type", 0);
            group.add(g);
        }
        o.put("group", group);
        o.put("data", deviceTypesOf(Home.GROUPS[0][0]));
        return o;
    }

    private Object deviceTypesOf(int parentId) {
        for (int[] g : Home.GROUPS) {
            if (g[0] != parentId) continue;
            JSONArray r = new JSONArray();
            for (int i = 1; i < g.length; i++) {
                JSONObject t = h.typeEntity(g[i]);
                JSONArray cmds = new JSONArray();
                String[] names = {"on", "off"};
                for (int c = 0; c < 2; c++) {
                    JSONObject cmd = new JSONObject(true);
                    cmd.put("dcid", g[i] * 10 + c + 1);
                    cmd.put("cmdname", names[c]);
                    cmds.add(cmd);
                }
                t.put("commandList", cmds);
                r.add(t);
            }
            return r;
        }
        throw new Fail(3014);
    }

    private void rename(JSONObject d, String name) {
        d.put("devicename", name);
        JSONObject c = h.content(d, 0);
        h.notify(d, 6, c, 0);
    }

    private Object upDeviceName(Account me, JSONObject p) {
        JSONObject l = h.link(needNum(p, "udid"));
        if (l == null || l.getIntValue("uid") != me.uid) throw new Fail(3002);
        JSONObject d = h.devices.get(l.getIntValue("did"));
        h.requireOwner(me, d);
        rename(d, need(p, "devicename"));
        return null;
    }

    private Object updateDeviceName(Account me, JSONObject p) {
        String snid = need(p, "gatewaySnid"), netaddr = need(p, "netaddr"), name = need(p, "devicename");
        int ep = num(p, "endpoint");
        JSONObject b = h.blaster(snid, netaddr);
        if (b != null && b.getIntValue("uid") == me.uid) {
            b.put("name", name);
            return null;
        }
        JSONObject d = h.zigbee(me, snid, netaddr);
        h.requireOwner(me, d);
        if (d.getIntValue("type") == 5 && ep > 0) {
            JSONArray list = d.getJSONArray("list");
            for (int i = 0; i < list.size(); i++)
                if (list.getJSONObject(i).getIntValue("endpoint") == ep) {
                    list.getJSONObject(i).put("devicename", name);
                    JSONObject c = h.content(d, ep);
                    c.put("devicename", name);
                    h.notify(d, 6, c, 0);
                    return null;
                }
            throw new Fail(3012);
        }
        rename(d, name);
        return null;
    }

    static final String NEWEST = "1.0.2";

    private Object firmware(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("deviceVersion", d.getString("_version"));
        o.put("newVersion", NEWEST);
        o.put("okVer", NEWEST.equals(d.getString("_version")));
        return o;
    }

    private Object updateOta(Account me, JSONObject p) {
        JSONObject d = h.device(me, needNum(p, "did"));
        h.requireOwner(me, d);
        h.requireOnline(d);
        if (NEWEST.equals(d.getString("_version"))) throw new Fail(9002);
        d.put("_version", NEWEST);
        h.notify(d, 10, h.content(d, 0), 1500);
        return null;
    }

    private Object countdowns(Account me, JSONObject p) {
        int did = needNum(p, "did");
        h.device(me, did);
        JSONArray r = new JSONArray();
        for (JSONObject c : h.countdowns.values()) if (c.getIntValue("did") == did) r.add(pub(c));
        return r;
    }

    private Object setCountdown(Account me, JSONObject p) {
        JSONObject d = h.device(me, needNum(p, "did"));
        int secs = needNum(p, "time");
        int ep = num(p, "endpoint");
        int action = needNum(p, "action");
        if (action != 0 && action != 1) throw new Fail(3013);
        String key = d.getIntValue("did") + "|" + ep;
        if (secs <= 0) {
            h.countdowns.remove(key);
            return null;
        }
        long end = System.currentTimeMillis() + secs * 1000L;
        JSONObject c = new JSONObject(true);
        c.put("did", d.getIntValue("did"));
        c.put("endpoint", ep);
        c.put("countTime", (long) secs);
        c.put("countDownEndTime", Home.fmt("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), new Date(end)));
        c.put("action", action);
        c.put("state", num(p, "state"));
        c.put("_end", end);
        h.countdowns.put(key, c);
        return null;
    }

    private JSONObject metered(Account me, JSONObject p) {
        JSONObject d = h.device(me, needNum(p, "did"));
        if (!d.containsKey("_energy")) throw new Fail(3012);
        return d;
    }

    private Object electric(Account me, JSONObject p) {
        JSONObject d = metered(me, p);
        boolean on = d.getIntValue("isOnOrOff") == 1 && d.getIntValue("isOnline") == 1;
        double total = 0;
        JSONArray e = d.getJSONArray("_energy");
        for (int i = 0; i < e.size(); i++) total += Double.parseDouble(e.getJSONObject(i).getString("energy"));
        JSONObject o = new JSONObject(true);
        o.put("did", d.getIntValue("did"));
        o.put("energy", String.format(Locale.US, "%.2f", total));
        o.put("voltage", on ? 220 : 0);
        o.put("current", on ? 160 : 0);
        o.put("activePower", on ? 35 : 0);
        return o;
    }

    private Object electricStatistics(Account me, JSONObject p) {
        JSONObject d = metered(me, p);
        Map<Integer, Map<Integer, Double>> years = new LinkedHashMap<>();
        JSONArray e = d.getJSONArray("_energy");
        for (int i = e.size() - 1; i >= 0; i--) {
            JSONObject r = e.getJSONObject(i);
            years.computeIfAbsent(r.getIntValue("year"), y -> new LinkedHashMap<>())
                    .merge(r.getIntValue("month"), Double.parseDouble(r.getString("energy")), Double::sum);
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Double>> y : years.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("year", y.getKey());
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Double> m : y.getValue().entrySet()) {
                JSONObject b = new JSONObject(true);
                b.put("year", y.getKey());
                b.put("month", m.getKey());
                b.put("did", d.getIntValue("did"));
                b.put("energy", String.format(Locale.US, "%.2f", m.getValue()));
                list.add(b);
            }
            o.put("list", list);
            out.add(o);
        }
        return page(out, p);
    }

    private Object electricList(Account me, JSONObject p) {
        JSONObject d = metered(me, p);
        int year = needNum(p, "year"), month = needNum(p, "mouth");
        List<JSONObject> out = new ArrayList<>();
        JSONArray e = d.getJSONArray("_energy");
        for (int i = e.size() - 1; i >= 0; i--) {
            JSONObject r = e.getJSONObject(i);
            if (r.getIntValue("year") == year && r.getIntValue("month") == month) out.add(r);
        }
        return page(out, p);
    }

    private Object sensorLogs(Account me, JSONObject p) {
        JSONObject d = h.zigbee(me, need(p, "gatewaySnid"), need(p, "netaddr"));
        JSONArray logs = d.getJSONArray("_logs");
        List<JSONObject> out = new ArrayList<>();
        if (logs != null) for (int i = logs.size() - 1; i >= 0; i--) out.add(logs.getJSONObject(i));
        return page(out, p);
    }

    private Object pushSwitch(Account me, JSONObject p) {
        JSONObject d = h.zigbee(me, need(p, "gatewaySnid"), need(p, "netaddr"));
        String v = need(p, "pushEnable");
        if (!v.equals("true") && !v.equals("false")) throw new Fail(2001);
        d.put("pushEnable", Boolean.parseBoolean(v));
        return null;
    }

    // ==================================================================== timers

    private JSONObject timerView(JSONObject t) {
        JSONObject o = pub(t);
        o.put("taskId", t.getIntValue("id"));
        return o;
    }

    private Object timerList(Account me, JSONObject p, boolean zigbee) {
        int ep = num(p, "endpoint");
        JSONObject d;
        if (zigbee) {
            String netaddr = need(p, "netaddr");
            d = null;
            for (JSONObject x : h.devices.values())
                if (netaddr.equals(x.getString("netaddr")) && x.getIntValue("type") < 100 && h.link(me.uid, x.getIntValue("did")) != null
                        && (num(p, "gatewayId") == 0 || num(p, "gatewayId") == x.getIntValue("gatewayId"))) d = x;
            if (d == null) throw new Fail(3002);
        } else {
            d = h.device(me, needNum(p, "did"));
        }
        JSONArray r = new JSONArray();
        for (JSONObject t : h.timers)
            if (t.getIntValue("did") == d.getIntValue("did") && (ep == 0 || t.getIntValue("endpoint") == ep || t.getIntValue("endpoint") == 0))
                r.add(timerView(t));
        return r;
    }

    private JSONObject timer(Account me, JSONObject p) {
        int id = needNum(p, "id");
        for (JSONObject t : h.timers)
            if (t.getIntValue("id") == id && h.link(me.uid, t.getIntValue("did")) != null) return t;
        throw new Fail(3002);
    }

    private Object saveWifiTimer(Account me, JSONObject p, boolean update) {
        JSONObject d = h.device(me, needNum(p, "did"));
        String open = str(p, "openTime"), close = str(p, "closeTime");
        String time = open != null && !open.isEmpty() ? open : close;
        if (time == null || time.isEmpty() || !time.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) throw new Fail(2001);
        JSONObject t = update ? timer(me, p) : new JSONObject(true);
        if (!update) {
            t.put("id", h.id());
            h.timers.add(t);
        }
        t.put("did", d.getIntValue("did"));
        t.put("uid", me.uid);
        t.put("endpoint", num(p, "endpoint"));
        t.put("week", str(p, "week") == null ? "" : str(p, "week"));
        t.put("tasktime", time.length() == 5 ? time + ":00" : (time.length() == 7 ? "0" + time : time));
        t.put("operation", time.equals(open) ? 1 : 2);
        t.put("enabled", p.containsKey("enable") ? num(p, "enable") : 1);
        t.put("_utc", true);
        return null;
    }

    private Object saveZigbeeTimer(Account me, JSONObject p, boolean update) {
        JSONObject t;
        JSONObject d;
        if (update) {
            t = timer(me, p);
            d = h.devices.get(t.getIntValue("did"));
        } else {
            d = h.zigbee(me, need(p, "snid"), need(p, "netaddr"));
            t = new JSONObject(true);
            t.put("id", h.id());
            t.put("did", d.getIntValue("did"));
            t.put("endpoint", num(p, "endpoint"));
            h.timers.add(t);
        }
        int hour = needNum(p, "hour"), min = needNum(p, "min");
        if (hour > 23 || min > 59) throw new Fail(2001);
        t.put("uid", me.uid);
        t.put("week", str(p, "week") == null ? "" : str(p, "week"));
        t.put("tasktime", String.format(Locale.US, "%02d:%02d", hour, min));
        t.put("operation", num(p, "data1") == 1 ? 1 : 2);
        t.put("enabled", 1);
        t.put("_utc", false);
        return null;
    }

    private Object delTimer(Account me, JSONObject p) {
        h.timers.remove(timer(me, p));
        return null;
    }

    // ==================================================================== gateways

    private JSONObject myGateway(Account me, String snid) {
        JSONObject g = h.gatewayBySnid(snid, me.uid);
        if (g == null) throw new Fail(3002);
        return g;
    }

    private Object gatewayDevices(Account me, JSONObject p) {
        JSONObject g = myGateway(me, need(p, "snid"));
        JSONArray r = new JSONArray();
        for (JSONObject d : h.devices.values())
            if (d.getIntValue("type") < 100 && g.getString("snid").equals(d.getString("gatewaySnid"))) {
                JSONObject l = h.link(me.uid, d.getIntValue("did"));
                if (l != null) r.add(h.view(l));
            }
        return r;
    }

    private Object allowNet(Account me, JSONObject p) {
        JSONObject g = myGateway(me, need(p, "snid"));
        if (g.getIntValue("isOnline") != 1) throw new Fail(3004);
        g.put("_joinUntil", System.currentTimeMillis() + 60_000L);
        List<JSONObject> waiting = h.pending.remove(g.getString("snid"));
        if (waiting != null)
            for (JSONObject w : waiting) {
                JSONObject d = h.addDevice(me, w.getIntValue("type"), w.getString("name"), null, g);
                h.notify(d, 4, h.content(d, 0), 1000);
            }
        return null;
    }

    private Object gatewayReset(Account me, JSONObject p) {
        JSONObject g = myGateway(me, need(p, "snid"));
        for (JSONObject d : new ArrayList<>(h.devices.values()))     // the gateway reports them gone after this reply
            if (g.getString("snid").equals(d.getString("gatewaySnid"))) h.removeDevice(d, Home.AFTER_REPLY_MS);
        g.put("name", Home.typeInfo(g.getIntValue("type"))[1]);
        return null;
    }

    private JSONObject gatewayOf(Account me, JSONObject p) {
        JSONObject g = h.gatewayById(needNum(p, "id"));
        if (g == null || g.getIntValue("uid") != me.uid) throw new Fail(3002);
        return g;
    }

    private Object delGateway(Account me, JSONObject p) {
        h.removeGateway(gatewayOf(me, p));
        return null;
    }

    private Object renameGateway(Account me, JSONObject p) {
        gatewayOf(me, p).put("name", need(p, "name"));
        return null;
    }

    // ==================================================================== locks

    private JSONObject lock(Account me, JSONObject p, String snidKey) {
        JSONObject d = h.zigbee(me, need(p, snidKey), need(p, "netaddr"));
        if (!d.containsKey("_users")) throw new Fail(3012);
        return d;
    }

    private void lockLogAdd(JSONObject d, int logType, int openLook, int alarmType, int userId, String note) {
        JSONObject log = new JSONObject(true);
        log.put("id", h.id());
        log.put("snid", d.getString("gatewaySnid"));
        log.put("netaddr", d.getString("netaddr"));
        log.put("devicename", d.getString("devicename"));
        log.put("logType", logType);
        log.put("openLook", openLook);
        log.put("alarmType", alarmType);
        log.put("userId", userId);
        JSONArray users = d.getJSONArray("_users");
        for (int i = 0; i < users.size(); i++)
            if (users.getJSONObject(i).getIntValue("userId") == userId) {
                log.put("name", users.getJSONObject(i).getString("name"));
                log.put("relation", users.getJSONObject(i).getString("relation"));
            }
        log.put("ctime", Home.now());
        log.put("note", note);
        d.getJSONArray("_logs").add(log);
    }

    private Object openLock(Account me, JSONObject p) {
        JSONObject d = lock(me, p, "snid");
        h.requireOnline(d);
        if (d.getIntValue("type") == 26) {
            if (!me.pwd.equalsIgnoreCase(need(p, "userPass"))) throw new Fail(1025);
        } else {
            String pass = need(p, "lockPass");
            String temp = d.getString("_tempPass");
            if (pass.equals(temp)) {
                d.remove("_tempPass");
            } else if (!pass.equals(d.getString("_lockPass"))) {
                lockLogAdd(d, 2, 0, 1, 0, "wrong password");
                throw new Fail(1025);
            }
        }
        d.put("state", 1);
        d.put("isOnOrOff", 1);
        lockLogAdd(d, 1, 1, 0, 1, "remote");
        JSONObject c = h.content(d, num(p, "ep"));
        c.put("result", 0);
        for (JSONObject l : h.users(d)) h.notifyUser(l.getIntValue("uid"), 3, 1, c, 500);
        h.stateChanged(d, 0, 1);
        return null;
    }

    private Object setTempPass(Account me, JSONObject p) {
        JSONObject d = lock(me, p, "snid");
        h.requireOwner(me, d);
        if (!me.pwd.equalsIgnoreCase(need(p, "userPass"))) throw new Fail(1025);
        String temp = need(p, "tempPass");
        if (!temp.matches("\\d{4,10}")) throw new Fail(2001);
        d.put("_tempPass", temp);
        return null;
    }

    private Object alarmNumber(Account me, JSONObject p) {
        JSONObject d = lock(me, p, "gatewaySnid");
        JSONObject o = new JSONObject(true);
        o.put("note", d.getString("_note"));
        o.put("phones", d.getJSONArray("_phones"));
        return o;
    }

    private Object setAlarmNumber(Account me, JSONObject p) {
        JSONObject d = lock(me, p, "gatewaySnid");
        h.requireOwner(me, d);
        JSONArray phones = new JSONArray();
        String all = str(p, "phones");
        if (all != null) for (String s : all.split(",")) if (!s.trim().isEmpty()) phones.add(s.trim());
        d.put("_phones", phones);
        d.put("_note", str(p, "note") == null ? "" : str(p, "note"));
        return null;
    }

    private Object lockLog(Account me, JSONObject p) {
        JSONObject d = lock(me, p, "snid");
        int type = needNum(p, "logType");
        List<JSONObject> out = new ArrayList<>();
        JSONArray logs = d.getJSONArray("_logs");
        for (int i = logs.size() - 1; i >= 0; i--) if (logs.getJSONObject(i).getIntValue("logType") == type) out.add(logs.getJSONObject(i));
        return page(out, p);
    }

    private Object updateNoteName(Account me, JSONObject p) {
        JSONObject d = lock(me, p, "snid");
        int userId = needNum(p, "userId");
        String name = need(p, "name");
        boolean found = false;
        JSONArray users = d.getJSONArray("_users");
        for (int i = 0; i < users.size(); i++)
            if (users.getJSONObject(i).getIntValue("userId") == userId) {
                users.getJSONObject(i).put("name", name);
                found = true;
            }
        if (!found) throw new Fail(3002);
        JSONArray logs = d.getJSONArray("_logs");
        for (int i = 0; i < logs.size(); i++) if (logs.getJSONObject(i).getIntValue("userId") == userId) logs.getJSONObject(i).put("name", name);
        return null;
    }

    private Object lockUsers(Account me, JSONObject p) {
        if (p.containsKey("id") && !p.containsKey("netaddr")) {     // the rename form: {id, name, relation}
            int id = needNum(p, "id");
            String name = need(p, "name");
            for (JSONObject d : h.devices.values()) {
                JSONArray users = d.getJSONArray("_users");
                if (users == null || h.link(me.uid, d.getIntValue("did")) == null) continue;
                for (int i = 0; i < users.size(); i++)
                    if (users.getJSONObject(i).getIntValue("id") == id) {
                        users.getJSONObject(i).put("name", name);
                        return null;
                    }
            }
            throw new Fail(3002);
        }
        JSONObject d = lock(me, p, "snid");
        List<JSONObject> out = new ArrayList<>();
        JSONArray users = d.getJSONArray("_users");
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i).clone();
            u.put("snid", d.getString("gatewaySnid"));
            u.put("netaddr", d.getString("netaddr"));
            out.add(u);
        }
        return page(out, p);
    }

    // ==================================================================== infrared

    private JSONObject myBlaster(Account me, JSONObject p) {
        JSONObject b = h.blaster(need(p, "gatewaySnid"), need(p, "netaddr"));
        if (b == null || b.getIntValue("uid") != me.uid) throw new Fail(3002);
        return b;
    }

    private Object infrarList(Account me, JSONObject p) {
        JSONObject b = h.blaster(need(p, "gatewaySnid"), need(p, "netaddr"));
        if (b == null) throw new Fail(3002);
        JSONArray r = new JSONArray();
        for (JSONObject l : h.linksOf(me.uid)) {
            JSONObject d = h.devices.get(l.getIntValue("did"));
            if (d.getIntValue("type") >= 100 && b.getString("netaddr").equals(d.getString("netaddr")) && b.getString("snid").equals(d.getString("gatewaySnid")))
                r.add(h.view(l));
        }
        return r;
    }

    private Object infrarTypes() {
        JSONArray r = new JSONArray();
        for (int t = 100; t <= 103; t++) r.add(h.typeEntity(t));
        return r;
    }

    private JSONObject remote(Account me, int lid) {
        JSONObject d = h.devices.get(lid);
        if (d == null || d.getIntValue("type") < 100 || h.link(me.uid, lid) == null) throw new Fail(3002);
        return d;
    }

    private Object infrarControl(Account me, JSONObject p) {
        JSONObject d = remote(me, needNum(p, "id"));
        JSONObject b = h.blaster(d.getString("gatewaySnid"), d.getString("netaddr"));
        if (b == null || b.getIntValue("isOnline") != 1) throw new Fail(3004);
        int key = needNum(p, "funCodeKey");
        if (key < 1) throw new Fail(3012);
        d.put("_lastKey", key);
        int type = d.getIntValue("type");
        if (type == 101) {
            if (key == 13) {
                d.put("isOnOrOff", 1 - d.getIntValue("isOnOrOff"));
            } else if (key >= 3) {                  // modeBase + (temp-16) + wind*15
                int[] bases = {348, 273, 198, 123, 3};
                String[] modes = {"fan", "dry", "heat", "auto", "cool"};
                for (int i = 0; i < bases.length; i++)
                    if (key >= bases[i]) {
                        int off = key - bases[i];
                        d.put("_mode", modes[i]);
                        d.put("_wind", off / 15);
                        d.put("temperature", 16 + off % 15);
                        d.put("isOnOrOff", 1);
                        break;
                    }
            } else {
                d.put("isOnOrOff", 1);
            }
        } else if (key == 1) {
            d.put("isOnOrOff", 1 - d.getIntValue("isOnOrOff"));
        }
        return null;
    }

    /** A blaster takes seconds to learn a code: its result comes after the app's first 1 s wait tick. */
    private void irResult(JSONObject b, int oper, int result, int deviceType) {
        JSONObject c = new JSONObject(true);
        c.put("gatewaySnid", b.getString("snid"));
        c.put("snid", b.getString("snid"));
        c.put("netaddr", b.getString("netaddr"));
        c.put("endpoint", b.getIntValue("endpoint"));
        c.put("id", b.getIntValue("id"));
        c.put("result", result);
        c.put("data", String.valueOf(deviceType));
        h.notifyUser(b.getIntValue("uid"), 3, oper, c, 3000);
    }

    private Object infrarMatch(Account me, JSONObject p) {
        JSONObject b = myBlaster(me, p);
        if (b.getIntValue("isOnline") != 1) throw new Fail(3004);
        int irType = Home.irDeviceType(needNum(p, "dtid"));
        irResult(b, 9, b.getJSONObject("_codes").containsKey(String.valueOf(irType)) ? 0 : 1, irType);
        return null;
    }

    private Object updateCode(Account me, JSONObject p) {
        JSONObject b = myBlaster(me, p);
        if (b.getIntValue("isOnline") != 1) throw new Fail(3004);
        int irType = needNum(p, "deviceType");
        String url = need(p, "downUrl");
        boolean ok = IrLibrary.file(IrLibrary.pathOf(url)) != null;
        if (ok) b.getJSONObject("_codes").put(String.valueOf(irType), url);
        irResult(b, 12, ok ? 0 : 1, irType);
        return null;
    }

    private Object addInfrare(Account me, JSONObject p) {
        JSONObject b = myBlaster(me, p);
        int type = needNum(p, "dtid");
        if (type < 100 || type > 103) throw new Fail(3014);
        JSONObject d = h.addDevice(me, type, need(p, "deviceName"), null, b);
        h.notify(d, 4, h.content(d, 0), 0);
        return null;
    }

    private Object renameRemote(Account me, JSONObject p) {
        JSONObject d = remote(me, needNum(p, "id"));
        h.requireOwner(me, d);
        d.put("devicename", need(p, "deviceName"));
        return null;
    }

    // ==================================================================== rooms

    private JSONObject roomView(Account me, JSONObject r) {
        JSONObject o = pub(r);
        int n = 0;
        for (JSONObject l : h.linksOf(me.uid)) if (l.getIntValue("rid") == r.getIntValue("id")) n++;
        o.put("deviceCount", n);
        return o;
    }

    private Object roomList(Account me, JSONObject p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : h.rooms) if (r.getIntValue("uid") == me.uid) list.add(roomView(me, r));
        int unassigned = 0;
        for (JSONObject l : h.linksOf(me.uid)) if (l.getIntValue("rid") == 0) unassigned++;
        JSONObject o = new JSONObject(true);
        o.put("list", page(list, p));
        o.put("defaultCount", unassigned);
        return o;
    }

    private JSONObject myRoom(Account me, int id) {
        JSONObject r = h.roomById(id);
        if (r == null || r.getIntValue("uid") != me.uid) throw new Fail(2005);
        return r;
    }

    private Object roomDel(Account me, JSONObject p) {
        JSONObject r = myRoom(me, needNum(p, "id"));
        for (JSONObject l : h.links) if (l.getIntValue("rid") == r.getIntValue("id")) l.put("rid", 0);
        h.rooms.remove(r);
        return null;
    }

    private Object saveRoom(Account me, JSONObject p, boolean update) {
        String name = need(p, "name");
        JSONObject r = update ? myRoom(me, needNum(p, "id")) : new JSONObject(true);
        for (JSONObject x : h.rooms)
            if (x != r && x.getIntValue("uid") == me.uid && x.getString("name").equals(name)) throw new Fail(6002);
        JSONArray udids = p.getJSONArray("deviceList");
        List<JSONObject> moving = new ArrayList<>();
        if (udids != null)
            for (int i = 0; i < udids.size(); i++) {
                JSONObject l = h.link(udids.getIntValue(i));
                if (l == null || l.getIntValue("uid") != me.uid) throw new Fail(3002);
                moving.add(l);
            }
        if (!update) {
            r.put("id", h.id());
            r.put("uid", me.uid);
            h.rooms.add(r);
        }
        r.put("name", name);
        r.put("icon", str(p, "icon") == null ? "icon_room_custom_mb" : str(p, "icon"));
        for (JSONObject l : moving) l.put("rid", r.getIntValue("id"));
        return null;
    }

    private Object delRoomDevice(Account me, JSONObject p) {
        JSONObject l = h.link(needNum(p, "udid"));
        if (l == null || l.getIntValue("uid") != me.uid) throw new Fail(3002);
        l.put("rid", 0);
        return null;
    }

    // ==================================================================== scenes

    private JSONObject scene(Account me, JSONObject p) {
        int sid = needNum(p, "sid");
        for (JSONObject s : h.scenes) if (s.getIntValue("sid") == sid && s.getIntValue("uid") == me.uid) return s;
        throw new Fail(3019);
    }

    private Object sceneList(Account me, JSONObject p) {
        int type = num(p, "type");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : h.scenes)
            if (s.getIntValue("uid") == me.uid && (type == 0 || s.getIntValue("type") == type)) {
                JSONObject o = pub(s);
                o.remove("condition");
                o.remove("action");
                o.put("id", s.getIntValue("sid"));
                out.add(o);
            }
        return page(out, p);
    }

    private JSONObject sceneItem(JSONObject item, int kind) {
        JSONObject l = h.link(item.getIntValue("udid"));
        JSONObject o = new JSONObject(true);
        o.put("udid", item.getIntValue("udid"));
        o.put("endpoint", item.getIntValue("endpoint"));
        o.put("oper", item.getIntValue("oper"));
        o.put("type", kind);
        if (l != null && h.devices.containsKey(l.getIntValue("did"))) {
            JSONObject v = h.view(l);
            String name = v.getString("devicename");
            JSONArray list = v.getJSONArray("list");
            if (list != null)
                for (int i = 0; i < list.size(); i++)
                    if (list.getJSONObject(i).getIntValue("endpoint") == item.getIntValue("endpoint")) name = list.getJSONObject(i).getString("devicename");
            o.put("devicename", name);
            o.put("img", v.getString("img"));
            o.put("roomname", v.getString("roomname"));
            o.put("roomtype", v.getIntValue("roomtype"));
        }
        return o;
    }

    private Object sceneInfo(Account me, JSONObject p) {
        JSONObject s = scene(me, p);
        JSONObject o = new JSONObject(true);
        o.put("name", s.getString("name"));
        for (String k : new String[]{"condition", "action"}) {
            JSONArray out = new JSONArray();
            JSONArray a = s.getJSONArray(k);
            if (a != null) for (int i = 0; i < a.size(); i++) out.add(sceneItem(a.getJSONObject(i), k.equals("action") ? 1 : 2));
            o.put(k, out);
        }
        return o;
    }

    private Object sceneDevices(Account me) {
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject l : h.linksOf(me.uid)) {
            JSONObject v = h.view(l);
            int rid = l.getIntValue("rid");
            JSONObject g = groups.get(rid);
            if (g == null) {
                g = new JSONObject(true);
                g.put("roomtype", rid == 0 ? 1 : 2);
                g.put("name", rid == 0 ? "" : v.getString("roomname"));
                g.put("list", new JSONArray());
                groups.put(rid, g);
            }
            JSONArray list = v.getJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject ch = list.getJSONObject(i);
                    g.getJSONArray("list").add(sceneChoice(v, ch.getIntValue("endpoint"), ch.getString("devicename")));
                }
            } else {
                g.getJSONArray("list").add(sceneChoice(v, 0, v.getString("devicename")));
            }
        }
        return new ArrayList<>(groups.values());
    }

    private JSONObject sceneChoice(JSONObject v, int endpoint, String name) {
        JSONObject o = new JSONObject(true);
        o.put("udid", v.getIntValue("udid"));
        o.put("endpoint", endpoint);
        o.put("devicename", name);
        o.put("img", v.getString("img"));
        o.put("roomname", v.getString("roomname"));
        o.put("roomtype", v.getIntValue("roomtype"));
        o.put("oper", 2);                               // not chosen yet (the picker's 1 is chosen)
        return o;
    }

    private JSONArray sceneItems(Account me, JSONObject p, String key) {
        JSONArray in = p.getJSONArray(key), out = new JSONArray();
        if (in == null) return out;
        for (int i = 0; i < in.size(); i++) {
            JSONObject x = in.getJSONObject(i);
            JSONObject l = h.link(x.getIntValue("udid"));
            if (l == null || l.getIntValue("uid") != me.uid) throw new Fail(3002);
            int oper = x.getIntValue("oper");
            if (oper != 1 && oper != 2) throw new Fail(3013);
            JSONObject o = new JSONObject(true);
            o.put("udid", x.getIntValue("udid"));
            o.put("endpoint", x.getIntValue("endpoint"));
            o.put("oper", oper);
            o.put("type", x.getIntValue("type"));
            out.add(o);
        }
        return out;
    }

    private Object saveScene(Account me, JSONObject p, boolean update) {
        String name = str(p, "name") != null ? str(p, "name") : str(p, "stitle");
        if (name == null || name.isEmpty()) throw new Fail(2001);
        int type = p.containsKey("type") ? num(p, "type") : (p.containsKey("tasktime") ? 3 : 1);
        if (type < 1 || type > 3) throw new Fail(2001);
        JSONArray action = sceneItems(me, p, "action");
        JSONArray condition = sceneItems(me, p, "condition");
        if (action.isEmpty() && !p.containsKey("dcid")) throw new Fail(2001);
        if (type == 3 && (str(p, "time") == null && str(p, "tasktime") == null)) throw new Fail(2001);
        JSONObject s = update ? scene(me, p) : new JSONObject(true);
        if (!update) {
            s.put("sid", h.id());
            s.put("uid", me.uid);
            h.scenes.add(s);
        }
        s.put("type", type);
        s.put("name", name);
        s.put("icon", str(p, "icon") == null ? "scene_default_icon" : str(p, "icon"));
        s.put("week", str(p, "week") == null ? "" : str(p, "week"));
        s.put("time", str(p, "time") != null ? str(p, "time") : str(p, "tasktime"));
        s.put("enabled", p.containsKey("enabled") ? num(p, "enabled") : 1);
        s.put("describe", str(p, "describe"));
        s.put("condition", condition);
        s.put("action", action);
        return null;
    }

    // ==================================================================== family, shares, authorizations

    private Object familyOverview(Account me) {
        JSONObject o = new JSONObject(true);
        JSONArray members = new JSONArray();
        for (JSONObject f : h.family) if (f.getIntValue("uid") == me.uid) {
            JSONObject m = pub(f);
            Account a = h.accounts.get(f.getIntValue("memberid"));
            m.put("img", a == null || a.img.isEmpty() ? base + "/upload/default.png" : base + "/upload/" + a.img);
            members.add(m);
        }
        o.put("userfamilyList", members);
        JSONArray shared = new JSONArray();
        for (JSONObject l : h.linksOf(me.uid)) {
            if (l.getIntValue("isgive") != 0) continue;
            boolean isShared = false;
            for (JSONObject x : h.links) isShared |= x.getIntValue("did") == l.getIntValue("did") && x.getIntValue("isgive") == 2;
            if (!isShared) continue;
            JSONObject v = h.view(l), s = new JSONObject(true);
            for (String k : new String[]{"mac", "devicename", "etypename", "img", "isOnOrOff", "isOnline", "udid"}) s.put(k, v.get(k));
            shared.add(s);
        }
        o.put("deviceList", shared);
        return o;
    }

    private Object addFamilyMember(Account me, JSONObject p) {
        Account a = h.byAccount(need(p, "account"));
        if (a == null) throw new Fail(1007);
        if (a == me) throw new Fail(1019);
        for (JSONObject f : h.family) if (f.getIntValue("uid") == me.uid && f.getIntValue("memberid") == a.uid) throw new Fail(1018);
        JSONObject f = new JSONObject(true);
        f.put("ufid", h.id());
        f.put("uid", me.uid);
        f.put("memberid", a.uid);
        f.put("relation", str(p, "relation") == null ? "" : str(p, "relation"));
        f.put("note", a.nickname.isEmpty() ? a.account : a.nickname);
        h.family.add(f);
        return null;
    }

    private Object delFamilyMember(Account me, JSONObject p) {
        int ufid = needNum(p, "ufid");
        JSONObject f = null;
        for (JSONObject x : h.family) if (x.getIntValue("ufid") == ufid && x.getIntValue("uid") == me.uid) f = x;
        if (f == null) throw new Fail(1020);
        h.family.remove(f);
        int member = f.getIntValue("memberid");
        h.links.removeIf(l -> l.getIntValue("uid") == member && l.getIntValue("isgive") == 2
                && h.devices.containsKey(l.getIntValue("did")) && h.devices.get(l.getIntValue("did")).getIntValue("_owner") == me.uid);
        return null;
    }

    private JSONObject newLink(int uid, int did, int isgive) {
        JSONObject l = new JSONObject(true);
        l.put("udid", h.id());
        l.put("uid", uid);
        l.put("did", did);
        l.put("isgive", isgive);
        l.put("rid", 0);
        l.put("addtime", Home.now());
        h.links.add(l);
        return l;
    }

    private Object shareDevices(Account me, JSONObject p) {
        JSONArray udids = p.getJSONArray("udids");
        if (udids == null) throw new Fail(2001);
        List<Integer> members = new ArrayList<>();
        for (JSONObject f : h.family) if (f.getIntValue("uid") == me.uid) members.add(f.getIntValue("memberid"));
        if (members.isEmpty()) throw new Fail(1023);
        List<JSONObject> own = new ArrayList<>();
        for (int i = 0; i < udids.size(); i++) {
            int udid = udids.getIntValue(i);
            if (udid == 0) continue;
            JSONObject l = h.link(udid);
            if (l == null || l.getIntValue("uid") != me.uid || l.getIntValue("isgive") != 0) throw new Fail(3008);
            own.add(l);
        }
        if (own.isEmpty()) throw new Fail(2001);
        for (JSONObject l : own)
            for (int m : members)
                if (h.link(m, l.getIntValue("did")) == null) {
                    newLink(m, l.getIntValue("did"), 2);
                    JSONObject d = h.devices.get(l.getIntValue("did"));
                    h.notifyUser(m, "w".equals(Home.kind(d.getIntValue("type"))) ? 1 : 2, 4, h.content(d, 0), 0);
                }
        return null;
    }

    private Object unshare(Account me, JSONObject p) {
        JSONObject l = h.link(needNum(p, "udid"));
        if (l == null || l.getIntValue("uid") != me.uid || l.getIntValue("isgive") != 0) throw new Fail(3002);
        h.links.removeIf(x -> x.getIntValue("did") == l.getIntValue("did") && x.getIntValue("isgive") == 2);
        return null;
    }

    private JSONObject authView(JSONObject l, Account shown) {
        JSONObject v = h.view(l), o = new JSONObject(true);
        for (String k : new String[]{"devicename", "img", "addtime", "uid", "udid", "etypename", "type", "isOnline"}) o.put(k, v.get(k));
        o.put("username", shown == null ? "" : shown.account);
        return o;
    }

    private Object authorizedToMe(Account me, JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : h.linksOf(me.uid))
            if (l.getIntValue("isgive") == 1) out.add(authView(l, h.accounts.get(h.devices.get(l.getIntValue("did")).getIntValue("_owner"))));
        return page(out, p);
    }

    private Object authorizedByMe(Account me, JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : h.links) {
            JSONObject d = h.devices.get(l.getIntValue("did"));
            if (d != null && l.getIntValue("isgive") == 1 && d.getIntValue("_owner") == me.uid) out.add(authView(l, h.accounts.get(l.getIntValue("uid"))));
        }
        return page(out, p);
    }

    private Object authorize(Account me, JSONObject p) {
        JSONObject l = h.link(needNum(p, "udid"));
        if (l == null || l.getIntValue("uid") != me.uid) throw new Fail(3002);
        if (l.getIntValue("isgive") != 0) throw new Fail(3025);
        Account a = h.byAccount(need(p, "account"));
        if (a == null) throw new Fail(1007);
        if (a == me) throw new Fail(3024);
        if (h.link(a.uid, l.getIntValue("did")) != null) throw new Fail(3009);
        newLink(a.uid, l.getIntValue("did"), 1);
        JSONObject d = h.devices.get(l.getIntValue("did"));
        h.notifyUser(a.uid, "w".equals(Home.kind(d.getIntValue("type"))) ? 1 : 2, 4, h.content(d, 0), 0);
        return null;
    }

    // ==================================================================== feedback

    static final String[][] PROBLEMS = {{"1", "Device", "Adding or controlling a device"}, {"2", "Account", "Sign-in, registration, password"},
            {"3", "App", "Crashes, display, speed"}, {"4", "Other", "Anything else"}};

    private Object problemTypes() {
        JSONArray r = new JSONArray();
        for (String[] s : PROBLEMS) {
            JSONObject o = new JSONObject(true);
            o.put("ptid", Integer.parseInt(s[0]));
            o.put("title", s[1]);
            o.put("note", s[2]);
            r.add(o);
        }
        return r;
    }

    private Object addFeedback(Account me, JSONObject p) {
        int ptid = needNum(p, "ptid");
        String title = null;
        for (String[] s : PROBLEMS) if (Integer.parseInt(s[0]) == ptid) title = s[1];
        if (title == null) throw new Fail(2001);
        JSONObject f = new JSONObject(true);
        f.put("fid", h.id());
        f.put("uid", me.uid);
        f.put("ptid", ptid);
        f.put("title", title);
        f.put("context", need(p, "context"));
        f.put("note", str(p, "note"));
        f.put("addtime", Home.now());
        h.feedback.add(f);
        return null;
    }

    private Object feedbackList(Account me, JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : h.feedback) if (f.getIntValue("uid") == me.uid) out.add(0, f);
        return page(out, p);
    }
}
