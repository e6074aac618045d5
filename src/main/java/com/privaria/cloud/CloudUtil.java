/*
 * Builds the app's text commands to the cloud server and hands them all to one shared
 * STCPServerConn. Each public request method fills a JSONObject and passes it, with a command key,
 * to sendServerTextMsg. That method numbers the message with an increasing cookie, joins key,
 * cookie and JSON into one string, and sends it only while the connection reports connected.
 * Device commands go under the relay key, with the target device in peer and the sub-command in
 * msg; account, bond, message and preview commands use their own keys. create must run before
 * getInstance returns an object, and each construction also initializes the connection and fills
 * the error-hint and power-on-reason tables.
 */
package com.privaria.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one current instance in sInstance. Every instance shares the static connection, so
 * connected state belongs to that connection, while the cookie counter and the reason map belong
 * to each instance.
 */
public class CloudUtil {
    /**
     * Log tag. Several methods pass the same text as a literal instead of this constant, so
     * changing it here leaves those log lines under the old tag.
     */
    private static final String TAG = "VEyes_CloudUtil";
    /**
     * One connection for the whole process: it is static and final, so it is set when the class is
     * initialized, and each construction calls init on this same object rather than making a new
     * one.
     */
    private static final STCPServerConn mServerConn = new STCPServerConn();
    /**
     * Maps server result codes to localized hint text. It is static and filled by
     * initResultStringMap, so it has entries only after an instance has been built; codes it does
     * not list, such as 503 to 510, look up as null.
     */
    public static HashMap<Integer, String> mRetHintInfo = new HashMap();
    /**
     * Set once the native libraries in the static block have loaded.
     */
    public static boolean sIsLoaded = false;
    /**
     * Written by the constructor and by create; read by getInstance.
     */
    private static CloudUtil sInstance = null;
    private Context mContext = null;
    /**
     * Last cookie handed out. It starts at 0, so the first message of an instance carries cookie
     * 1, and it only grows for the life of the instance.
     */
    private long mCookie = 0;
    /**
     * Power-on reason texts keyed by code, filled by initLoginReason and read by
     * getLoginReasonMsg.
     */
    private HashMap<Integer, String> mLoginReasons = new HashMap();

    /**
     * Top-level command keys: each becomes the text before the colon in the outgoing message.
     */
    public static final String KEY_USERLOGIN = "login";
    public static final String KEY_USERLOGOUT = "logout";
    public static final String KEY_MSGLIST = "msglist";
    public static final String KEY_FRIEND_LIST = "friendlist";
    public static final String KEY_FRIEND_DELETE = "frienddelete";

    public static final String KEY_DEVICEONLINELISTREQ = "deviceonlinelist";
    public static final String KEY_PUSHTOKEN_UPDATE = "userupdate";
    public static final String KEY_RELAY = "relay";
    /**
     * The KEY_RELAY_* values from here on are not message prefixes; they go in the msg field of a
     * KEY_RELAY message, whose peer field names the target device.
     */
    public static final String KEY_RELAY_VOICESEND = "voicesend";
    public static final String KEY_RELAY_GETDEVINFO = "getdevinfo";
    public static final String KEY_RELAY_SETWIFI = "setwifi";
    public static final String KEY_RELAY_FACTORYRESET = "factoryreset";
    public static final String KEY_RELAY_GETFACEADDR = "getfaceaddr";
    public static final String KEY_RELAY_SETFACEADDR = "setfaceaddr";
    public static final String KEY_RELAY_GETBATTERY = "getbattery";
    public static final String KEY_RELAY_SETAPINFO = "setapinfo";
    public static final String KEY_RELAY_SETSTATIONINFO = "setstationinfo";
    public static final String KEY_RELAY_SETTAMPER = "settamper";
    public static final String KEY_RELAY_SETIRTHRESHOLD = "setirthreshold";
    public static final String KEY_RELAY_SETDINGDONGRING = "setdingdongring";
    public static final String KEY_RELAY_SETDINGDONGVOLUME = "setdingdongvolume";
    public static final String KEY_RELAY_UMOUNTSD = "unmountsd";
    public static final String KEY_RELAY_SETLED = "setled";
    public static final String KEY_RELAY_SETREGION = "setregion";
    public static final String KEY_RELAY_SETOSSLINE = "setnetline";
    public static final String KEY_RELAY_SETZONE = "setzone";
    public static final String KEY_RELAY_HISTORYLIST = "historylist";
    public static final String KEY_RELAY_UPGRADESTATUS = "deviceupgradestatus";
    public static final String KEY_RELAY_FORMATSD = "formatsd";
    public static final String KEY_RELAY_SETALARM = "setalarm";
    public static final String KEY_RELAY_SETLOCAL_RECD = "setlocalrecd";
    public static final String KEY_RELAY_SETDEBUG = "setdebugflags";
    public static final String KEY_RELAY_SWITCHRESO = "setres";
    public static final String KEY_RELAY_SETLANGUAGE = "setlanguage";
    /**
     * The su- keys address lock functions: locking, opening, passwords, fingerprints and cards.
     */
    public static final String KEY_RELAY_LOCK_DOOR = "su-lockdoor";
    public static final String KEY_RELAY_OPEN_LOCK = "su-openlock";
    public static final String KEY_RELAY_CHANGE_PWD = "su-lockpwd";
    public static final String KEY_RELAY_NORMALPWDS = "su-normalpwds";
    public static final String KEY_RELAY_ONESHOTPWD = "su-oneshotpwd";
    public static final String KEY_RELAY_SETAUDIO = "setaudio";
    public static final String KEY_RELAY_FINGER_LIST = "su-fingerlist";
    public static final String KEY_RELAY_FINGER_DEL = "su-fingerdel";
    public static final String KEY_RELAY_FINGER_ADD = "su-fingeradd";
    public static final String KEY_RELAY_CARD_LIST = "su-cardlist";
    public static final String KEY_RELAY_CARD_DEL = "su-carddel";
    public static final String KEY_RELAY_CARD_ADD = "su-cardadd";
    public static final String KEY_RELAY_CARD_RENAME = "su-cardrename";
    public static final String KEY_RELAY_OPEN_PUSH = "su-openpush";
    public static final String KEY_RELAY_OPEN_PUSH_SHOT = "su-openpushshot";
    /**
     * From here on the keys this class sends are again prefixes, except KEY_WAKEUP,
     * KEY_RELAY_CANCELTAMPER and KEY_ANSWER, which go in the msg field of relay messages.
     */
    public static final String KEY_MSGDELETE = "msgdelete";
    public static final String KEY_PREVIEWURL = "livestart";
    public static final String KEY_PREVIEWSTOP = "livestop";
    public static final String KEY_P2PSTART = "p2pstart";
    public static final String KEY_P2PSTAT = "p2pstat";
    public static final String KEY_DEVICEBONDLIST = "bondlist";
    public static final String KEY_BONDREQ = "bond";
    public static final String KEY_DEVICESTATUS = "devicestatus";
    public static final String KEY_DEVICESHARE = "deviceshare";
    /**
     * Sent by clientKeepAlive, so a keepalive message starts with k, a colon and the cookie.
     */
    public static final String KEY_KEEPALIVE = "k";
    public static final String KEY_WAKEUP = "wakeup";
    public static final String KEY_DEVICE_UPDATE = "deviceupdate";
    public static final String KEY_DEVICE_UPGRADE = "deviceupgrade";
    public static final String KEY_RELAY_CANCELTAMPER = "canceltamper";
    public static final String KEY_MPSUBSCRIBESTATUS = "mpsubscribestatus";
    public static final String KEY_ANSWER = "answer";
    public static final int BOND_ATTACH = 1;
    public static final int BOND_DETACH = -1;
    /**
     * Status values reuse -1, as do BOND_DETACH and BOND_TYPE_DETACH, so a -1 has to be read
     * against the field it came from.
     */
    public static final int BOND_STATUS_DEFAULT = 0;
    public static final int BOND_STATUS_REJECT_FOREVER = -1;
    public static final int BOND_STATUS_REJECT = 1;
    public static final int BOND_STATUS_PENDING = 2;
    public static final int BOND_STATUS_INBOND = 3;
    /**
     * Values for the bondtype field. bondDeviceReq and both clientDeviceShareReq overloads send
     * ATTACH (1), cancelBondDeviceReq sends DETACH (-1), and hostConfirmDeviceShareReq sends ACK
     * (3).
     */
    public static final int BOND_TYPE_UNKNOWN = 0;
    public static final int BOND_TYPE_ATTACH = 1;
    public static final int BOND_TYPE_UPDATE = 2;
    public static final int BOND_TYPE_ACK = 3;
    public static final int BOND_TYPE_DETACH = -1;

