/*
 * Java side of a native client connection built on the wmtnet libraries. The native methods
 * create, start, stop and send over the connection, and two Java methods pass connection status
 * and incoming messages to one Listener. The constructor calls create() and sets the native log
 * level, and onConnEvent records each status in mSTCPClientStatus before forwarding it.
 */
package com.privaria.cloud;

import android.util.Log;

import com.privaria.utils.APPChannelManager;

class STCPClient {
    public static final int KEEPALIVE = 6;
    public static final int KEEPALIVE_TIMEOUT = 3;
    public static final int SERVER_PORT_BLOCKED = -1001;
    public static final int STCP_CLOSED = 0;
    public static final int STCP_CONNECTED = 2;
    public static final int STCP_CONNECTING = 1;
    public static final int STCP_DESTROY = 4;
    public static final int STCP_NETWORK_ERR = 5;
    private static final String TAG = "VEyes_STCPClient";
    private static boolean sIsLoaded = false;
    private long mConn;
    private Listener mListener;

    public interface Listener {
        void onConnEvent(int status, int error);

        void onMessage(String message);
    }

    public native void addServerAddress(String address, int port);

    public native long create();

    public native void destroy();

    public native int getP2PNatType();

    public native boolean isApMode();

    public native boolean isConnected();

    public native int send(String message);

    public native int sendBytes(byte[] data);

    public native void start();

    public native void stop();

    public native String getHostIP(String host);

    public native String getKey();

    public native String getP2PPublicAddr();

    public native int setLoggerLevel(String level);

    static {
        // Unlike CloudStorage, a load failure here is not caught, so an UnsatisfiedLinkError ends
        // class initialization.
        if (!sIsLoaded) {
            System.loadLibrary("wmtnet");
            System.loadLibrary("wmtnetjni");
            sIsLoaded = true;
        }
    }

    /**
     * It starts at 0, the STCP_CLOSED value, and then holds the last status passed to onConnEvent,
     * such as STCP_CONNECTED (2).
     */
    public int mSTCPClientStatus = 0;

    public STCPClient(Listener listener) {
        // create() runs before mListener is set, and its returned id is only logged, not stored.
        // The native logger gets "=d" when the debug flag is on and "=i" otherwise.
        long id = create();
        if (APPChannelManager.gBDebugFlagSwitch) {
            Log.d(TAG, "## create, id: " + id + ", " + this.mConn);
            setLoggerLevel("=d");
        } else {
            setLoggerLevel("=i");
        }
        this.mListener = listener;
    }

    public void onConnEvent(int status, int error) {
        Log.d(TAG, "onConnEvent: " + this.mSTCPClientStatus + " >>> " + status);
        this.mSTCPClientStatus = status;
        this.mListener.onConnEvent(status, error);
    }

    /**
     * The length argument is ignored; only the json string reaches the listener.
     */
    public void onPackageArrived(String json, int length) {
        this.mListener.onMessage(json);
    }
}
