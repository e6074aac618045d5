/*
 * Runs a network search on a worker thread and moves to the next screen with whatever it finds.
 * search() first sends the AirKiss packets, then loops sending discovery probes and reading
 * answers until the time limit, the settle window after the first answer, or the stopped flag ends
 * it. Results return to the UI thread, where onSearchDone either forwards the list or shows the
 * retry button. The volatile stopped flag is shared by both threads; onDestroy sets it so the
 * worker quits and its result is dropped.
 */
package com.ed.happlyhome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.DeviceInfoCacheEntity;
import com.ed.happlyhome.utils.AirKissEncoder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 搜索 Wi-Fi 设备 (after ChooseWIFIActivity: extras ssid, pwd, type). On the local network it
 * sends the Wi-Fi settings by AirKiss (AirKissEncoder, as AirKissWIFIActivity does), then
 * broadcasts a discovery request {"cmd":"discover","type":N} every 2 s and collects the answers:
 * one JSON object per datagram, {"mac":..,"type":..,"name":..,"sn":..}; the sender's address is
 * the device's ip. Devices of the chosen type (or that give no type) go, de-duplicated by mac, to
 * AddDeviceActivity as the "list" extra. Address and port are settings: system properties
 * happlyhome.lan.broadcast (default 255.255.255.255) and happlyhome.lan.port (default 10000).
 */
public class RetrieveWIFIDeviceActivity extends BaseActivity {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Hard cap on the discovery phase, counted from the end of the AirKiss sending, even if no
     * device ever answers.
     */
    private static final long SEARCH_MS = 60000;
    /** Once a device has answered, others get this long to answer too. */
    private static final long SETTLE_MS = 5000;
    /**
     * Probes are resent this often, at about 0, 2, 4 s and so on, because UDP broadcasts can be
     * lost.
     */
    private static final long PROBE_MS = 2000;