    private static final int MSG_SEND_TEXT_MSG = 1000;
    /**
     * Result codes in server replies. Only those given entries in mRetHintInfo can be turned into
     * user text.
     */
    public static final int ERR_OK = 0;//OK
    public static final int ERR_BAD_REQUEST = 4;// bad request
    public static final int ERR_HTTP_404 = 404;// HTTP not found
    public static final int ERR_UNMATCH_PROTOCOL = 500;// unmatched protocol
    public static final int ERR_SERVER_ERROR = 501;// server internal error
    public static final int ERR_UNKNOWN = 502;//unknown
    public static final int ERR_NOT_ONLINE = 503;//not online
    public static final int ERR_NO_SUCH_USER = 504;//no such user
    public static final int ERR_NO_SUCH_DEVICE = 505;//no such device
    public static final int ERR_DUPLICATE_BOND = 506;//duplicate bond
    public static final int ERR_NOT_LOGIN = 507;//not login
    public static final int ERR_PEER_OFFLINE = 508;//peer offline
    public static final int ERR_NOT_BOND = 509;//no relationship between devices
    public static final int ERR_USER_NOT_LIVE = 510;//the user is not online
    public static final int ERR_TOKEN_ERROR = 511;//token_error
    public static final int ERR_TOKEN_EXPIRED = 512;//token_expired
    public static final int ERR_DUPLICATED_LOGIN = 522;//duplicated login
    public static final int ERR_LOGIN_EMAIL_NOT_EXIST = 523;//email not exist
    public static final int ERR_LOGIN_PASSWORD_WRONG = 524;//email or password wrong

    /**
     * These codes fall between the ones above (513 to 521) and are listed out of numeric order, so
     * check the values, not the positions, before adding a new code.
     */
    public static final int ERR_NOT_FOUND_DEVICE_ADMIN = 515;// not find the administrator of the device
    public static final int ERR_DEVICE_ALREADY_BOND = 513;// the device has been tied to yourself
    public static final int ERR_LIVECOUNT_LIMIT = 521;// watch too much on devices live
    public static final int ERR_LOGIN_UNMATCH_PROTOCAL = 518;// login protocol VERSION mismatch
    public static final int ERR_PLAYBACK_ALREADY = 520;
    public static final int ERR_ILLEGAL_OPERATION = 514;// illegal operation
    public static final int ERR_LOGIN_HASH_ERR = 517;// hash failed


    public static final int SERVER_CONNECTION_STATUS_OPEN = 0;
    public static final int SERVER_CONNECTION_STATUS_CLOSE = 1;
    public static final int SERVER_CONNECTION_STATUS_ERR = 2;

    /**
     * Bit flags combined with |. FEATURE_WAKEUP | FEATURE_CACHE is 1 | 2 = 3, which previewVideo
     * sends when no size is given and wakeup sends when count is above 1.
     */
    public static final int FEATURE_WAKEUP = 1;
    public static final int FEATURE_CACHE = 2;

    public static final int BELL_ANSWER = 1;
    public static final int BELL_ANSWER_FINISH = 2;
    public static final int BELL_ANSWER_REJECT = 0;

