package standin.camera;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera cloud (the STCP server the app's STCPClient talks to) and for the
 * cameras and locks behind it, for runs and tests on loopback.
 *
 * Framing: one UTF-8 line per message. The app sends "key:cookie{json}"; every reply or push is
 * one JSON object with "f" naming it (what STCPServerConn.parseMessage reads).
 *
 * State: accounts (by uuid), devices (owner, shared users, status, battery, settings, fingerprints,
 * cards, passwords, recorded history), share tokens and pending share requests, alarm messages.
 * Every answer is computed from that state. After a login the server pushes bondlist,
 * devicestatus and msglist. Message pictures and clips are files in a storage folder, served over
 * HTTP on loopback (start() sets system property cloudstorage.dir to that folder unless set, so
 * the native CloudStorage and player stand-ins find them).
 *
 * Seeding (any time, also before start): addAccount, addDevice (bound to an account, pushed to it
 * when online), addOnlineDevice (powered on but unbound: deviceonlinelist / bond), addMessage,
 * addHistory, setDeviceStatus, setBattery. Inspection: device(id), lastRequest(key).
 *
 * Also the e-mail registration server (HTTPS POST "method{json}", see registerUrl): its accounts
 * are the cloud's "EM:" accounts; verification codes are "mailed" to lastCode(email). Its
 * certificate is self-signed for 127.0.0.1, and registerUrl() makes this JVM trust it.
 */
public final class CameraCloud {
    private static final Object LOCK = new Object();
    private static State state;
    private static ServerSocket server;
    private static HttpServer http;
    private static ScheduledExecutorService timer;
    private static final List<Session> sessions = new ArrayList<>();
    /** Delay between a fingerprint or card add request and the lock reporting it enrolled. */
    public static volatile long enrollDelayMs = 1000;
    /** Delay between firmware upgrade steps. */
    public static volatile long upgradeStepMs = 1000;
    /** Answer as the camera's own AP server ("AP":1 in bondlist and devicestatus). */
    public static volatile boolean apMode;

    private CameraCloud() {
    }

    // ------------------------------------------------------------------ state

    static final class Account {
        String uuid, passwd, nick = "", img = "", token, pushtoken = "", phone = "", ver = "";
        int id;
        long bondTime;
    }

    static final class Device {
        String id, sn, mac, cat, mod, nick, owner;
        List<String> friends = new ArrayList<>();
        int status = 1, percent = 100, fw = 100, mcu = 1, loginreason = 1, lastlowbatt;
        long time = now();
        Json settings = new Json();
        Map<Integer, String> fingers = new LinkedHashMap<>();
        List<String> cards = new ArrayList<>();
        List<String> normalPwds = new ArrayList<>();
        String oneShotPwd = "";
        String adminPwd = "123456";
        List<long[]> history = new ArrayList<>();
        int playid;
    }

    static final class Message {
        long idx;
        String deviceid;
        Json content;
    }

    static final class Share {
        long t;
        String deviceid, owner;
        long time;
    }

    static final class Request {
        long msgidx;
        String deviceid, requester;
        long time;
    }

    static final class State {
        final Map<String, Account> accounts = new LinkedHashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        final Map<Long, Share> shares = new LinkedHashMap<>();
        final Map<Long, Request> requests = new LinkedHashMap<>();
        /** Server-held commands for users that were offline ("cmd" entries of msglist). */
        final Map<String, List<Message>> commands = new LinkedHashMap<>();
        final Map<String, JSONObject> lastRequest = new LinkedHashMap<>();
        long nextMsg = 1;
        int nextUser = 1000000001;
        long nextShare = 100001;
        File dir;
        int httpPort;
    }

    static final class Session {
        final Socket socket;
        final Writer out;
        Account user;

        Session(Socket s) throws IOException {
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(JSONObject o) {
            synchronized (out) {
                try {
                    out.write(o.toString());
                    out.write('\n');
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static State st() {
        synchronized (LOCK) {
            if (state == null) {
                state = new State();
            }
            return state;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts listening on 127.0.0.1:port (0 = a free port) and returns the port. */
    public static int start(int port) throws IOException {
        synchronized (LOCK) {
            if (server != null) {
                return server.getLocalPort();
            }
            State s = st();
            if (s.dir == null) {
                String d = System.getProperty("cameracloud.dir");
                s.dir = d != null ? new File(d) : Files.createTempDirectory("cameracloud").toFile();
                s.dir.mkdirs();
            }
            if (System.getProperty("cloudstorage.dir") == null) {
                System.setProperty("cloudstorage.dir", s.dir.getAbsolutePath());
            }
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "CameraCloud-timer");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            final File root = s.dir;
            http.createContext("/", ex -> {
                File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
                byte[] body = f.getPath().startsWith(root.getCanonicalPath()) && f.isFile()
                        ? Files.readAllBytes(f.toPath()) : null;
                ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                if (body != null) {
                    try (OutputStream o = ex.getResponseBody()) {
                        o.write(body);
                    }
                }
                ex.close();
            });
            http.start();
            s.httpPort = http.getAddress().getPort();
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            final ServerSocket ss = server;
            Thread acceptor = new Thread(() -> acceptLoop(ss), "CameraCloud-accept");
            acceptor.setDaemon(true);
            acceptor.start();
            return server.getLocalPort();
        }
    }

    public static int getPort() {
        synchronized (LOCK) {
            return server == null ? -1 : server.getLocalPort();
        }
    }

    /** Closes every connection and forgets all state. */
    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException ignored) {
                }
                server = null;
            }
            if (http != null) {
                http.stop(0);
                http = null;
            }
            if (timer != null) {
                timer.shutdownNow();
                timer = null;
            }
            synchronized (sessions) {
                for (Session s : sessions) {
                    s.close();
                }
                sessions.clear();
            }
            state = null;
        }
    }

    /** Usage: CameraCloud [port] [uuid deviceid cat nick]... */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i + 3 < args.length; i += 4) {
            addDevice(args[i], args[i + 1], args[i + 2], args[i + 3]);
        }
        System.out.println("camera cloud on 127.0.0.1:" + port + ", files " + st().dir);
        Thread.currentThread().join();
    }

    private static void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                final Session s = new Session(ss.accept());
                synchronized (sessions) {
                    sessions.add(s);
                }
                Thread t = new Thread(() -> readLoop(s), "CameraCloud-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void readLoop(Session s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handle(s, line.trim());
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (sessions) {
                sessions.remove(s);
            }
            s.close();
        }
    }

    // ------------------------------------------------------------------ admin / seeding

    /** Adds (or updates) an account; passwd is what the app sends (e-mail accounts: the MD5 hex). */
    public static void addAccount(String uuid, String passwd, String nick) {
        synchronized (LOCK) {
            Account a = account(uuid);
            a.passwd = passwd;
            if (nick != null) {
                a.nick = nick;
            }
        }
    }

    /**
     * Seeds a device bound to account uuid (created if missing) as its owner; cat is one of
     * lock, doorbell, batcam, solar, ipcam, panocam, pano, smart. If the owner is online it gets a
     * bond notice (bondtype 1) and a fresh bondlist, as when a camera binds itself after scanning
     * the app's QR code.
     */
    public static void addDevice(String uuid, String deviceid, String cat, String nick) {
        List<Runnable> out = new ArrayList<>();
        synchronized (LOCK) {
            Device d = device(deviceid, cat, nick);
            Account a = account(uuid);
            d.owner = a.uuid;
            d.friends.remove(a.uuid);
            a.bondTime = now();
            Json bond = obj("f", "bond", "ret", 0, "bondtype", 1, "bondstatus", 0, "deviceid", d.id);
            out.add(() -> pushTo(a.uuid, bond));
            out.add(() -> pushBondlist(a.uuid));
        }
        runAll(out);
    }

    /** The account uuid logs in from another phone: its sessions here get logout ret 522 (duplicated login). */
    public static void loginElsewhere(String uuid) {
        List<Session> kicked = new ArrayList<>();
        synchronized (LOCK) {
            synchronized (sessions) {
                for (Session o : sessions) {
                    if (o.user != null && o.user.uuid.equals(uuid)) {
                        o.user = null;
                        kicked.add(o);
                    }
                }
            }
        }
        for (Session o : kicked) {
            o.send(obj("f", "logout", "ret", 522, "err", "duplicated login"));
        }
    }

    /** Seeds a powered-on device that nobody has bound yet (shown by deviceonlinelist). */
    public static void addOnlineDevice(String deviceid, String cat, String nick) {
        synchronized (LOCK) {
            device(deviceid, cat, nick).owner = null;
        }
    }

    /** 0 offline, 1 online, 2 suspended; users of the device get a devicestatus push. */
    public static void setDeviceStatus(String deviceid, int status) {
        Device d;
        synchronized (LOCK) {
            d = st().devices.get(deviceid);
            if (d == null) {
                return;
            }
            d.status = status;
            d.time = now();
        }
        pushStatus(d);
    }

    public static void setBattery(String deviceid, int percent) {
        synchronized (LOCK) {
            Device d = st().devices.get(deviceid);
            if (d != null) {
                d.percent = percent;
                if (percent <= 10) {
                    d.lastlowbatt = (int) now();
                }
            }
        }
    }

    /**
     * The device reports an event (type e.g. event_pir, event_doorbell, event_tamper,
     * event_battery, event_snapshot): a picture (and for pir/doorbell a clip) is stored, a
     * 30-second history segment recorded, and users online get a msglist push. Returns msgidx.
     */
    public static long addMessage(String deviceid, String type) {
        Message m;
        synchronized (LOCK) {
            State s = st();
            Device d = s.devices.get(deviceid);
            if (d == null) {
                throw new IllegalArgumentException("no device " + deviceid);
            }
            long t = now();
            m = new Message();
            m.idx = s.nextMsg++;
            m.deviceid = deviceid;
            String base = "veyes/d1/" + md5(deviceid).substring(0, 16) + "/alarm/" + t + "_" + m.idx;
            String aes = randomHex(16);
            Json c = obj("time", t, "type", type, "aeskey", aes, "flag", 0,
                    "category", d.cat, "img", fileUrl(base + ".jpg", Media.JPEG));
            if (type.equals("event_pir") || type.equals("event_doorbell")) {
                c.with("video", fileUrl(base + ".mp4", Media.MP4));
                d.history.add(new long[]{t, 30});
            }
            m.content = c;
            s.messages.add(m);
        }
        pushMessages(m);
        return m.idx;
    }

    /** Adds a recorded segment (unix seconds, length in seconds) to the device's history. */
    public static void addHistory(String deviceid, long start, int seconds) {
        synchronized (LOCK) {
            Device d = st().devices.get(deviceid);
            if (d != null) {
                d.history.add(new long[]{start, seconds});
            }
        }
    }

    /** A snapshot of the device as the cloud sees it (for tests). */
    public static JSONObject device(String deviceid) {
        synchronized (LOCK) {
            Device d = st().devices.get(deviceid);
            if (d == null) {
                return null;
            }
            Json o = deviceJson(d, d.owner);
            JSONArray f = new JSONArray();
            for (Map.Entry<Integer, String> e : d.fingers.entrySet()) {
                f.put(e.getKey() + "-" + e.getValue());
            }
            o.with("owner", d.owner).with("friends", new JSONArray(d.friends)).with("settings", d.settings)
                    .with("fingers", f).with("cards", new JSONArray(d.cards))
                    .with("normalpwds", new JSONArray(d.normalPwds)).with("oneshotpwd", d.oneShotPwd)
                    .with("adminpwd", d.adminPwd);
            return o;
        }
    }

    // ------------------------------------------------------------------ e-mail registration server

    private static com.sun.net.httpserver.HttpsServer register;
    private static final Map<String, String> codes = new LinkedHashMap<>();

    /**
     * Starts (once) the registration server on 127.0.0.1 and returns its base URL, e.g.
     * "https://127.0.0.1:43211". A key pair for 127.0.0.1 is made with the JDK's keytool, and the
     * JVM's default trust store is set to it (system property javax.net.ssl.trustStore).
     */
    public static String registerUrl() throws Exception {
        synchronized (LOCK) {
            if (register == null) {
                File ks = new File(Files.createTempDirectory("register").toFile(), "register.p12");
                String pw = "standin";
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "register", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                        "-keystore", ks.getPath(), "-storepass", pw, "-keypass", pw).inheritIO().start();
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
                try (java.io.InputStream in = Files.newInputStream(ks.toPath())) {
                    store.load(in, pw.toCharArray());
                }
                // The JDK's TLS classes set themselves up once, with the top security provider; under
                // Robolectric that is Conscrypt, which they cannot use. So they are set up (by making
                // one engine) while it is lifted out, and it is put back.
                java.security.Provider top = java.security.Security.getProviders()[0];
                boolean lift = !top.getName().startsWith("SUN");
                if (lift) {
                    java.security.Security.removeProvider(top.getName());
                }
                javax.net.ssl.SSLContext ssl;
                try {
                    javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                    kmf.init(store, pw.toCharArray());
                    ssl = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
                    ssl.init(kmf.getKeyManagers(), null, null);
                    ssl.createSSLEngine();
                } finally {
                    if (lift) {
                        java.security.Security.insertProviderAt(top, 1);
                    }
                }
                register = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                register.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl) {
                    @Override
                    public void configure(com.sun.net.httpserver.HttpsParameters p) {
                        // RSA key exchange: no ephemeral key pair, which the JDK would ask of the
                        // top security provider (under Robolectric, Conscrypt, which refuses it)
                        javax.net.ssl.SSLParameters sp = ssl.getDefaultSSLParameters();
                        sp.setProtocols(new String[]{"TLSv1.2"});
                        sp.setCipherSuites(new String[]{"TLS_RSA_WITH_AES_128_GCM_SHA256"});
                        p.setSSLParameters(sp);
                    }
                });
                register.createContext("/", ex -> {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    int b = body.indexOf('{');
                    JSONObject r;
                    try {
                        r = registerCall(b < 0 ? body : body.substring(0, b), new JSONObject(b < 0 ? "{}" : body.substring(b)));
                    } catch (JSONException e) {
                        r = obj("ret", 4);
                    }
                    byte[] out = r.toString().getBytes(StandardCharsets.UTF_8);
                    ex.sendResponseHeaders(200, out.length);
                    try (OutputStream o = ex.getResponseBody()) {
                        o.write(out);
                    }
                });
                register.start();
                System.setProperty("javax.net.ssl.trustStore", ks.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", pw);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            }
            return "https://127.0.0.1:" + register.getAddress().getPort();
        }
    }

    /** The verification code last mailed to the address, or null. */
    public static String lastCode(String email) {
        synchronized (LOCK) {
            return codes.get(email);
        }
    }

    /** checkemailused, checkemailactive (mails a code), registeremailaccount, resetemailaccount. */
    private static JSONObject registerCall(String method, JSONObject req) {
        synchronized (LOCK) {
            String email = req.optString(req.has("email") ? "email" : "uuid");
            boolean exists = st().accounts.containsKey("EM:" + email);
            switch (method) {
                case "checkemailused":
                    return obj("ret", exists ? 530 : 0);
                case "checkemailactive":
                    if (req.optInt("iscreate") == 1 && exists) {
                        return obj("ret", 530);
                    }
                    if (req.optInt("iscreate") == 0 && !exists) {
                        return obj("ret", 532);
                    }
                    codes.put(email, String.valueOf(100000 + RANDOM.nextInt(900000)));
                    return obj("ret", 0);
                case "registeremailaccount":
                case "resetemailaccount":
                    if (method.startsWith("register") == exists) {
                        return obj("ret", exists ? 530 : 532);
                    }
                    if (!req.optString("code").equals(codes.get(email))) {
                        return obj("ret", 531);
                    }
                    codes.remove(email);
                    account("EM:" + email).passwd = req.optString("passwd");
                    return obj("ret", 0);
                default:
                    return obj("ret", 4, "err", "unknown method");
            }
        }
    }

    /** The last JSON body the app sent under key (for relay: "relay/<msg>"), or null. */
    public static JSONObject lastRequest(String key) {
        synchronized (LOCK) {
            return st().lastRequest.get(key);
        }
    }

    /** Forgets the requests recorded so far, so that lastRequest answers only for what came after. */
    public static void forgetRequests() {
        synchronized (LOCK) {
            st().lastRequest.clear();
        }
    }

    public static File getStorageDir() {
        synchronized (LOCK) {
            return st().dir;
        }
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(Session s, String line) {
        int c = line.indexOf(':');
        String key = c > 0 ? line.substring(0, c) : line;
        int b = line.indexOf('{');
        JSONObject req;
        try {
            req = b >= 0 ? new JSONObject(line.substring(b)) : new JSONObject();
        } catch (Exception e) {
            s.send(obj("f", key, "ret", 4, "err", "bad request"));
            return;
        }
        synchronized (LOCK) {
            st().lastRequest.put(key.equals("relay") ? "relay/" + req.optString("msg") : key, req);
        }
        if (key.equals("login")) {
            login(s, req);
            return;
        }
        if (key.equals("k")) {
            s.send(obj("f", "k", "ret", 0, "t", now()));
            return;
        }
        Account me;
        synchronized (LOCK) {
            me = s.user;
        }
        if (me == null) {
            s.send(obj("f", key, "ret", 507, "err", "not login"));
            return;
        }
        List<Runnable> out = new ArrayList<>();
        synchronized (LOCK) {
            switch (key) {
                case "logout":
                    s.user = null;
                    out.add(() -> s.send(obj("f", "logout", "ret", 0)));
                    break;
                case "bondlist":
                    out.add(() -> s.send(bondlist(me.uuid)));
                    break;
                case "deviceonlinelist":
                    JSONArray list = new JSONArray();
                    for (Device d : st().devices.values()) {
                        if (d.owner == null && d.status != 0) {
                            list.put(deviceJson(d, null));
                        }
                    }
                    JSONObject ol = obj("f", "deviceonlinelist", "ret", 0, "list", list);
                    out.add(() -> s.send(ol));
                    break;
                case "bond":
                    bond(s, me, req, out);
                    break;
                case "deviceshare":
                    deviceshare(s, me, req, out);
                    break;
                case "friendlist":
                case "frienddelete":
                    friends(s, me, key, req, out);
                    break;
                case "deviceupdate":
                    deviceupdate(s, me, req, out);
                    break;
                case "deviceupgrade":
                    deviceupgrade(s, me, req, out);
                    break;
                case "livestart":
                case "livestop":
                    live(s, me, key, req, out);
                    break;
                case "msgdelete":
                    int n = msgdelete(me, req);
                    out.add(() -> s.send(obj("f", "msgdelete", "ret", 0, "count", n)));
                    break;
                case "userupdate":
                    me.pushtoken = req.optString("pushtoken", me.pushtoken);
                    me.phone = req.optString("phone", me.phone);
                    me.nick = req.optString("nickname", me.nick);
                    me.ver = req.optString("ver", me.ver);
                    out.add(() -> s.send(obj("f", "userupdate", "ret", 0)));
                    break;
                case "relay":
                    relay(s, me, req, out);
                    break;
                default:
                    out.add(() -> s.send(obj("f", key, "ret", 500, "err", "unknown request")));
            }
        }
        runAll(out);
    }

    // ------------------------------------------------------------------ login

    private static void login(Session s, JSONObject req) {
        JSONObject u = req.optJSONObject("user");
        String uuid = u == null ? "" : u.optString("uuid");
        if (uuid.isEmpty()) {
            s.send(obj("f", "login", "ret", 504, "err", "no such user"));
            return;
        }
        Account a;
        List<Session> kicked = new ArrayList<>();
        synchronized (LOCK) {
            a = st().accounts.get(uuid);
            if (uuid.startsWith("EM:")) {
                if (a == null) {
                    s.send(obj("f", "login", "ret", 523, "err", "e-mail does not exist"));
                    return;
                }
                if (a.passwd != null && !a.passwd.equals(u.optString("passwd"))) {
                    s.send(obj("f", "login", "ret", 524, "err", "wrong password"));
                    return;
                }
            }
            a = account(uuid);
            if (u.has("nickname")) {
                a.nick = u.optString("nickname");
            }
            if (u.has("img")) {
                a.img = u.optString("img");
            }
            if (u.has("pushtoken")) {
                a.pushtoken = u.optString("pushtoken");
            }
            if (u.has("phone")) {
                a.phone = u.optString("phone");
            }
            synchronized (sessions) {
                for (Session o : sessions) {
                    if (o != s && o.user == a) {
                        o.user = null;
                        kicked.add(o);
                    }
                }
            }
            s.user = a;
        }
        for (Session o : kicked) {
            o.send(obj("f", "logout", "ret", 522, "err", "duplicated login"));
        }
        Json reply = obj("f", "login", "ret", 0, "id", a.id, "token", a.token, "flags", 0);
        if (req.has("key")) {
            reply.with("key", req.optString("key"));
        }
        s.send(reply);
        s.send(bondlist(a.uuid));
        s.send(statusList(a.uuid));
        s.send(msglist(a.uuid, req.optLong("maxmsg", 0)));
    }

    // ------------------------------------------------------------------ bonds and shares

    private static void bond(Session s, Account me, JSONObject req, List<Runnable> out) {
        int type = req.optInt("bondtype");
        String id = req.optString("deviceid");
        if (type == 1 && req.has("t")) {
            Share sh = st().shares.get(req.optLong("t"));
            // the share link carries the device id and time; a reader that sends them must send these
            String askedId = req.optString("deviceid");
            long askedTime = req.optLong("time");
            if (sh == null || !st().devices.containsKey(sh.deviceid)
                    || !askedId.isEmpty() && !askedId.equals(sh.deviceid) || askedTime != 0 && askedTime != sh.time) {
                reply(out, s, obj("f", "bond", "ret", 511, "err", "wrong share code"));
                return;
            }
            Device d = st().devices.get(sh.deviceid);
            if (me.uuid.equals(d.owner) || d.friends.contains(me.uuid)) {
                reply(out, s, obj("f", "bond", "ret", 513, "err", "already bound"));
                return;
            }
            Request r = new Request();
            r.msgidx = st().nextMsg++;
            r.deviceid = d.id;
            r.requester = me.uuid;
            r.time = now();
            st().requests.put(r.msgidx, r);
            reply(out, s, obj("f", "bond", "ret", 0, "bondtype", 1, "bondstatus", 2, "deviceid", d.id));
            Json ask = obj("f", "bond", "ret", 0, "bondtype", 3, "deviceid", d.id, "sn", d.sn,
                    "frienduuid", me.uuid, "friendname", me.nick, "friendimg", me.img,
                    "msgidx", r.msgidx, "time", r.time);
            command(d.owner, ask, out);
            return;
        }
        if (type == 3) {
            Request r = st().requests.get(req.optLong("msgidx"));
            Device d = st().devices.get(id);
            if (r == null || d == null || !me.uuid.equals(d.owner) || !r.deviceid.equals(id)) {
                reply(out, s, obj("f", "bond", "ret", 514, "err", "illegal operation"));
                return;
            }
            st().requests.remove(r.msgidx);
            int status = req.optInt("bondstatus");
            if (status == 3 && !d.friends.contains(r.requester)) {
                d.friends.add(r.requester);
                account(r.requester).bondTime = now();
            }
            reply(out, s, obj("f", "bond", "ret", 0, "bondtype", 2, "bondstatus", status, "deviceid", id,
                    "frienduuid", r.requester));
            command(r.requester, obj("f", "bond", "ret", 0, "bondtype", 1, "bondstatus", status, "deviceid", id), out);
            if (status == 3) {
                final String who = r.requester;
                out.add(() -> pushBondlist(who));
            }
            return;
        }
        Device d = st().devices.get(id);
        if (d == null) {
            reply(out, s, obj("f", "bond", "ret", 505, "err", "no such device"));
            return;
        }
        if (req.has("uuid") && !me.uuid.equals(req.optString("uuid"))) {
            reply(out, s, obj("f", "bond", "ret", 514, "err", "illegal operation"));
            return;
        }
        if (type == 1) {
            if (me.uuid.equals(d.owner)) {
                reply(out, s, obj("f", "bond", "ret", 513, "err", "already bound"));
                return;
            }
            if (d.owner != null) {
                reply(out, s, obj("f", "bond", "ret", 506, "err", "duplicate bond"));
                return;
            }
            d.owner = me.uuid;
            if (req.has("sn") && !req.optString("sn").isEmpty()) {
                d.sn = req.optString("sn");
            }
            me.bondTime = now();
            reply(out, s, obj("f", "bond", "ret", 0, "bondtype", 1, "bondstatus", 0, "deviceid", id));
            out.add(() -> pushBondlist(me.uuid));
        } else if (type == -1) {
            List<String> told = new ArrayList<>();
            if (me.uuid.equals(d.owner)) {
                told.addAll(d.friends);
                d.friends.clear();
                d.owner = null;
                d.fingers.clear();
                d.cards.clear();
                d.normalPwds.clear();
                d.oneShotPwd = "";
            } else if (!d.friends.remove(me.uuid)) {
                reply(out, s, obj("f", "bond", "ret", 509, "err", "not bound"));
                return;
            }
            me.bondTime = now();
            reply(out, s, obj("f", "bond", "ret", 0, "bondtype", -1, "deviceid", id));
            out.add(() -> pushBondlist(me.uuid));
            for (String f : told) {
                command(f, obj("f", "bond", "ret", 0, "bondtype", -1, "deviceid", id), out);
                out.add(() -> pushBondlist(f));
            }
        } else {
            reply(out, s, obj("f", "bond", "ret", 4, "err", "bad request"));
        }
    }

    private static void deviceshare(Session s, Account me, JSONObject req, List<Runnable> out) {
        Device d = st().devices.get(req.optString("deviceid"));
        if (d == null || !me.uuid.equals(d.owner)) {
            reply(out, s, obj("f", "deviceshare", "ret", 514, "err", "illegal operation"));
            return;
        }
        Share sh = null;
        for (Share x : st().shares.values()) {
            if (x.deviceid.equals(d.id)) {
                sh = x;
            }
        }
        if (sh == null) {
            sh = new Share();
            sh.t = st().nextShare++;
            sh.deviceid = d.id;
            sh.owner = me.uuid;
            sh.time = now();
            st().shares.put(sh.t, sh);
        }
        reply(out, s, obj("f", "deviceshare", "ret", 0, "t", sh.t, "deviceid", d.id, "time", sh.time));
    }

    private static void friends(Session s, Account me, String key, JSONObject req, List<Runnable> out) {
        Device d = st().devices.get(req.optString("deviceid"));
        if (d == null || !me.uuid.equals(d.owner)) {
            reply(out, s, obj("f", key, "ret", 514, "err", "only the owner manages sharing"));
            return;
        }
        if (key.equals("friendlist")) {
            JSONArray list = new JSONArray();
            for (String f : d.friends) {
                Account a = account(f);
                list.put(obj("uuid", a.uuid, "nickname", a.nick, "img", a.img));
            }
            reply(out, s, obj("f", key, "ret", 0, "deviceid", d.id, "list", list));
            return;
        }
        String f = req.optString("frienduuid");
        if (!d.friends.remove(f)) {
            reply(out, s, obj("f", key, "ret", 504, "err", "no such user"));
            return;
        }
        account(f).bondTime = now();
        reply(out, s, obj("f", key, "ret", 0, "deviceid", d.id, "frienduuid", f));
        command(f, obj("f", "bond", "ret", 0, "bondtype", -1, "deviceid", d.id), out);
        out.add(() -> pushBondlist(f));
    }

    private static void deviceupdate(Session s, Account me, JSONObject req, List<Runnable> out) {
        Device d = st().devices.get(req.optString("deviceid"));
        if (d == null || !me.uuid.equals(d.owner)) {
            reply(out, s, obj("f", "deviceupdate", "ret", 514, "err", "illegal operation"));
            return;
        }
        d.nick = req.optString("nick", d.nick);
        reply(out, s, obj("f", "deviceupdate", "ret", 0, "deviceid", d.id, "nick", d.nick));
    }

    private static void deviceupgrade(Session s, Account me, JSONObject req, List<Runnable> out) {
        Device d = st().devices.get(req.optString("deviceid"));
        if (d == null || !me.uuid.equals(d.owner)) {
            reply(out, s, obj("f", "deviceupgrade", "ret", 514, "err", "illegal operation"));
            return;
        }
        if (d.status == 0) {
            reply(out, s, obj("f", "deviceupgrade", "ret", 508, "err", "device offline"));
            return;
        }
        if (d.percent < 20) {
            reply(out, s, obj("f", "deviceupgrade", "ret", 0, "deviceid", d.id, "status", 11, "result", -6));
            return;
        }
        final int ver = req.optInt("ver", d.fw + 1);
        d.status = 10;
        reply(out, s, obj("f", "deviceupgrade", "ret", 0, "deviceid", d.id, "status", 10));
        final String id = d.id;
        for (int step = 1; step <= 2; step++) {
            final int progress = step * 50;
            later(step * upgradeStepMs, () -> {
                Device x;
                synchronized (LOCK) {
                    x = st().devices.get(id);
                    if (x == null) {
                        return;
                    }
                    x.status = progress < 100 ? 12 : 1;
                    if (progress == 100) {
                        x.fw = ver;
                        x.loginreason = 16;
                        x.time = now();
                    }
                }
                pushToUsers(x, obj("f", "relay", "ret", 0, "peer", id, "msg", "deviceupgradestatus", "progress", progress));
                if (progress == 100) {
                    for (String u : users(x)) {
                        pushBondlist(u);
                    }
                    pushStatus(x);
                }
            });
        }
    }

    private static void live(Session s, Account me, String key, JSONObject req, List<Runnable> out) {
        Device d = st().devices.get(req.optString("deviceid"));
        long time = req.optLong("time");
        if (key.equals("livestop")) {
            reply(out, s, obj("f", "livestop", "ret", 0, "deviceid", req.optString("deviceid"), "time", time));
            return;
        }
        if (d == null || !(me.uuid.equals(d.owner) || d.friends.contains(me.uuid))) {
            reply(out, s, obj("f", "livestart", "ret", 0, "status", 5, "deviceid", req.optString("deviceid")));
            return;
        }
        if (d.status == 0) {
            reply(out, s, obj("f", "livestart", "ret", 0, "status", 2, "deviceid", d.id));
            return;
        }
        if (d.status == 2 && (req.optInt("feature") & 1) != 0 || d.status == 2 && req.has("w")) {
            d.status = 1;
            d.time = now();
            final Device w = d;
            out.add(() -> pushStatus(w));
        }
        int wdt = req.optInt("w", 0), hgt = req.optInt("h", 0);
        if (wdt <= 0 || hgt <= 0) {
            wdt = d.settings.optInt("w", 1280);
            hgt = d.settings.optInt("h", 720);
        }
        JSONObject r = obj("f", "livestart", "ret", 0, "status", 1, "deviceid", d.id, "playid", String.valueOf(++d.playid),
                "bk", "", "time", time, "w", wdt, "h", hgt);
        reply(out, s, r);
    }

    private static int msgdelete(Account me, JSONObject req) {
        String id = req.optString("deviceid");
        boolean all = req.optBoolean("all");
        JSONArray ids = req.optJSONArray("ids");
        long etime = req.optLong("etime");
        if (etime > 100000000000L) {
            etime /= 1000;
        }
        int n = 0;
        for (Iterator<Message> it = st().messages.iterator(); it.hasNext(); ) {
            Message m = it.next();
            Device d = st().devices.get(m.deviceid);
            if (d == null || !users(d).contains(me.uuid)) {
                continue;
            }
            boolean hit;
            if (!id.isEmpty() && !id.equals(m.deviceid)) {
                hit = false;
            } else if (all) {
                hit = true;
            } else if (etime > 0) {
                hit = m.content.optLong("time") < etime;
            } else {
                hit = false;
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    hit |= ids.optLong(i) == m.idx;
                }
            }
            if (hit) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ devices (relay)

    private static void relay(Session s, Account me, JSONObject req, List<Runnable> out) {
        String peer = req.optString("peer");
        String msg = req.optString("msg");
        Device d = st().devices.get(peer);
        Json r = obj("f", "relay", "ret", 0, "peer", peer, "msg", msg);
        if (d == null || !users(d).contains(me.uuid)) {
            reply(out, s, r.with("ret", 509).with("result", -1));
            return;
        }
        if (d.status == 0) {
            reply(out, s, r.with("ret", 508).with("result", -1));
            return;
        }
        switch (msg) {
            case "wakeup":
                if (d.status == 2) {
                    d.status = 1;
                    d.time = now();
                    out.add(() -> pushStatus(d));
                }
                r.with("result", 0).with("lease", req.optInt("lease"));
                break;
            case "answer":
                r.with("result", 0).with("action", req.optInt("action")).with("uidx", req.optInt("uidx"));
                break;
            case "getdevinfo":
                copy(d.settings, r);
                r.with("result", 0).with("fw", d.fw).with("mcu", d.mcu).with("sn", d.sn).with("cat", d.cat)
                        .with("sensorres", d.settings.optInt("sensorres", 720))
                        .with("sensorrot", d.settings.optInt("sensorrot", 0))
                        .with("autolock", d.settings.optInt("autolock", d.cat.equals("lock") ? 1 : 0))
                        .with("w", d.settings.optInt("w", 1280)).with("h", d.settings.optInt("h", 720));
                break;
            case "getbattery":
                r.with("result", 0).with("percent", d.percent).with("battery", 3300 + d.percent * 9)
                        .with("state", d.settings.optInt("charging", 0));
                break;
            case "historylist": {
                long a = req.optLong("starttime"), b = req.optLong("endtime");
                JSONArray list = new JSONArray();
                for (long[] h : d.history) {
                    if (h[0] + h[1] >= a && (b <= 0 || h[0] <= b)) {
                        list.put(h[0]);
                        list.put(h[1]);
                    }
                }
                r.with("result", 0).with("starttime", a).with("endtime", b).with("list", list);
                break;
            }
            case "formatsd":
                d.history.clear();
                r.with("result", 0);
                break;
            case "factoryreset":
                d.settings = new Json();
                d.fingers.clear();
                d.cards.clear();
                d.normalPwds.clear();
                d.oneShotPwd = "";
                d.adminPwd = "123456";
                r.with("result", 0);
                break;
            case "getfaceaddr":
                r.with("result", 0).with("ip", d.settings.optString("ip")).with("port", d.settings.optInt("port"));
                break;
            case "voicesend":
                r.with("result", 0);
                break;
            case "su-openlock":
                r.with("result", pinOpens(d, req.optString("pwd")) ? 0 : -1);
                break;
            case "su-lockdoor":
                r.with("result", 0);
                break;
            case "su-lockpwd":
                if (!d.adminPwd.isEmpty() && !d.adminPwd.equals(req.optString("oldpwd"))) {
                    r.with("result", 2);
                } else if (req.optString("newpwd").length() < 6) {
                    r.with("result", 1);
                } else {
                    d.adminPwd = req.optString("newpwd");
                    r.with("result", 0);
                }
                break;
            case "su-normalpwds":
                normalPwds(d, req, r);
                break;
            case "su-oneshotpwd":
                if (!req.has("pwd")) {
                    if (req.optInt("type") == 1) {
                        r.with("pwd", d.oneShotPwd);
                    } else {
                        d.oneShotPwd = "";
                    }
                    r.with("result", 0).with("type", req.optInt("type"));
                } else if (req.optInt("type") == 0) {
                    boolean had = d.oneShotPwd.equals(req.optString("pwd"));
                    if (had) {
                        d.oneShotPwd = "";
                    }
                    r.with("result", had ? 0 : 2);
                } else {
                    d.oneShotPwd = req.optString("pwd");
                    r.with("result", 0);
                }
                break;
            case "su-fingerlist":
                r.with("result", 0).with("finger", fingerList(d));
                break;
            case "su-fingeradd":
                if (req.has("index")) {
                    int i = req.optInt("index");
                    boolean ok = d.fingers.containsKey(i);
                    if (ok) {
                        d.fingers.put(i, req.optString("name"));
                    }
                    r.with("result", ok ? 0 : 1).with("index", i).with("name", req.optString("name"));
                } else if (d.fingers.size() >= 100) {
                    r.with("result", 3);
                } else {
                    r.with("result", 0).with("added", 0).with("name", req.optString("name"));
                    enroll(d, true, req.optString("name"));
                }
                break;
            case "su-fingerdel": {
                int i = req.optInt("index", -1);
                r.with("result", d.fingers.remove(i) != null ? 0 : 1).with("index", i);
                break;
            }
            case "su-cardlist":
                r.with("result", 0).with("card", String.join(",", d.cards));
                break;
            case "su-cardadd":
                if (d.cards.size() >= 100) {
                    r.with("result", 3);
                } else {
                    r.with("result", 0).with("added", 0).with("name", req.optString("name"));
                    enroll(d, false, req.optString("name"));
                }
                break;
            case "su-carddel": {
                int i = req.optInt("index", -1);
                boolean ok = i >= 0 && i < d.cards.size()
                        && (!req.has("name") || d.cards.get(i).equals(req.optString("name")));
                if (ok) {
                    d.cards.remove(i);
                }
                r.with("result", ok ? 0 : 1).with("index", i);
                break;
            }
            case "su-cardrename": {
                int i = req.optInt("index", -1);
                String name = req.optString("newname");
                boolean ok = i >= 0 && i < d.cards.size() && !name.isEmpty() && !name.contains(",");
                if (ok) {
                    d.cards.set(i, name);
                }
                r.with("result", ok ? 0 : 1).with("index", i).with("name", name);
                break;
            }
            default:
                // every other setting (setalarm, settamper, canceltamper, setled, setaudio, setzone,
                // setlanguage, setregion, setnetline, setlocalrecd, unmountsd, setwifi, setapinfo,
                // setstationinfo, setfaceaddr, setdebugflags, setres, setirthreshold,
                // setdingdongring, setdingdongvolume, su-openpush...) is stored on the device and echoed
                for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("peer") && !k.equals("msg")) {
                        d.settings.with(k, req.opt(k));
                        r.with(k, req.opt(k));
                    }
                }
                if (msg.equals("canceltamper")) {
                    d.settings.with("tamperalarm", 0);
                }
                r.with("result", 0);
        }
        reply(out, s, r);
    }

    private static boolean pinOpens(Device d, String pin) {
        if (pin.isEmpty()) {
            return false;
        }
        if (pin.equals(d.adminPwd)) {
            return true;
        }
        List<String> all = new ArrayList<>(d.normalPwds);
        all.add(d.oneShotPwd);
        for (String e : all) {
            String[] p = e.split("_");
            if (p.length > 6 && p[6].equals(pin)) {
                if (e.equals(d.oneShotPwd)) {
                    d.oneShotPwd = "";
                }
                return true;
            }
        }
        return false;
    }

    private static void normalPwds(Device d, JSONObject req, Json r) {
        boolean hasOld = req.has("oldpwd"), hasNew = req.has("newpwd");
        String old = req.optString("oldpwd"), nw = req.optString("newpwd");
        if (!hasOld && !hasNew) {
            r.with("result", 0).with("pwd", String.join(",", d.normalPwds));
            return;
        }
        if (hasNew && (nw.contains(",") || nw.split("_").length < 7)) {
            r.with("result", 2);
            return;
        }
        int at = hasOld ? d.normalPwds.indexOf(old) : -1;
        if (hasOld && at < 0) {
            r.with("result", 2);
            return;
        }
        if (!hasOld && d.normalPwds.size() >= 10) {
            r.with("result", 1);
            return;
        }
        if (!hasNew) {
            d.normalPwds.remove(at);
        } else if (at >= 0) {
            d.normalPwds.set(at, nw);
        } else {
            d.normalPwds.add(nw);
        }
        r.with("result", 0);
    }

    private static String fingerList(Device d) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<Integer, String> e : d.fingers.entrySet()) {
            l.add(e.getKey() + "-" + e.getValue());
        }
        return String.join(",", l);
    }

    /** The lock reports the finger (or card) enrolled after enrollDelayMs. */
    private static void enroll(Device d, boolean finger, String name) {
        final String id = d.id;
        later(enrollDelayMs, () -> {
            Device x;
            Json r;
            synchronized (LOCK) {
                x = st().devices.get(id);
                if (x == null) {
                    return;
                }
                if (finger) {
                    int i = 1;
                    while (x.fingers.containsKey(i)) {
                        i++;
                    }
                    x.fingers.put(i, name);
                    r = obj("f", "relay", "ret", 0, "peer", id, "msg", "su-fingeradd", "result", 0, "added", 1,
                            "index", i, "name", name);
                } else {
                    x.cards.add(name);
                    r = obj("f", "relay", "ret", 0, "peer", id, "msg", "su-cardadd", "result", 0, "added", 1,
                            "index", x.cards.size() - 1, "name", name);
                }
            }
            pushToUsers(x, r);
        });
    }

    // ------------------------------------------------------------------ building replies

    private static Json deviceJson(Device d, String forUser) {
        return obj("deviceid", d.id, "sn", d.sn, "mac", d.mac, "mod", d.mod, "man", "standin", "dname", d.nick,
                "fw", d.fw, "mcu", d.mcu, "updatetime", (int) d.time, "status", d.status,
                "usertype", forUser != null && forUser.equals(d.owner) ? 1 : 0, "percent", d.percent,
                "time", (int) d.time, "lastlowbatt", d.lastlowbatt, "loginreason", d.loginreason, "cat", d.cat,
                "ap_ssid", "", "ap_ip", "", "expiretime", 0, "disable", 0, "AP", apMode ? 1 : 0);
    }

    private static JSONObject bondlist(String uuid) {
        synchronized (LOCK) {
            JSONArray list = new JSONArray();
            for (Device d : st().devices.values()) {
                if (users(d).contains(uuid)) {
                    list.put(deviceJson(d, uuid));
                }
            }
            return obj("f", "bondlist", "ret", 0, "but", account(uuid).bondTime, "AP", apMode ? 1 : 0, "list", list);
        }
    }

    private static JSONObject statusList(String uuid) {
        synchronized (LOCK) {
            JSONArray list = new JSONArray();
            for (Device d : st().devices.values()) {
                if (users(d).contains(uuid)) {
                    list.put(obj("deviceid", d.id, "status", d.status, "time", (int) d.time,
                            "loginreason", d.loginreason, "AP", apMode ? 1 : 0));
                }
            }
            return obj("f", "devicestatus", "ret", 0, "list", list);
        }
    }

    private static JSONObject msglist(String uuid, long after) {
        synchronized (LOCK) {
            JSONArray list = new JSONArray();
            long max = after;
            for (Message m : st().messages) {
                Device d = st().devices.get(m.deviceid);
                if (m.idx > after && d != null && users(d).contains(uuid)) {
                    list.put(obj("msgtype", "event", "deviceid", m.deviceid, "msgidx", m.idx,
                            "content", m.content.toString()));
                    max = Math.max(max, m.idx);
                }
            }
            List<Message> cmds = st().commands.remove(uuid);
            if (cmds != null) {
                for (Message m : cmds) {
                    list.put(obj("msgtype", "cmd", "deviceid", m.deviceid, "msgidx", m.idx,
                            "content", m.content.toString()));
                }
            }
            return obj("f", "msglist", "ret", 0, "maxmsg", max, "list", list);
        }
    }

    private static List<String> users(Device d) {
        List<String> u = new ArrayList<>();
        if (d.owner != null) {
            u.add(d.owner);
        }
        u.addAll(d.friends);
        return u;
    }

    private static String fileUrl(String path, byte[] body) {
        File f = new File(st().dir, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "http://127.0.0.1:" + st().httpPort + "/" + path;
    }

    // ------------------------------------------------------------------ pushing

    private static void reply(List<Runnable> out, Session s, JSONObject o) {
        out.add(() -> s.send(o));
    }

    /** Sends to the user's live sessions now, or keeps it as a "cmd" for the next msglist. */
    private static void command(String uuid, Json o, List<Runnable> out) {
        if (uuid == null) {
            return;
        }
        if (online(uuid)) {
            out.add(() -> pushTo(uuid, o));
        } else {
            Message m = new Message();
            // the app answers a held command with the msgidx of its msglist entry
            m.idx = o.optLong("msgidx", 0) != 0 ? o.optLong("msgidx") : st().nextMsg++;
            m.content = o.with("msgidx", m.idx);
            m.deviceid = o.optString("deviceid");
            st().commands.computeIfAbsent(uuid, k -> new ArrayList<>()).add(m);
        }
    }

    private static boolean online(String uuid) {
        synchronized (sessions) {
            for (Session s : sessions) {
                if (s.user != null && s.user.uuid.equals(uuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void pushTo(String uuid, JSONObject o) {
        List<Session> to = new ArrayList<>();
        synchronized (sessions) {
            for (Session s : sessions) {
                if (s.user != null && s.user.uuid.equals(uuid)) {
                    to.add(s);
                }
            }
        }
        for (Session s : to) {
            s.send(o);
        }
    }

    private static void pushToUsers(Device d, JSONObject o) {
        List<String> u;
        synchronized (LOCK) {
            u = users(d);
        }
        for (String x : u) {
            pushTo(x, o);
        }
    }

    private static void pushBondlist(String uuid) {
        if (uuid != null && online(uuid)) {
            pushTo(uuid, bondlist(uuid));
        }
    }

    private static void pushStatus(Device d) {
        JSONObject o;
        synchronized (LOCK) {
            o = obj("f", "devicestatus", "ret", 0, "list", new JSONArray().put(obj("deviceid", d.id, "status", d.status,
                    "time", (int) d.time, "loginreason", d.loginreason, "AP", apMode ? 1 : 0)));
        }
        pushToUsers(d, o);
    }

    private static void pushMessages(Message m) {
        JSONObject o;
        Device d;
        synchronized (LOCK) {
            d = st().devices.get(m.deviceid);
            JSONArray list = new JSONArray().put(obj("msgtype", "event", "deviceid", m.deviceid, "msgidx", m.idx,
                    "content", m.content.toString()));
            o = obj("f", "msglist", "ret", 0, "maxmsg", m.idx, "list", list);
        }
        pushToUsers(d, o);
    }

    private static void later(long ms, Runnable r) {
        synchronized (LOCK) {
            if (timer != null) {
                timer.schedule(r, ms, TimeUnit.MILLISECONDS);
            }
        }
    }

    private static void runAll(List<Runnable> out) {
        for (Runnable r : out) {
            r.run();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Account account(String uuid) {
        Account a = st().accounts.get(uuid);
        if (a == null) {
            a = new Account();
            a.uuid = uuid;
            a.id = st().nextUser++;
            a.token = randomHex(32);
            a.nick = uuid.contains(":") ? uuid.substring(uuid.indexOf(':') + 1) : uuid;
            st().accounts.put(uuid, a);
        }
        return a;
    }

    private static Device device(String id, String cat, String nick) {
        Device d = st().devices.get(id);
        if (d == null) {
            d = new Device();
            d.id = id;
            d.sn = "SN" + id;
            String h = md5(id);
            d.mac = h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6) + ":" + h.substring(6, 8)
                    + ":" + h.substring(8, 10) + ":" + h.substring(10, 12);
            st().devices.put(id, d);
        }
        d.cat = cat;
        d.mod = cat;
        d.nick = nick != null ? nick : id;
        return d;
    }

    private static void copy(JSONObject from, Json to) {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.with(k, from.opt(k));
        }
    }

    static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    /** JSONObject whose put neither throws a checked exception nor breaks a chain. */
    static final class Json extends JSONObject {
        Json with(String k, Object v) {
            try {
                put(k, v);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    /** JSON object from key/value pairs. */
    private static Json obj(Object... kv) {
        Json o = new Json();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.with((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Small fixed media bodies for message pictures and clips. */
    static final class Media {
        /** A 160x90 grey JPEG (written with ImageIO). */
        static final byte[] JPEG = jpeg();
        /** An ISO-BMFF header only (ftyp + free): enough for a file that exists and names its type. */
        static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'f', 'r', 'e', 'e'};

        private static byte[] jpeg() {
            java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 160; x++) {
                    im.setRGB(x, y, 0x404850);
                }
            }
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(im, "jpg", b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return b.toByteArray();
        }
    }
}
