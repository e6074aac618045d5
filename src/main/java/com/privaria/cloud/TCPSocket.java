/*
 * Opens one TCP connection to the current Wi-Fi gateway address and exchanges JSON commands over
 * it, one request and one reply at a time. connectGetway and sendCommand only queue tasks on a
 * single daemon thread, so connecting, writing and reading all happen there in call order, and
 * mSocket is touched only by that thread. Each reply goes first to the Listener and then to the
 * command's own callback. Failures reach the Listener as status 1 and drop the socket, after which
 * commands report "not connected" until connectGetway runs again.
 */
package com.privaria.cloud;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP client to the Wi-Fi gateway (the AP box). Commands are sent as {"func":"<func>"<params>}
 * (params start with ", ") and each reply is handed to the command's callback. Work runs on one
 * background thread in call order, so sendCommand() may be called right after connectGetway().
 * Listener status: 0 connected, 1 failure. The system property "privaria.gateway.host" replaces
 * the gateway address (for tests on this machine).
 */
public class TCPSocket {
    private static final String TAG = "VEyes_TCPSocket";
    /**
     * Used for both the connect timeout and the read timeout, so a silent peer makes a command
     * fail after 10 seconds without data.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface Listener {
        void onSocketMessage(String message);

        void onSocketStatus(int status, String message);
    }

    public interface SocketCallBack {
        void onSocketMessage(String message);
    }

    /**
     * Volatile because setListener may run on any thread while the worker thread reads this field.
     */
    private volatile Listener mListener;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(
            new java.util.concurrent.ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "TCPSocket");
                    t.setDaemon(true);
                    return t;
                }
            });
    private Socket mSocket;

    public TCPSocket(Listener listener) {
        mListener = listener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void connectGetway(WifiManager wifiManager, final int port) {
        String host = System.getProperty("privaria.gateway.host");
        if (host == null) {
            DhcpInfo dhcp = wifiManager != null ? wifiManager.getDhcpInfo() : null;
            int gw = dhcp != null ? dhcp.gateway : 0;
            host = (gw & 0xff) + "." + ((gw >> 8) & 0xff) + "." + ((gw >> 16) & 0xff) + "." + ((gw >> 24) & 0xff);
        }
        final String gatewayHost = host;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops any earlier connection first, so reconnecting never leaves two sockets
                    // open.
                    close();
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(gatewayHost, port), TIMEOUT_MS);
                    socket.setSoTimeout(TIMEOUT_MS);
                    mSocket = socket;
                    status(0, "connected");
                } catch (Exception e) {
                    Log.w(TAG, "connect " + gatewayHost + ":" + port + " failed: " + e);
                    status(1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    public void sendCommand(final String func, final String params, final SocketCallBack callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = mSocket;
                if (socket == null) {
                    status(1, "not connected");
                    return;
                }
                try {
                    // Params are pasted in as they are, so they must begin with a comma: func "x"
                    // with params ", \"id\":1" gives {"func":"x", "id":1}, and null params give
                    // {"func":"x"}.
                    String cmd = "{\"func\":\"" + func + "\"" + (params == null ? "" : params) + "}";
                    OutputStream out = socket.getOutputStream();
                    out.write(cmd.getBytes(UTF8));
                    out.flush();
                    String reply = readReply(socket.getInputStream());
                    // A null reply means the peer closed before sending any byte; the socket is
                    // dropped so later commands fail at once.
                    if (reply == null) {
                        status(1, "closed");
                        close();
                        return;
                    }
                    Listener l = mListener;
                    if (l != null) {
                        l.onSocketMessage(reply);
                    }
                    if (callBack != null) {
                        callBack.onSocketMessage(reply);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "command " + func + " failed: " + e);
                    status(1, String.valueOf(e.getMessage()));
                    close();
                }
            }
        });
    }

    /** Reads one reply: bytes until the JSON braces balance, a newline after them, or EOF. */
    private static String readReply(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        int depth = 0;
        boolean started = false;
        int c;
        // Braces are counted across the reply: for {"a":{"b":1}} depth goes 1, 2, 1, 0 and reading
        // stops after the last brace. Text without a brace ends at a newline, but a lone newline
        // at the start is kept and reading goes on.
        while ((c = in.read()) != -1) {
            if (c == '{') {
                depth++;
                started = true;
            } else if (c == '}') {
                depth--;
            }
            buf.write(c);
            if (started && depth <= 0) {
                break;
            }
            if (!started && c == '\n' && buf.size() > 1) {
                break;
            }
        }
        if (buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), UTF8).trim();
    }

    private void status(int status, String message) {
        Listener l = mListener;
        if (l != null) {
            l.onSocketStatus(status, message);
        }
    }

    private void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception e) {
                // already closed
            }
            mSocket = null;
        }
    }
}