    /**
     * Power-on reasons reported at device login. Most are single bits (1, 2, 4 up to 16384), but
     * 100 to 112 are plain numbers inside that range. getLoginReasonMsg matches the exact value
     * only, so a combined value such as 1 | 2 = 3 finds no text.
     */
    private static final int LOGIN_REASON_CODE_KEY = 1;
    private static final int LOGIN_REASON_CODE_PIR = 2;
    private static final int LOGIN_REASON_CODE_WATCHDOG = 4;
    private static final int LOGIN_REASON_CODE_WIFI = 8;
    private static final int LOGIN_REASON_CODE_REBOOT = 16;
    private static final int LOGIN_REASON_CODE_TIMER = 32;
    private static final int LOGIN_REASON_CODE_LOWBATTERY = 64;
    private static final int LOGIN_REASON_CODE_WIFI_UNKNOWN = 100;
    private static final int LOGIN_REASON_CODE_WIFI_DATA = 101;        //by data packet received
    private static final int LOGIN_REASON_CODE_WIFI_DISCONNECT = 102;
    private static final int LOGIN_REASON_CODE_WIFI_NOT_WAKEUP = 103; // wlan not wakeup
    private static final int LOGIN_REASON_CODE_WIFI_AUTO_RECOVERY_SUCCESS = 104;
    private static final int LOGIN_REASON_CODE_WIFI_AUTO_RECOVERY_FAIL = 105;
    private static final int LOGIN_REASON_CODE_WIFI_DHCP_OK = 106;
    private static final int LOGIN_REASON_CODE_WIFI_DHCP_NAK = 107;
    private static final int LOGIN_REASON_CODE_WIFI_DHCP_NO_RESP = 108;
    private static final int LOGIN_REASON_CODE_WIFI_KEEP_ALIVE_NO_RESP = 109;
    private static final int LOGIN_REASON_CODE_WIFI_HOST_WAKEUP = 110;
    private static final int LOGIN_REASON_CODE_WIFI_MAGIC_PACKET = 111;
    private static final int LOGIN_REASON_CODE_WIFI_PTK_REKEY = 112;
    private static final int LOGIN_REASON_CODE_RING = 128;
    private static final int LOGIN_REASON_CODE_PWRUP = 256;
    private static final int LOGIN_REASON_CODE_CHG = 512;
    private static final int LOGIN_REASON_CODE_ALARM = 1024;
    private static final int LOGIN_REASON_CODE_FPI = 2048;
    private static final int LOGIN_REASON_CODE_KPAD = 4096;
    private static final int LOGIN_REASON_CODE_CARD = 8192;
    private static final int LOGIN_REASON_CODE_LOCK = 16384;

    /**
     * Width and height pairs that suit the w and h fields sent by previewVideo and switchReso.
     */
    public static final int PRV_LOW_RESOLUTION_W = 640;
    public static final int PRV_LOW_RESOLUTION_H = 368;

    public static final int PRV_MID_RESOLUTION_W = 1280;
    public static final int PRV_MID_RESOLUTION_H = 720;

    public static final int PRV_HIGH_RESOLUTION_W = 1920;
    public static final int PRV_HIGH_RESOLUTION_H = 1080;

    static {

        // Runs when the class is first initialized, before any constructor, so the native
        // libraries are present for every instance. System.loadLibrary throws UnsatisfiedLinkError
        // if a library is missing, and that fails class initialization.
        if (!sIsLoaded) {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("wmtutil");
            System.loadLibrary("wmtmedia");
            System.loadLibrary("turbojpeg");
            System.loadLibrary("MediaToolJNI");
            sIsLoaded = true;
        }

    }

    /**
     * Private; callers go through create. It sets sInstance, initializes the shared connection
     * with the context, then fills both lookup tables. initResultStringMap reads strings through
     * GlobalApplication.getInstance(), so that application object must already exist.
     */
    private CloudUtil(Context context) {
        sInstance = this;
        this.mContext = context;
        this.mServerConn.init(context);
        initResultStringMap();
        initLoginReason();
    }

    /**
     * Builds a new instance on every call and makes it the current one. The shared connection is
     * initialized again with the new context, and the new instance's cookie counter starts again
     * at 0.
     */
    public static void create(Context context) {
        sInstance = new CloudUtil(context);
    }

    /**
     * Sends data when it is non-null, otherwise the text. Returns true only if the connection
     * reports connected and send returns without throwing. Any exception is swallowed, so a failed
     * send gives the same false as being offline.
     */
    private boolean doSendServerTextMsg(String msg, byte[] data) {
        boolean ret = false;
        try {
            if ((this.mServerConn != null) && (this.mServerConn.isConnected())) {
                if (data != null) {
                    this.mServerConn.send(data);
                } else {
                    this.mServerConn.send(msg);
                }
                ret = true;
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Returns null until create has run.
     */
    public static CloudUtil getInstance() {
        return sInstance;
    }

    /**
     * Worked example: with mCookie at 4, key k and a JSON object, mCookie becomes 5 and the text
     * is k:5 followed directly by the JSON with no separator; a null value gives just k:5. The
     * cookie is returned even when nothing was sent, because the result of doSendServerTextMsg is
     * not checked.
     */
    private long sendServerTextMsg(String key, JSONObject value) {
        // Increments and stores first, so the returned cookie equals the one written into the
        // text.
        long cookie = this.mCookie += 1;
        String msg = key + ":" + this.mCookie + (value != null ? value.toString() : "");
        // Logs the full outgoing text only when the channel debug flag is set or the connection is
        // in AP mode.
        if ((APPChannelManager.gBDebugFlagSwitch) || (mServerConn.isApMode()))
            Log.d("VEyes_CloudUtil", "======>>> sendMessage: " + msg);
        doSendServerTextMsg(msg, null);
        return cookie;
    }

    /**
     * Relays an answer action to the device in peer. uidx must parse as an int; otherwise the
     * NumberFormatException is caught and nothing is sent.
     */
    public void answer(String peer, String uidx, int answer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_ANSWER);
            jso.put("action", answer);
            jso.put("uidx", Integer.parseInt(uidx));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception", e);
        }
    }

    /**
     * The uuid is the login uuid with its own prefix. bondtype BOND_TYPE_ATTACH marks this as a bond
     * request.
     */
    public void bondDeviceReq(String uuid, String username, String sn, String devId) {
        // Differs from cancelBondDeviceReq only in bondtype; dname is a fixed value. A failure
        // while building the JSON is logged with its message only.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uuid", uuid);
            jsonObj.put("sn", sn);
            jsonObj.put("bondtype", BOND_TYPE_ATTACH);
            jsonObj.put("dname", "vpaiveyes");
            jsonObj.put("uname", username);
            jsonObj.put("deviceid", devId);
            Log.d("VEyes_CloudUtil", "bondDeviceReq : jso : " + jsonObj.toString());
            this.sendServerTextMsg(KEY_BONDREQ, jsonObj);
        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception: " + e.getMessage());
        }
    }