    private ProgressBar pbSearch;
    private TextView tvTips;
    private Button btnRetry;
    private String ssid;
    private String pwd;
    private int type;
    private volatile boolean stopped;
    private Thread searchThread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_wifi_device;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getString(R.string.add_device));
        pbSearch = findViewById(R.id.pb_sdk_search);
        tvTips = findViewById(R.id.tv_sdk_tips);
        btnRetry = findViewById(R.id.btn_sdk_retry);
        btnRetry.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ssid = bundle.getString("ssid");
            pwd = bundle.getString("pwd");
            type = bundle.getInt("type");
        }
        startSearch();
    }

    private void startSearch() {
        pbSearch.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        tvTips.setText(getString(R.string.sdk_searching_devices));
        // Reset here so that a retry after a finished search runs again.
        stopped = false;
        searchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DeviceInfoCacheEntity> found = search();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped after onDestroy, so a closed activity never switches screens.
                        if (!stopped)
                            onSearchDone(found);
                    }
                });
            }
        }, "wifi-device-search");
        searchThread.start();
    }

    private ArrayList<DeviceInfoCacheEntity> search() {
        ArrayList<DeviceInfoCacheEntity> found = new ArrayList<>();
        // Integer.getInteger returns the default when the property is unset or not a number.
        int port = Integer.getInteger("happlyhome.lan.port", 10000);
        DatagramSocket socket = null;
        try {
            InetAddress target = InetAddress.getByName(System.getProperty("happlyhome.lan.broadcast", "255.255.255.255"));
            // Answers come back to this socket's own (free) port.
            socket = new DatagramSocket();
            // Broadcast must be enabled on the socket, or sending to a broadcast address fails.
            socket.setBroadcast(true);

            // Wi-Fi settings by AirKiss: only the packet lengths carry data.
            byte[] dummy = new byte[1500];
            for (int length : new AirKissEncoder(ssid, pwd).getEncodedData()) {
                if (stopped)
                    return found;
                // Lengths above the 1500-byte buffer are skipped instead of sent.
                if (length <= dummy.length)
                    socket.send(new DatagramPacket(dummy, length, target, port));
                // A short pause between packets; the stopped check before each one lets onDestroy
                // end this phase early.
                Thread.sleep(4);
            }

            JSONObject probe = new JSONObject();
            probe.put("cmd", "discover");
            probe.put("type", type);
            byte[] probeBytes = probe.toJSONString().getBytes(UTF8);
            // receive() blocks for at most 500 ms, so the loop rechecks stopped, both time limits
            // and the probe timer at least that often.
            socket.setSoTimeout(500);
            byte[] buf = new byte[2048];
            long start = System.currentTimeMillis();
            long lastProbe = 0;
            long firstFound = 0;
            while (!stopped) {
                long now = System.currentTimeMillis();
                // Example: a first answer at 3 s ends the loop at about 8 s; with no answer it
                // runs the full 60 s.
                if (now - start > SEARCH_MS || (firstFound > 0 && now - firstFound > SETTLE_MS))
                    break;
                if (now - lastProbe >= PROBE_MS) {
                    socket.send(new DatagramPacket(probeBytes, probeBytes.length, target, port));
                    lastProbe = now;
                }
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A timeout only means no datagram arrived yet, so the loop goes round again.
                    continue;
                }
                DeviceInfoCacheEntity device = parseAnswer(packet);
                // Repeated answers from the same mac are dropped, and only the first new device
                // starts the settle window.
                if (device != null && !contains(found, device.getMac())) {
                    found.add(device);
                    if (firstFound == 0)
                        firstFound = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            // Any other error, including an interrupt during a sleep, ends the search with the
            // devices found so far.
            e.printStackTrace();
        } finally {
            // Closed in every case, so the port is freed before the result is posted.
            if (socket != null)
                socket.close();
        }
        return found;
    }

    /** A device answer, or null for anything else (our own probe, AirKiss replies, other types). */
    private DeviceInfoCacheEntity parseAnswer(DatagramPacket packet) {
        // Decodes only the received bytes (offset and length), since buf is reused and may hold
        // older data past them.
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), UTF8).trim();
        if (!text.startsWith("{"))
            return null;
        JSONObject json;
        try {
            json = JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
        String mac = json.getString("mac");
        if (TextUtils.isEmpty(mac))
            return null;
        // An answer without a type key is accepted; with type 3 chosen, "type":5 is rejected and
        // "type":3 is kept.
        if (json.containsKey("type") && json.getIntValue("type") != type)
            return null;
        // The stored type is the chosen one, not the answer's, and the ip is the sender address of
        // the datagram.
        DeviceInfoCacheEntity device = new DeviceInfoCacheEntity(mac, packet.getAddress().getHostAddress(),
                json.getString("name"), type);
        device.setDevSn(json.getString("sn"));
        device.setExist(true);
        return device;
    }

    /**
     * The mac match ignores case, so "AA:BB" and "aa:bb" count as one device.
     */
    private static boolean contains(ArrayList<DeviceInfoCacheEntity> list, String mac) {
        for (DeviceInfoCacheEntity d : list) {
            if (mac.equalsIgnoreCase(d.getMac()))
                return true;
        }
        return false;
    }

    private void onSearchDone(ArrayList<DeviceInfoCacheEntity> found) {
        pbSearch.setVisibility(View.GONE);
        // With nothing found the search stops here, and the retry button starts a new one.
        if (found.isEmpty()) {
            tvTips.setText(getString(R.string.sdk_no_device_found));
            btnRetry.setVisibility(View.VISIBLE);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", found);
        // true closes this screen, so going back from AddDeviceActivity does not return here.
        pageSwitch(AddDeviceActivity.class, bundle, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_sdk_retry:
                startSearch();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Set before teardown so the worker leaves its loops and its posted result is ignored.
        stopped = true;
        super.onDestroy();
    }
}
