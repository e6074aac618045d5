/*
 * Keeps one STCPClient connection to the cloud server and turns its callbacks into CloudEvent
 * posts on the default EventBus. init must run first: it stores the application context, builds
 * the client with its server addresses, and starts a thread that resolves the cloud host name.
 * When the connection opens, a login is sent. Each received text is parsed as JSON and dispatched
 * on its "f" field, with some replies saved to default SharedPreferences before an event is
 * posted. Static fields (mContext, mAPUserid, isUserLoginStatus) are shared by every instance.
 */
package com.privaria.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.Base64;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements STCPClient.Listener, so the client calls onConnEvent on connection state changes and
 * onMessage for each received text message.
 */
public class STCPServerConn implements STCPClient.Listener {
    private static final String TAG = "VEyes_STCPServerConn";
    /**
     * Null before init and after destroy; init returns early while it is set, so a second init
     * keeps the existing client.
     */
    private STCPClient mConn = null;
    /**
     * Application context set by init; parseMessage, userLogin, getAPName and the host-resolving
     * thread read preferences or system services through it, so they need init to have run.
     */
    public static Context mContext;

    /**
     * NAT type codes held in P2PInfo.nattype; getNatTypeString turns them into labels.
     */
    public static final int NATError = 0;
    public static final int NATUnknown = 1;
    public static final int NATNone = 2;
    public static final int NATBlocked = 3;
    public static final int NATFull = 4;
    public static final int NATSymmetric = 5;
    public static final int NATRestricted = 6;
    public static final int NATPortRestricted = 7;
    public static final int NATSymmetricUDPFirewall = 8;
    public static final int NATGood = 9;

    /**
     * In AP mode the login user id is kept only here instead of in the "userid" preference; it is
     * -1 until such a login arrives.
     */
    public static int mAPUserid = -1;
    /**
     * These are JSON field names read from a "p2pstat" message, not preference keys.
     */
    private static final String SP_Stat = "stat";
    private static final String SP_Addr = "addrb64";
    private static final String SP_NatType = "nattype";


    /**
     * When true, the next userLogin sends an empty token, an empty push token and maxmsg 0, then
     * clears the flag; destroy also resets it.
     */
    private static boolean isUserLoginStatus = false;

    /**
     * Holds a peer address and NAT type, filled either from a "p2pstat" message (peer) or from the
     * client (local).
     */
    public static class P2PInfo {
        public String addr;
        public int nattype;
        /**
         * NATError and NATUnknown share one label, while NATNone and any unlisted value fall
         * through to the decimal number, e.g. 2 gives "2".
         */
        public static String getNatTypeString(int nattype) {
            switch (nattype) {
                case NATError:
                case NATUnknown:
                    return "NatUnkown";
                case NATBlocked:
                    return "NatBlocked";
                case NATFull:
                    return "FullCone";
                case NATSymmetric:
                    return "Symmetric";
                case NATRestricted:
                    return "IPRestricted";
                case NATPortRestricted:
                    return "PortRestricted";
                case NATSymmetricUDPFirewall:
                    return "SymmetricUDPFirewall";
                case NATGood:
                    return "NatGood";
            }
            return Integer.toString(nattype);
        }
    }
    private P2PInfo mPeerInfo;
    private CloudConfig.LoginUser mCurUser;

    public STCPServerConn() {
    }

    public static void setUserLoginStatus(boolean userLoginStatus) {
        isUserLoginStatus = userLoginStatus;
    }