    /**
     * Same fields as bondDeviceReq, but bondtype is BOND_TYPE_DETACH (-1), the only field that
     * differs.
     */
    public void cancelBondDeviceReq(String uuid, String username, String sn, String devId) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uuid", uuid);
            jsonObj.put("sn", sn);
            jsonObj.put("bondtype", BOND_TYPE_DETACH);
            jsonObj.put("dname", "vpaiveyes");
            jsonObj.put("uname", username);
            jsonObj.put("deviceid", devId);
            Log.d("VEyes_CloudUtil", "cancelBondDeviceReq : jso : " + jsonObj.toString());
            this.sendServerTextMsg(KEY_BONDREQ, jsonObj);
        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception: " + e.getMessage());
        }
    }

    /**
     * Relay request with only peer and msg, the same shape as factoryReset, formatSD, lockDoor,
     * umountSD and the list and get requests.
     */
    public void cancelTamper(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_CANCELTAMPER);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * The card is chosen by index; its name is sent with it.
     */
    public void cardDel(String peer, String name, int index) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("name", name);
            jso.put("index", index);
            jso.put("msg", KEY_RELAY_CARD_DEL);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Renames by index. The new name is sent as newname, whereas cardDel and cardUpdate use name.
     */
    public void cardRename(String peer, String name, int index) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("newname", name);
            jso.put("index", index);
            jso.put("msg", KEY_RELAY_CARD_RENAME);
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Uses the card-add msg with a name and no index.
     */
    public void cardUpdate(String peer, String name) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("name", name);
            jso.put("msg", KEY_RELAY_CARD_ADD);
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Attach-type bond request keyed by deviceid; the two long values are sent unchanged as t and
     * time.
     */
    public void clientDeviceShareReq(long t, long time, String deviceId) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("t", t);
            jso.put("bondtype", BOND_TYPE_ATTACH);
            jso.put("time", time);
            jso.put("deviceid", deviceId);
            this.sendServerTextMsg(KEY_BONDREQ, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Older form that sends appname in place of deviceid and time.
     */
    @Deprecated
    public void clientDeviceShareReq(long t, String appName) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("t", t);
            jso.put("bondtype", BOND_TYPE_ATTACH);
            jso.put("appname", appName);
            this.sendServerTextMsg(KEY_BONDREQ, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Reads liveflag from the default shared preferences on each call, so a change there takes
     * effect on the next keepalive.
     */
    public void clientKeepAlive() {
        try {
            JSONObject jsonObj = new JSONObject();
            int liveFlag = PreferenceManager.getDefaultSharedPreferences(this.mContext).getInt("liveflag", 0);

            // liveflag 1 sets relaylive, 2 sets relayrecd, and any other value, including the
            // default 0, clears both, so the two are never both 1.
            if (liveFlag == 1) {
                jsonObj.put("relaylive", 1);
                jsonObj.put("relayrecd", 0);
            } else if (liveFlag == 2) {
                jsonObj.put("relaylive", 0);
                jsonObj.put("relayrecd", 1);
            } else {
                jsonObj.put("relaylive", 0);
                jsonObj.put("relayrecd", 0);
            }

            sendServerTextMsg(KEY_KEEPALIVE, jsonObj);
        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception: " + e.getMessage());
        }
    }

    /**
     * Destroys the shared connection. A later create reuses this same connection object rather
     * than making a new one.
     */
    public void destroy() {
        this.mServerConn.destroy();
    }

    /**
     * Renames a device through a top-level deviceupdate message, not a relay.
     */
    public void deviceNickSet(String deviceId, String newNickName) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("deviceid", deviceId);
            jso.put("nick", newNickName);

            this.sendServerTextMsg(KEY_DEVICE_UPDATE, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * delayTime is sent under the key ver, and feature is fixed at 3, the same bits as
     * FEATURE_WAKEUP | FEATURE_CACHE.
     */
    public void deviceUpgrade(String deviceId, String url, String url2, int delayTime) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("deviceid", deviceId);
            jso.put("url", url);
            jso.put("url2", url2);
            jso.put("ver", delayTime);
            jso.put("feature", 3);
            this.sendServerTextMsg(KEY_DEVICE_UPGRADE, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void factoryReset(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_FACTORYRESET);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Removes the fingerprint entry at index on the lock.
     */
    public void fingerdel(String peer, int index) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("index", index);
            jso.put("msg", KEY_RELAY_FINGER_DEL);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void fingerlist(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_FINGER_LIST);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * An index of -1 or less leaves the index field out; any index of 0 or more is sent. Example:
     * fingerupdate(p, n, -1) sends only peer, name and msg.
     */
    public void fingerupdate(String peer, String name, int index) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("name", name);

            if (index >= 0) {
                jso.put("index", index);
            }
            jso.put("msg", KEY_RELAY_FINGER_ADD);
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void formatSD(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_FORMATSD);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Sends a frienddelete request naming the device and the friend's uuid.
     */
    public void friendDeleteReq(String deviceId, String targetUuid) {
        try {
            JSONObject kvJObj = new JSONObject();
            kvJObj.put("deviceid", deviceId);
            kvJObj.put("frienduuid", targetUuid);
            Log.d("VEyes_CloudUtil", "friendDeleteReq : jso : " + kvJObj.toString());
            this.sendServerTextMsg(KEY_FRIEND_DELETE, kvJObj);
        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception: " + e.getMessage());
        }
    }

    /**
     * Asks for the friend list of one device.
     */
    public void friendListReq(String deviceId) {
        try {
            JSONObject kvJObj = new JSONObject();
            kvJObj.put("deviceid", deviceId);
            Log.d("VEyes_CloudUtil", "friendListReq : jso : " + kvJObj.toString());
            this.sendServerTextMsg(KEY_FRIEND_LIST, kvJObj);
        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception: " + e.getMessage());
        }
    }

    /**
     * bLevel picks the field: true sends the number as level, false as percent, so exactly one of
     * the two is present. Example: getBattery(p, 3, true) carries level 3.
     */
    public void getBattery(String peer, int percent, boolean bLevel) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_GETBATTERY);
            if (bLevel)
                jso.put("level", percent);
            else {
                jso.put("percent", percent);
            }
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void getCardList(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_CARD_LIST);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Asks for the bond list of uuid as a top-level bondlist message.
     */
    public void getDeviceBindingList(String uuid) {
        try {
            JSONObject kvJObj = new JSONObject();
            // updatetime is sent as the string "0", not a number.
            kvJObj.put("uuid", uuid);
            kvJObj.put("updatetime", "0");
            Log.d("VEyes_CloudUtil", "getDeviceBindingList : jso : " + kvJObj.toString());
            this.sendServerTextMsg(KEY_DEVICEBONDLIST, kvJObj);
        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception: " + e.getMessage());
        }
    }

    public void getDeviceInfo(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_GETDEVINFO);
            this.sendServerTextMsg(KEY_RELAY, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Passes no JSON, so the text is just the key, a colon and the cookie.
     */
    public void getDeviceOnlineListReq() {
        try {
            this.sendServerTextMsg(KEY_DEVICEONLINELISTREQ, null);
        } catch (Exception e) {
            Log.e("VEyes_CloudUtil", "Exception: " + e.getMessage());
        }
    }

    public void getFaceServerAddr(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_GETFACEADDR);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Returns the shared connection's own local P2P info.
     */
    public STCPServerConn.P2PInfo getLocalInfo() {
        if (mServerConn != null) {
            return mServerConn.getLocalP2PInfo();
        }
        return null;
    }

    /**
     * Looks up the exact code. The map is created with the instance, so an unknown code returns
     * null rather than unkown. Example: 8 gives poweron by wifi; 3 gives null.
     */
    public String getLoginReasonMsg(int code) {
        String result = null;
        if (this.mLoginReasons != null) {
            result = this.mLoginReasons.get(Integer.valueOf(code));
        } else {
            result = "unkown";
        }
        return result;
    }

    /**
     * Returns the shared connection's peer P2P info.
     */
    public STCPServerConn.P2PInfo getPeerInfo() {
        if (mServerConn != null) {
            return mServerConn.getPeerInfo();
        }
        return null;
    }

    /**
     * Returns the shared connection itself, the object that every instance sends through.
     */
    public STCPServerConn getSTCPConn() {
        if (mServerConn != null) {
            return mServerConn;
        }
        return null;
    }

    /**
     * An empty or null password is put as null, and JSONObject.put with a null value removes the
     * name, so that field is absent. Example: oldpw empty and newpw 1234 sends only newpwd.
     */
    public void handleLockNormalPw(String peer, String oldpw, String newpw) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_NORMALPWDS);
            if (TextUtils.isEmpty(oldpw)) {
                jso.put("oldpwd", null);
            } else {
                jso.put("oldpwd", oldpw);
            }
            if (TextUtils.isEmpty(newpw)) {
                jso.put("newpwd", null);
            } else {
                jso.put("newpwd", newpw);
            }
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * type is always sent; pwd is left out when empty.
     */
    public void handleLockOneShotPw(String peer, String pwd, int type) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_ONESHOTPWD);
            jso.put("type", type);
            if (TextUtils.isEmpty(pwd)) {
                jso.put("pwd", null);
            } else {
                jso.put("pwd", pwd);
            }
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Asks for the history list between startTime and endTime, with feature FEATURE_CACHE (2).
     */
    public void historyReq(String peer, long startTime, long endTime) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_HISTORYLIST);
            jso.put("feature", FEATURE_CACHE);
            jso.put("starttime", startTime);
            jso.put("endtime", endTime);
            this.sendServerTextMsg(KEY_RELAY, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Replies to a share request with bondtype ACK (3), the friend's uuid, bondStatus and msgIdx,
     * all passed through unchanged.
     */
    public void hostConfirmDeviceShareReq(String deviceId, String targetUuid, int bondStatus, long msgIdx) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("deviceid", deviceId);
            jso.put("bondtype", BOND_TYPE_ACK);
            jso.put("frienduuid", targetUuid);
            jso.put("bondstatus", bondStatus);
            jso.put("msgidx", msgIdx);
            this.sendServerTextMsg(KEY_BONDREQ, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Top-level deviceshare request carrying only deviceid.
     */
    public void hostDeviceShareReq(String deviceId) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("deviceid", deviceId);

            this.sendServerTextMsg(KEY_DEVICESHARE, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Fills the table read by getLoginReasonMsg. put replaces any earlier text for the same code,
     * so a second call leaves the same table.
     */
    public void initLoginReason() {
        this.mLoginReasons.put(LOGIN_REASON_CODE_KEY, "poweron by key");
        this.mLoginReasons.put(LOGIN_REASON_CODE_PIR, "poweron by pir");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WATCHDOG, "poweron by watchdog");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI, "poweron by wifi");
        this.mLoginReasons.put(LOGIN_REASON_CODE_REBOOT, "poweron by reboot");
        this.mLoginReasons.put(LOGIN_REASON_CODE_TIMER, "poweron by timer");
        this.mLoginReasons.put(LOGIN_REASON_CODE_LOWBATTERY, "poweron by low battery");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_UNKNOWN, "poweron wifi unknown");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_DATA, "poweron by wifi data");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_DISCONNECT, "poweron by wifi disconnect");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_NOT_WAKEUP, "poweron by  wifi not wakeup");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_AUTO_RECOVERY_SUCCESS, "poweron by wifi auto recovery success");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_AUTO_RECOVERY_FAIL, "poweron by  wifi auto recovery fail");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_DHCP_OK, "poweron by wifi dhcp ok");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_DHCP_NAK, "poweron by wifi dhcp nak");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_DHCP_NO_RESP, "poweron by wifi dhcp no response");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_KEEP_ALIVE_NO_RESP, "poweron by wifi keep alive no response");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_HOST_WAKEUP, "poweron by wifi host wakeup");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_MAGIC_PACKET, "poweron by  wifi magic packet");
        this.mLoginReasons.put(LOGIN_REASON_CODE_WIFI_PTK_REKEY, "poweron by  wifi ptk rekey");
        this.mLoginReasons.put(LOGIN_REASON_CODE_RING, "power on by Ring button");
        this.mLoginReasons.put(LOGIN_REASON_CODE_PWRUP, "power on by Powerup");
        this.mLoginReasons.put(LOGIN_REASON_CODE_CHG, "power on by Charge");
        this.mLoginReasons.put(LOGIN_REASON_CODE_ALARM, "power on by Tamper alarm");
        this.mLoginReasons.put(LOGIN_REASON_CODE_FPI, "power on by Fingerprint");
        this.mLoginReasons.put(LOGIN_REASON_CODE_KPAD, "power on by Kpad");
        this.mLoginReasons.put(LOGIN_REASON_CODE_CARD, "power on by NFC Card");
        this.mLoginReasons.put(LOGIN_REASON_CODE_LOCK, "power on by Manul unlock,Indoor lock,Indoor");
    }

    /**
     * Reads each text from the application's resources at construction time, so the texts are in
     * the language active then. The two token codes reuse QR-code messages.
     */
    public void initResultStringMap() {
        mRetHintInfo.put(ERR_OK, GlobalApplication.getInstance().getString(R.string.err_ok));
        mRetHintInfo.put(ERR_BAD_REQUEST, GlobalApplication.getInstance().getString(R.string.err_bad_request));
        mRetHintInfo.put(ERR_HTTP_404, GlobalApplication.getInstance().getString(R.string.err_http_404));
        mRetHintInfo.put(ERR_UNMATCH_PROTOCOL, GlobalApplication.getInstance().getString(R.string.err_unmatch_protocol));
        mRetHintInfo.put(ERR_SERVER_ERROR, GlobalApplication.getInstance().getString(R.string.err_server_error));
        mRetHintInfo.put(ERR_UNKNOWN, GlobalApplication.getInstance().getString(R.string.err_unknown));
        mRetHintInfo.put(ERR_DUPLICATE_BOND, GlobalApplication.getInstance().getString(R.string.err_duplicate_bond));
        mRetHintInfo.put(ERR_TOKEN_ERROR, GlobalApplication.getInstance().getString(R.string.msg_wrong_format_qrcode));
        mRetHintInfo.put(ERR_TOKEN_EXPIRED, GlobalApplication.getInstance().getString(R.string.msg_token_expired_qrcode));
        mRetHintInfo.put(ERR_PLAYBACK_ALREADY, GlobalApplication.getInstance().getString(R.string.err_duplicate_playback));
        mRetHintInfo.put(ERR_LIVECOUNT_LIMIT, GlobalApplication.getInstance().getString(R.string.err_device_count_overflow));
    }

    /**
     * Reads the shared connection's AP-mode state, which also decides extra fields in the preview
     * messages.
     */
    public boolean isApMode() {
        return this.mServerConn.isApMode();
    }

    /**
     * Reads the shared connection's destroyed state.
     */
    public boolean isDestroy() {
        return this.mServerConn.isDestroy();
    }

    /**
     * Relay lock command with no parameters.
     */
    public void lockDoor(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_LOCK_DOOR);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * MsgArray is read before the try, so a null array throws NullPointerException to the caller
     * instead of being logged. Example: ids 7 and 9 become the array [7,9], sent with the all flag
     * and the time range.
     */
    public void msgDelete(String deviceId, boolean bAllDelete, long[] MsgArray, long startTime, long endTime) {
        JSONObject jso = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < MsgArray.length; i++) {
            array.put(MsgArray[i]);
        }
        try {
            jso.put("deviceid", deviceId);
            jso.put("all", bAllDelete);
            jso.put("ids", array);
            jso.put("stime", startTime);
            jso.put("etime", endTime);
            this.sendServerTextMsg(KEY_MSGDELETE, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Sends pwd as given; a null pwd drops the field, following JSONObject.put.
     */
    public void openLock(String peer, String pwd) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("pwd", pwd);
            jso.put("msg", KEY_RELAY_OPEN_LOCK);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * userIdx is sent as time, as in previewVideo; in AP mode the connection's mAPUserid is added
     * as uid.
     */
    public void previewStop(String deviceId, long userIdx) {

        JSONObject jso = new JSONObject();
        try {
            jso.put("deviceid", deviceId);
            jso.put("time", userIdx);
            if (mServerConn.isApMode()) {
                jso.put("uid", mServerConn.mAPUserid);
            }
            this.sendServerTextMsg(KEY_PREVIEWSTOP, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Passes 0 by 0, which takes the feature branch of the full overload.
     */
    public void previewVideo(String deviceId, long userIdx) {
        previewVideo(deviceId, userIdx, 0, 0);
    }

    public void previewVideo(String deviceId, long userIdx, int videoWidth, int videoHeight) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("deviceid", deviceId);
            jso.put("time", userIdx);

            // Both sizes must be positive to ask for a resolution; otherwise feature 3 is sent
            // with no w or h. Example: 1280 by 0 sends feature 3.
            if ((videoWidth > 0) && (videoHeight > 0)) {
                jso.put("w", videoWidth);
                jso.put("h", videoHeight);
            } else {
                jso.put("feature", FEATURE_WAKEUP | FEATURE_CACHE);
            }

            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this.mContext);
            STCPServerConn connection = mServerConn;

            // In AP mode the local P2P address and AP user id are added. getLocalP2PInfo must not
            // return null here, or the NullPointerException is caught and nothing is sent.
            if (connection.isApMode()) {
                STCPServerConn.P2PInfo p2pinfo = connection.getLocalP2PInfo();
                jso.put("addr", p2pinfo.addr);
                jso.put("uid", mServerConn.mAPUserid);
            }

            // enable_encrypt defaults to true when unset, so the aeskey field, 16 characters from
            // Utils.getCharAndNum, is included unless the preference is set to false.
            if (mPref.getBoolean("enable_encrypt", true)) {
                String aesKey = Utils.getCharAndNum(16);
                jso.put("aeskey", aesKey);
            }
            this.sendServerTextMsg(KEY_PREVIEWURL, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Sends the push token with profile fields and a version string; logUser must be non-null.
     */
    public void pushTokenUpdate(CloudConfig.LoginUser logUser, String pushtoken) {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("pushtoken", pushtoken);
            dataObj.put("phone", logUser.phone);
            dataObj.put("nickname", logUser.nickname);
            // Keeps 1.0d if the package lookup fails.
            String appver = "1.0d";
            try {
                appver = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Example: versionName 2.3 on SDK 29 gives VEyes 2.3,Android 29, followed by
            // Build.BRAND.
            String versionInfo = "VEyes " + appver + "," + "Android " + Build.VERSION.SDK_INT + "," + Build.BRAND;
            dataObj.put("ver", versionInfo);

            // digest of the user info
            StringBuilder sb = new StringBuilder();
            // Same fields in the same order as the digest in userLogin, so both give the same ut
            // for the same user, version and token. StringBuilder appends a null field as the text
            // null.
            sb.append(logUser.unionid).append(logUser.phone).append(logUser.nickname)
                    .append(logUser.imageurl).append(versionInfo).append(pushtoken);

            // String.hashCode is a 32-bit int, so different inputs can share a ut.
            dataObj.put("ut", sb.toString().hashCode());
            this.sendServerTextMsg(KEY_PUSHTOKEN_UPDATE, dataObj);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * oldpwd is left out when empty; newpwd is always put, though a null value removes it.
     */
    public void pwdupdate(String peer, String old, String newPsw) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            if (!TextUtils.isEmpty(old)) {
                jso.put("oldpwd", old);
            }
            jso.put("newpwd", newPsw);
            jso.put("msg", KEY_RELAY_CHANGE_PWD);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    @Deprecated
    public void sendVoice(String peer, String url, String ase) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_VOICESEND);
            jso.put("url", url);
            jso.put("aeskey", ase);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * setAlarmDuration, setAlarmPir, setAlarmSiren and setPirPeriod share the setalarm msg and
     * differ only in the one field they set: pirclip, pir, siren or period.
     */
    public void setAlarmDuration(String peer, int durationTime) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETALARM);
            jso.put("pirclip", (durationTime));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setAlarmPir(String peer, int pir) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETALARM);
            jso.put("pir", (pir));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * durationTime is sent as siren.
     */
    public void setAlarmSiren(String peer, int durationTime) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETALARM);
            jso.put("siren", (durationTime));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Sends an SSID and password under setapinfo; setApStationInfo sends the same fields under
     * setstationinfo.
     */
    public void setApInfo(String peer, String name, String pwd) {

        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETAPINFO);
            jso.put("ssid", name);
            jso.put("passwd", pwd);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setApStationInfo(String peer, String name, String pwd) {

        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETSTATIONINFO);
            jso.put("ssid", name);
            jso.put("passwd", pwd);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Checked means sound on: true sends mute 0, false sends mute 1.
     */
    public void setAudio(String peer, boolean bChecked) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETAUDIO);
            int mute = bChecked ? 0 : 1;
            jso.put("mute", (mute));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Overload that sends a level instead of mute, under the same setaudio msg.
     */
    public void setAudio(String peer, int progress) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETAUDIO);
            jso.put("level", (progress));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setDingDongRing(String peer, int ring) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETDINGDONGRING);
            jso.put("ring", (ring));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setDingDongVolume(String peer, int progress) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETDINGDONGVOLUME);
            jso.put("volume", (progress));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setFaceServerAddr(String peer, String domain, int port) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("ip", domain);
            jso.put("port", port);
            jso.put("msg", KEY_RELAY_SETFACEADDR);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * With keepOn the value becomes a flag: 255 or more sends keepon 1, anything below sends
     * keepon 0, and no threshold is sent. Without keepOn the value goes out unchanged as
     * threshold. Example: 255 with keepOn gives keepon 1; 200 with keepOn gives keepon 0.
     */
    public void setIRThreshold(String peer, int progress, boolean keepOn) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETIRTHRESHOLD);
            if (keepOn) {
                progress = (progress >= 255) ? 1 : 0;
                jso.put("keepon", (progress));
            } else
                jso.put("threshold", (progress));
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setLanguage(String peer, String language, String sex) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETLANGUAGE);
            jso.put("language", language);
            jso.put("sex", (sex));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * setLedGreen and setLedRed send the boolean itself, not 0 or 1.
     */
    public void setLedGreen(String peer, boolean b) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETLED);
            jso.put("green", (b));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setLedRed(String peer, boolean b) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETLED);
            jso.put("red", (b));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * progress is sent as netline under the setnetline msg.
     */
    public void setOSSLine(String peer, int progress) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETOSSLINE);
            jso.put("netline", (progress));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * openpush carries the int as given.
     */
    public void setOpenPush(String peer, int progress) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("openpush", progress);
            jso.put("msg", KEY_RELAY_OPEN_PUSH);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    @Deprecated
    public void setOpenPushShot(String peer, int progress) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("openpushshot", progress);
            jso.put("msg", KEY_RELAY_OPEN_PUSH_SHOT);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Debug-flags relay that sets p2p and always sends reboot 1 and response 1.
     */
    public void setP2P(String peer, int p2p) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETDEBUG);
            jso.put("p2p", p2p);
            jso.put("reboot", 1);
            jso.put("response", 1);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Inverted: true sends allday 0 and false sends allday 1.
     */
    public void setPanoAllDayRecord(String peer, boolean b) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETLOCAL_RECD);
            jso.put("allday", (b ? 0 : 1));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setPirPeriod(String peer, String period) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETALARM);
            jso.put("period", (period));

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setRegion(String peer, String region) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETREGION);
            jso.put("region", (region));
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * true sends tamper 1, false sends 0.
     */
    public void setTamper(String peer, boolean bChecked) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETTAMPER);
            jso.put("tamper", (bChecked ? 1 : 0));

            this.sendServerTextMsg(KEY_RELAY, jso);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * zoneValue is sent unchanged as offset.
     */
    public void setTimeZone(String peer, int zoneValue) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("offset", zoneValue);
            jso.put("msg", KEY_RELAY_SETZONE);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Starts the shared connection; the sends above succeed only while it reports connected.
     */
    public void startConn() {
        this.mServerConn.start();
    }

    /**
     * Stops the shared connection without destroying it.
     */
    public void stopConn() {
        this.mServerConn.stop();
    }

    /**
     * Asks the device for the w by h stream size.
     */
    public void switchReso(String peer, int pw, int ph) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SWITCHRESO);
            jso.put("w", pw);
            jso.put("h", ph);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Relay request to unmount the SD card.
     */
    public void umountSD(String peer) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_UMOUNTSD);

            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Builds the login message: the user object goes under user, with maxmsg, an optional key, app
     * and a fixed p of 10 beside it. logUser.unionid must be non-null, since startsWith is called
     * on it; a null throws, is caught, and nothing is sent.
     */
    public void userLogin(CloudConfig.LoginUser logUser, String token, String pushtoken, String rtnStr, long msgIdx, long maxMsg, boolean bSendUserInfo) {
        try {
            JSONObject userJson = new JSONObject();
            JSONObject jsonObj = new JSONObject();

            String uuid = logUser.unionid;
            userJson.put("uuid", uuid);
            // msgIdx is sent as but.
            userJson.put("but", msgIdx);

            String appver = "1.0d";
            try {
                appver = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionInfo = "VEyes " + appver + "," + "Android " + Build.VERSION.SDK_INT + "," + Build.BRAND;

            // A null pushtoken (the smart-home sign-in passes none) is sent as "".
            if (pushtoken == null) {
                pushtoken = "";
            }
            // The password is sent only for EM: accounts. Other uuid prefixes, such as WX:, log in
            // without it.
            if (uuid.startsWith("EM:")) {
                userJson.put("passwd", logUser.password);
            }
            // Token, profile fields, version and push token are sent only when bSendUserInfo is
            // true; the ut digest below is added either way.
            if (bSendUserInfo) {
                userJson.put("token", token);
                userJson.put("phone", logUser.phone);
                userJson.put("nickname", logUser.nickname);
                userJson.put("img", logUser.imageurl);
                userJson.put("ver", versionInfo);
                if (pushtoken.length() <= 0) {
                    pushtoken = "";
                }
                userJson.put("pushtoken", pushtoken);
            }

            jsonObj.put("maxmsg", (maxMsg));
            // digest of the user info
            StringBuilder sb = new StringBuilder();
            sb.append(logUser.unionid).append(logUser.phone).append(logUser.nickname)
                    .append(logUser.imageurl).append(versionInfo).append(pushtoken);

            // ut hashes the same fields as pushTokenUpdate; with bSendUserInfo false it is still
            // computed from the values held in logUser.
            userJson.put("ut", sb.toString().hashCode());
            // key is added only when rtnStr is non-null; its JSONException is caught on its own,
            // so the rest of the login still goes out.
            if (rtnStr != null) {
                try {
                    jsonObj.put("key", (rtnStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonObj.put("user", userJson);
            jsonObj.put("app", logUser.appname);
            jsonObj.put("p", 10);
            if (APPChannelManager.gBDebugFlagSwitch)
                Log.d(TAG, "JSON:" + jsonObj);

            this.sendServerTextMsg(KEY_USERLOGIN, jsonObj);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Logout carries only t set to 0.
     */
    public void userLogout() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("t", 0);
            this.sendServerTextMsg(KEY_USERLOGOUT, jsonObj);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void wakeup(String peer, String uidx, int count) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_WAKEUP);
            // count above 1 sends FEATURE_WAKEUP | FEATURE_CACHE (3); 1 or less sends
            // FEATURE_CACHE (2). count is sent as lease either way.
            if (count > 1)
                jso.put("feature", FEATURE_WAKEUP | FEATURE_CACHE);
            else {
                jso.put("feature", FEATURE_CACHE);
            }
            jso.put("lease", count);
            jso.put("uidx", Integer.parseInt(uidx));
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        } finally {
            // The send is in finally, so the message goes out even when parseInt on uidx throws;
            // it then lacks uidx but has the fields put before it.
            this.sendServerTextMsg(KEY_RELAY, jso);
        }
    }

    public void wifiSetting(String peer, String ssid, String pwd, String encryptType) {
        GlobalApplication.getInstance();
        // Shows the processing toast before the JSON is built, so it appears even when nothing is
        // sent.
        GlobalApplication.sVEyesToast.show(R.string.cloud_processing, 1);
        JSONObject jso = new JSONObject();
        try {
            jso.put("peer", peer);
            jso.put("msg", KEY_RELAY_SETWIFI);
            jso.put("ssid", ssid);
            jso.put("pwd", pwd);
            // encryptType is passed through unchanged as type.
            jso.put("type", encryptType);
            this.sendServerTextMsg(KEY_RELAY, jso);

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

}