    /**
     * Returns "" unless the supplicant state is COMPLETED; a name longer than 2 characters loses
     * its first and last characters (the quotes Android puts around a UTF-8 SSID), e.g. "\"Home\""
     * becomes "Home".
     */
    public static String getAPName() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d(TAG, "## getAPName, "+wifiInfo);
        if (wifiInfo!=null && wifiInfo.getSupplicantState()== SupplicantState.COMPLETED) {
            String name = wifiInfo.getSSID();
            int length = name.length();
            if (length>2)
                return name.substring(1, length-1);
            return name;
        }
        return "";
    }

    /**
     * Reads f, ret (default -1) and err, then runs the if block matching f; blocks are not chained
     * with else, but only one can match. A missing f is logged and dropped, and an unknown f does
     * nothing. Invalid JSON or a missing required field such as "list" throws, and onMessage
     * swallows it.
     */
    private void parseMessage(String data) throws Exception {
        JSONObject jsb = new JSONObject(data);
        String f = jsb.optString("f", null);
        int ret = jsb.optInt("ret", -1);
        String err = jsb.optString("err");
        SharedPreferences sp;

        if(f == null) {
            Log.w(TAG, "received unknown message: " + data);
            return;
        }
        // A keep-alive reply from the server, forwarded whole as SERVER_KEEP.
        if(f.equals("k")){
            CloudEvent event = new CloudEvent(CloudEvent.SERVER_KEEP);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        // 1. Login
        if(f.equals("login")) {
            // Login result codes: 512 posts token-expired, 517 starts a non-blocking re-login with
            // a null key, 518 shows a toast, and 524/523 post wrong-password or unknown-email
            // events. Every other code, failures included, reaches the save branch below.
            if( ret == 512) {
                CloudEvent event = new CloudEvent(CloudEvent.LOGIN_TOKEN_EXPIRED);
                EventBus.getDefault().post(event);
            }else if( ret == 517) {
                userLogin(null, true);
            } else if( ret == 518) {  // Cannot support current api protocol.
                GlobalApplication.getInstance().showToast(R.string.login_unmatch_protocal);
            } else if( ret == 524) {
                CloudEvent event = new CloudEvent(CloudEvent.LOGIN_EM_FAIL_TYPE_WRONG_PW);
                event.setJso(jsb);
                EventBus.getDefault().post(event);
            } else if( ret == 523) {
                CloudEvent event = new CloudEvent(CloudEvent.LOGIN_EM_FAIL_TYPE_NOT_EXIST_EMAIL);
                event.setJso(jsb);
                EventBus.getDefault().post(event);
            } else {

                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor prefEditor = preference.edit();

                String token = jsb.optString("token");
                // A non-empty token replaces the saved one, which the next userLogin sends back
                // unless isUserLoginStatus is set.
                if(!TextUtils.isEmpty(token)){
                    prefEditor.putString("token", token);
                }

                // A missing id reads as 0. In cloud mode, 0 leaves the saved userid unchanged; in
                // AP mode the id, even 0, goes only to mAPUserid.
                int userId = jsb.optInt("id");  // 用户id
                if(!isApMode()) {
                    if (userId != 0) {// 用户存在
                        prefEditor.putString("userid", String.valueOf(userId));  // 设置用户id
                    }
                }else
                    mAPUserid = userId;

                // The raw flags are saved as debug_flag before bit 0x01 is forced, so the saved
                // value lacks it. For example, flags 4 with an stcp_url containing ":9999" saves 4
                // but passes 5 to the channel manager.
                int flag = jsb.optInt("flags");
                prefEditor.putInt("debug_flag", flag);
                prefEditor.commit();
                if (preference.getString("stcp_url", "cloud.example:8080").contains(":9999"))
                    flag |= 0x01;
                APPChannelManager.setDebugFlagSwitch(flag);
            }

            // LOGIN_TYPE is posted only for ret 0, after the preferences are committed, so
            // subscribers read the new token and userid.
            if( ret == 0) {
                CloudEvent event = new CloudEvent(CloudEvent.LOGIN_TYPE);
                event.setJso(jsb);
                EventBus.getDefault().post(event);
            }
        }

        // 2. get bond list
        if(f.equals("bondlist")) {
            // The "but" update time (0 if absent) is saved first; userLogin later sends it back as
            // the bond update time. Each entry is parsed with fromJson, stored, and posted in list
            // order.
            ArrayList<CloudDeviceInfo> deviceList = new ArrayList<>();
            JSONArray jsonArray = jsb.getJSONArray("list");

            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("bondupdatetime", jsb.optLong("but", 0));
            editor.commit();

            for(int i = 0; i < jsonArray.length(); i++) {
                CloudDeviceInfo device = CloudDeviceInfo.fromJson(jsonArray.getJSONObject(i));
                deviceList.add(device);
                if(device.getCat().equals("doorbell")) {

                } else if(device.getCat().equals("lock")) {

                }
            }
            // Set after every bond list reply, whatever it contains.
            editor.putString("exit_type", "homelike");
            editor.commit();

            for(CloudDeviceInfo device: deviceList){
                CloudConfig.getCloudStorage().insertDeviceinfo(device);
            }

            CloudEvent event = new CloudEvent(CloudEvent.GETBONDLIST_TYPE);
            // apmode is true only when the "AP" field is exactly 1.
            event.apmode = (1==jsb.optInt("AP", 0));
            event.setDeviceList(deviceList);
            EventBus.getDefault().post(event);
        }

        // 3. get device status.
        if(f.equals("devicestatus")) {
            ArrayList<CloudDeviceInfo> onlineList = new ArrayList<>();
            // "list" is first read as a string so that an empty value returns without posting;
            // getString throws when the field is absent.
            String tJson = jsb.getString("list");
            if(TextUtils.isEmpty(tJson)){
                return;
            }
            System.out.println("STCPSServerConn jsb = " + jsb.toString() + ", tJson = " + tJson);

            JSONArray jsonArray = jsb.getJSONArray("list");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject deviceJson = jsonArray.getJSONObject(i);
                CloudDeviceInfo deviceInfo = CloudDeviceInfo.fromJsonStatus(deviceJson);
                onlineList.add(deviceInfo);
            }
            CloudEvent event = new CloudEvent(CloudEvent.GETDEVICESTATUS_TYPE);
            event.setDeviceList(onlineList);
            EventBus.getDefault().post(event);
        }


        // 4. live start or stop
        if( f.equals("livestart")) {
            // ret 520 shows the hint mapped in CloudUtil.mRetHintInfo and posts nothing; any other
            // ret, errors included, posts GETDEVICEURL_TYPE.
            if (ret==520) {
                GlobalApplication.getInstance().sVEyesToast.show(CloudUtil.mRetHintInfo.get(ret));
                return;
            }

            CloudEvent event = new CloudEvent(CloudEvent.GETDEVICEURL_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if( f.equals("livestop")) {
            // Posted for every ret value.
            CloudEvent event = new CloudEvent(CloudEvent.PLAYBACK_LASTOVER_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if( f.equals("bond")) {
            // Any nonzero ret shows its mapped hint and stops, so BONDREQ_TYPE means success.
            if (ret!=0) {
                GlobalApplication.getInstance().sVEyesToast.show(CloudUtil.mRetHintInfo.get(ret));
                return;
            }

            CloudEvent event = new CloudEvent(CloudEvent.BONDREQ_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if( f.equals("deviceonlinelist")) {
            ArrayList<CloudDeviceInfo> onlineList = new ArrayList<>();

            JSONArray jsonArray = jsb.getJSONArray("list");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject deviceJson = jsonArray.getJSONObject(i);
                // Entries here use the full fromJson parser, not fromJsonStatus as in
                // "devicestatus".
                CloudDeviceInfo deviceInfo = CloudDeviceInfo.fromJson(deviceJson);
                onlineList.add(deviceInfo);
            }
            CloudEvent event = new CloudEvent(CloudEvent.GETDEVICEONLINELIST_TYPE);
            event.setDeviceList(onlineList);
            EventBus.getDefault().post(event);
        }

        if (f.equals("relay")) {
            CloudEvent event = new CloudEvent(CloudEvent.RELAY_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if(f.equals("deviceshare")){
            CloudEvent event = new CloudEvent(CloudEvent.DEVICESHARE_TYPE);
            // ret 521 yields the marker "LIVECOUNT_LIMIT" in place of a URL. Otherwise t, deviceid
            // and time are joined with "?", and any missing field becomes "" through optString.
            // The event is posted in both cases.
            String url = ret == 521 ? "LIVECOUNT_LIMIT" :
                    ("https://cloud.example/sharedevice/" + "?t="+jsb.optString("t")+"?deviceid="+ jsb.optString("deviceid") +"?time="+ jsb.optString("time"));
            event.setUrl(url);
            EventBus.getDefault().post(event);
        }

        if(f.equals("msglist")){
            ArrayList<CloudMsgInfo.MsgContent> list = new ArrayList<CloudMsgInfo.MsgContent>();
            long maxMsg = jsb.optLong("maxmsg");
            SharedPreferences sharedPre =PreferenceManager.getDefaultSharedPreferences(mContext);
            long maxCurMsg=sharedPre.getLong("maxmsg",0);
            // The saved maxmsg only grows: with 120 saved, a reply of 100 keeps 120. userLogin
            // sends this value back.
            if(maxMsg>maxCurMsg) {
                SharedPreferences.Editor prefEditor = sharedPre.edit();
                prefEditor.putLong("maxmsg", maxMsg);
                prefEditor.commit();
            }
            Log.d(TAG, "Utils.SP_MaxMsg:"+maxMsg);
            // "event" entries become MsgContent, and null results are dropped. For a "cmd" entry,
            // its content is parsed as JSON, its msgidx is copied in, and it goes through
            // parseMessage recursively, so its own event is posted before MSGLIST_TYPE. A throw
            // from such content stops the rest of the list, and no MSGLIST_TYPE is posted.
            if (jsb.optJSONArray("list")!=null) {
                for(int i=0; i<jsb.optJSONArray("list").length(); i++) {
                    if(jsb.optJSONArray("list").getJSONObject(i).optString("msgtype").equals("event")) {
                        CloudMsgInfo.MsgContent content =
                                CloudMsgInfo.fromJson(jsb.optJSONArray("list").getJSONObject(i));
                        if(content != null) {
                            list.add(content);
                        }
                    }else if(jsb.optJSONArray("list").getJSONObject(i).optString("msgtype").equals("cmd")) {
                        // Commands are parsed like received messages.
                        String tString = jsb.optJSONArray("list").getJSONObject(i).optString("content");
                        JSONObject jsb2 = new JSONObject(tString);
                        jsb2.put("msgidx", jsb.optJSONArray("list").getJSONObject(i).optLong("msgidx"));
                        parseMessage(jsb2.toString());
                    }
                }
            }
            // Posted only when at least one "event" entry was parsed.
            if(!list.isEmpty()){
                CloudEvent event = new CloudEvent(CloudEvent.MSGLIST_TYPE);
                event.setMsgList(list);
                EventBus.getDefault().post(event);
            }
        }

        // Friend
        if(f.equals("friendlist")) {
            // A nonzero ret shows the server's err text in place of a mapped hint.
            if( ret !=0) {
                GlobalApplication.getInstance().sVEyesToast.show(err);
                return;
            }
            ArrayList<CloudFriendInfo> friendList = new ArrayList<CloudFriendInfo>();
            JSONArray jsonArray = jsb.getJSONArray("list");
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                friendList.add(CloudFriendInfo.fromJson(object));
            }
            // Send event to modify the list of friends.
            CloudEvent event = new CloudEvent(CloudEvent.GETUSERLIST_TYPE);
            event.setFriendList(friendList);
            EventBus.getDefault().post(event);
        }

        if(f.equals("frienddelete")) {
            // Same pattern as "friendlist": a nonzero ret shows err and posts nothing.
            if( ret !=0) {
                GlobalApplication.getInstance().sVEyesToast.show(err);
                return;
            }
            CloudEvent event = new CloudEvent(CloudEvent.DELETEUSER_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if(f.equals("deviceupgrade")) {
            // A nonzero ret shows err and skips UPGRADEFIRMWARE_TYPE.
            if( ret !=0) {
                GlobalApplication.getInstance().sVEyesToast.show(err);
                return;
            }
            CloudEvent event = new CloudEvent(CloudEvent.UPGRADEFIRMWARE_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if(f.equals("deviceupdate")) {
            // A nonzero ret shows err and skips UPDATEDEVICE_TYPE.
            if( ret !=0) {
                GlobalApplication.getInstance().sVEyesToast.show(err);
                return;
            }
            CloudEvent event = new CloudEvent(CloudEvent.UPDATEDEVICE_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if(f.equals("mpsubscribestatus")){
            // Forwarded for every ret value.
            CloudEvent event = new CloudEvent(CloudEvent.WECHAT_MPSUBSCRIBE_TYPE);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }

        if(f.equals("p2pstat")) {
            // Only stat 0 (also the default when the field is absent) replaces mPeerInfo. The
            // address is Base64-decoded and turned into a String with the platform charset, and a
            // missing nattype reads as 0, NATError.
            if (jsb.optLong(SP_Stat)==0) {
                mPeerInfo = new P2PInfo();
                byte[] buf = Base64.decode(jsb.optString(SP_Addr).getBytes());
                mPeerInfo.addr = new String(buf);
                mPeerInfo.nattype = jsb.optInt(SP_NatType);

                CloudEvent event = new CloudEvent(CloudEvent.DEVICE_P2P_STAT);
                event.setJso(jsb);
                EventBus.getDefault().post(event);
            }
        }

        if(f.equals("p2pstart")) {
            // Forwarded unconditionally.
            CloudEvent event = new CloudEvent(CloudEvent.P2P_START);
            event.setJso(jsb);
            EventBus.getDefault().post(event);
        }


        if( f.equals("logout")) {
            // 522 reports that the account logged in elsewhere, 0 is a normal logout, and any
            // other code posts nothing.
            if( ret ==522) {
                CloudEvent event = new CloudEvent(CloudEvent.DUPLICATE_LOGIN_TYPE);
                event.setJso(jsb);
                EventBus.getDefault().post(event);
            } else if( ret ==0) {  // logout
                CloudEvent event = new CloudEvent(CloudEvent.LOGOUT_TYPE);
                event.setJso(jsb);
                EventBus.getDefault().post(event);
            }
        }
    }
    /**
     * True before init and after destroy.
     */
    public boolean isDestroy() { return (mConn==null);}
    /**
     * Locks on this object, while send and isConnected lock on the client; after it runs, init
     * builds a new client.
     */
    public synchronized void destroy() {
        Log.d(TAG, "destroy");
        if (mConn!=null) mConn.destroy();
        mConn = null;
        isUserLoginStatus = false;
    }

    /**
     * start and stop do nothing when there is no client.
     */
    public void start() {
        if (mConn!=null) {
            mConn.start();
        }
    }

    public void stop() {
        if (mConn!=null) {
            mConn.stop();
        }
    }

    /**
     * The port comes from the text after the first colon in stcp_url: "cloud.example:9999" gives
     * 9999, while no colon or an unparsable number keeps 8080. The AP address on port 8000 is
     * registered first, then the saved cloud IP, and a resolved address is added later by the
     * thread.
     */
    public void init(Context stcpAPP) {
        if (mConn!=null) return;

        mContext = stcpAPP.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String str_ip = preferences.getString("iot_home_ipaddr", "203.0.113.10");
        String url = preferences.getString("stcp_url", "cloud.example:8080");
        String[] s_url = url.split(":");
        int port = 8080;
        if (s_url.length>=2) {
            String host = s_url[0];
            try {
                port = Integer.parseInt(s_url[1]);
            } catch (Exception e){ e.printStackTrace();}
        }

        mConn = new STCPClient(this);
        mConn.addServerAddress(preferences.getString("stcp_ap_ipaddr", "192.168.35.1"), 8000);
        mConn.addServerAddress(str_ip, port);

        new Thread(new getHostRunnable("cloud.example", port)).start();
    }


    /**
     * Locks the client read into a local, so a concurrent destroy that nulls mConn does not change
     * which object is locked. Must be called between init and destroy.
     */
    public int send(String buf) {
        STCPClient conn = mConn;
        synchronized (conn) {
            return conn.send(buf);
        }
    }

    /**
     * Same locking as send(String), but for raw bytes.
     */
    public int send(byte[] data) {

        STCPClient conn = mConn;
        synchronized (conn) {
            return conn.sendBytes(data);
        }
    }

    /**
     * Same locking as send; it also needs a client to exist.
     */
    public boolean isConnected() {
        STCPClient conn = mConn;
        synchronized (conn) {
            return conn.isConnected();
        }
    }

    /**
     * False when no client exists.
     */
    public boolean isApMode(){
        return (mConn == null)?false:mConn.isApMode();
    }

    /**
     * Returns without sending when there is no current user or its unionid is empty. The bond
     * update time is always sent, while the saved token, push token and maxmsg are sent only when
     * isUserLoginStatus is false. The key is the client's key on connection open and null on the
     * 517 re-login path.
     */
    private void userLogin(String key, boolean isnonBlock){
        mCurUser = CloudConfig.curUser();
        if(mCurUser == null)
            return;
        if(TextUtils.isEmpty(mCurUser.unionid))
            return;
        String token = "";
        String pushtoken = "";
        long maxmsg = 0;
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        long time = preference.getLong("bondupdatetime", 0);

        if(isUserLoginStatus){
            isUserLoginStatus = false;
        }else{
            token = preference.getString("token", "");
            pushtoken = preference.getString("pushtoken", "");
            maxmsg = preference.getLong("maxmsg", 0);
        }
        Log.i(TAG, "start userLogin:"+isUserLoginStatus+", but:"+time);
        CloudUtil.getInstance().userLogin( mCurUser,   token, pushtoken,  key, time, maxmsg, isnonBlock);
    }

    @Override
    public void onConnEvent(int what, int result) {
        // 2 = opened: post CONNETED_TYPE, then log in. 6 = send a keep-alive. 5 = network error:
        // disconnect with result 5. 1 = connecting. 0 = closed: result -1001 posts
        // SERVER_PORT_BLOCKED, anything else disconnects with result 0. Other codes are ignored.
        switch (what) {
            case 2:  // connection opened
                EventBus.getDefault().post(new CloudEvent(CloudEvent.CONNETED_TYPE));
                Log.d(TAG, "onConnEvent: Conn opened"+" isApMode:"+isApMode()+" EventBus:"+EventBus.getDefault().hashCode());
                userLogin(mConn.getKey(), false);
                break;

            case 6:
                CloudUtil.getInstance().clientKeepAlive();
                break;

            case 5:  // network error
                Log.d(TAG, "onConnEvent: STCP_NETWORK_ERR");
                CloudEvent event = new CloudEvent(CloudEvent.DISCONNETED_TYPE);
                event.setResult(5);
                EventBus.getDefault().post(event);
                break;

            case 1:  // connecting
                EventBus.getDefault().post(new CloudEvent(CloudEvent.OPENNING_TYPE));
                Log.d(TAG, "onConnEvent: connecting");
                break;

            case 0:
                if (result==-1001) {
                    EventBus.getDefault().post(new CloudEvent(CloudEvent.SERVER_PORT_BLOCKED));
                }else {
                    event = new CloudEvent(CloudEvent.DISCONNETED_TYPE);
                    event.setResult(0);
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }

    @Override
    public void onMessage(String it) {
        boolean isOpen = APPChannelManager.gBDebugFlagSwitch;
        try {
            // Any exception from parsing is printed and dropped, so a bad message posts nothing
            // after the point of failure, but events already posted stay posted.
            parseMessage(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries the lookup every 3 seconds while not in AP mode, and gives up in AP mode. On success
     * it saves the IP under iot_home_ipaddr for "cloud.example" (iot_home_ipaddr2 for other
     * hosts), so the next init starts from it, then adds it to the client with the given port.
     */
    class getHostRunnable implements Runnable {
        int port;
        String host;
        getHostRunnable(String host, int port){
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            while (true) {
                STCPClient conn = mConn;
                if (conn != null) {
                    String ip = conn.getHostIP(host);
                    if (ip == null) {
                        if (!conn.isApMode()) {
                            // retry the lookup until it resolves
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        else {
                            return;
                        }
                    }else {
                        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                        if (host.equals("cloud.example"))
                            preferences.putString("iot_home_ipaddr", ip);
                        else
                            preferences.putString("iot_home_ipaddr2", ip);
                        preferences.commit();
                        conn.addServerAddress(ip, port);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Null until a "p2pstat" message with stat 0 arrives.
     */
    P2PInfo getPeerInfo() { return  mPeerInfo;}
    /**
     * Returns a new object on each call; with no client, addr is null and nattype is 0 (NATError).
     */
    P2PInfo getLocalP2PInfo() {
        P2PInfo info = new P2PInfo();
        if (mConn!=null) {
            info.addr = mConn.getP2PPublicAddr();
            info.nattype = mConn.getP2PNatType();
        }
        return info;
    }
}
