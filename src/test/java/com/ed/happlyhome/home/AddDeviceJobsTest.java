/*
 * Drives each add-device flow through Robolectric. chooser() signs in through HomeJobsTest.home
 * and opens the type grid, and pick() taps a group tab and then a type by its shown name. follow()
 * checks which activity was started next and starts it, so each test chains screens in the order
 * the app launches them. Results are checked in HomeServer's account records, in the Wi-Fi
 * credentials LanDevices received, and in toasts or status texts. onWifi() must run before any
 * flow that reads the current network.
 */
package com.ed.happlyhome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.AddDeviceActivity;
import com.ed.happlyhome.activity.AddTipActivity;
import com.ed.happlyhome.activity.AirKissWIFIActivity;
import com.ed.happlyhome.activity.CabinetLockActivity;
import com.ed.happlyhome.activity.ChooseDeviceTypeActivity;
import com.ed.happlyhome.activity.ChooseWIFIActivity;
import com.ed.happlyhome.activity.InstructionsActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.RetrieveWIFIDeviceActivity;
import com.ed.happlyhome.activity.WirelessGatewayActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.home.HomeServer;
import standin.home.LanDevices;

/** Adding devices: the type grid and each way a device or gateway joins the account. */
@RunWith(AppRunner.class)
public class AddDeviceJobsTest {
    /**
     * Shares HomeJobsTest's account, so helpers there such as home(), did() and signIn() look up
     * the same records these tests seed.
     */
    static final String ACCOUNT = HomeJobsTest.ACCOUNT;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void cleanState() throws Exception {
        // Runs HomeJobsTest's per-test reset. It then writes the value LanDevices.start() returns
        // into the happlyhome.lan.port property, so a test that points the property elsewhere
        // cannot carry that into the next test.
        new HomeJobsTest().cleanState();
        System.setProperty("happlyhome.lan.port", String.valueOf(LanDevices.start()));
    }

    /** Signs in and opens the type grid from the devices tab's "add" icon. */
    static ChooseDeviceTypeActivity chooser(int... types) throws Exception {
        MainActivity home = HomeJobsTest.home(types);
        // Counts the gateways the server holds for the account, so the tap below waits until the
        // home screen shows that many gateway rows. That wait is not asserted, so after 3 s the
        // test goes on anyway.
        int gateways = HomeServer.gateways(ACCOUNT).size();
        StandIns.idleUntil(() -> HomeJobsTest.rows(home.findViewById(R.id.rv_gateway)) == gateways, 3000);
        home.findViewById(R.id.iv_add_device).performClick();
        Intent next = Session.nextStarted(home);
        assertEquals(ChooseDeviceTypeActivity.class.getName(), next.getComponent().getClassName());
        ChooseDeviceTypeActivity chooser = Session.start(ChooseDeviceTypeActivity.class, next).get();
        // The grid fills from a reply, so the chooser is returned only once it has at least one
        // type row.
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(grid(chooser)) > 0, 5000));
        return chooser;
    }

    static RecyclerView grid(Activity a) {
        return ((PullToRefreshSwipeRecyclerView) a.findViewById(R.id.prv_msg)).getRefreshableView();
    }

    /** Taps a group tab (by its server id), then the type with this name in the grid. */
    static void pick(ChooseDeviceTypeActivity chooser, int group, String name) {
        // A group of 0 means the tab already shown is used as it is.
        if (group != 0) {
            // Remembers the first row's name, or "" for an empty grid, so the wait below can tell
            // that the grid has switched to the tapped group. If the new group starts with the
            // same name, the wait runs its 5 s and the search goes on.
            String first = HomeJobsTest.rows(grid(chooser)) > 0 ? nameAt(grid(chooser), 0) : "";
            chooser.findViewById(group).performClick();
            StandIns.idleUntil(() -> !first.equals(nameAt(grid(chooser), 0)), 5000);
        }
        RecyclerView g = grid(chooser);
        // Searches by shown name, and item() scrolls each position into view so its holder exists.
        // A name that no row shows ends in the AssertionError below.
        for (int i = 0; i < HomeJobsTest.rows(g); i++)
            if (name.equals(nameAt(g, i))) {
                HomeJobsTest.item(g, i).findViewById(R.id.ll_device_type).performClick();
                return;
            }
        throw new AssertionError("no type " + name);
    }

    static String nameAt(RecyclerView g, int i) {
        return ((TextView) HomeJobsTest.item(g, i).findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Checks the class of the next started intent, then starts that class with the same intent, so
     * any extras the app put on it reach the new screen.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = Session.nextStarted(from);
        assertNotNull("nothing started from " + from, next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Session.start(cls, next).get();
    }

    /** The phone is on the Wi-Fi network "Home". */
    static void onWifi() {
        // The Wi-Fi and connectivity shadows are set together: SSID "Home", an empty scan list,
        // and an active network that is a connected Wi-Fi network.
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(new java.util.ArrayList<>());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps "add" on the first row of the found-devices screen and waits for the server to hold the device. */
    static void addFirst(AddDeviceActivity add, java.util.function.BooleanSupplier added) {
        // The found-devices screen uses the same prv_msg widget as the type grid, so grid() reads
        // its list too.
        RecyclerView list = grid(add);
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(list) > 0, 3000));
        HomeJobsTest.item(list, 0).findViewById(R.id.btn_add).performClick();
        String ok = add.getString(R.string.add_device_succeed);
        // Passes only when, within 5 s, both the caller's server check holds and the latest toast
        // is the add-succeeded text.
        assertTrue(StandIns.idleUntil(() -> added.getAsBoolean() && ok.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void typeGridShowsGroupsAndRemembersTheChoice() throws Exception {
        ChooseDeviceTypeActivity chooser = chooser();
        // The default tab lists EP100 first. On tab 1003, "Smoke Sensor" leaves 6 rows and stores
        // type 18 in the app-wide entity, and the tap shows the presale toast.
        assertEquals("EP100", nameAt(grid(chooser), 0));
        pick(chooser, 1003, "Smoke Sensor");
        assertEquals(6, HomeJobsTest.rows(grid(chooser)));
        assertEquals(18, GlobalApplication.getInstance().entity.getType());
        assertEquals(chooser.getString(R.string.presale_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiPlugIsFoundOnTheNetworkAndAdded() throws Exception {
        onWifi();
        // Offers one device with this MAC, type 1 and name EP100, so the search screen can find it
        // on the LAN.
        LanDevices.offer("AC:CF:23:00:00:01", 1, "EP100");
        ChooseDeviceTypeActivity chooser = chooser();
        pick(chooser, 0, "EP100");
        AddTipActivity tip = follow(chooser, AddTipActivity.class);
        tip.findViewById(R.id.btn_next).performClick();
        ChooseWIFIActivity wifi = follow(tip, ChooseWIFIActivity.class);
        assertEquals("Home", ((TextView) wifi.findViewById(R.id.tv_wifi_account)).getText().toString());
        ((EditText) wifi.findViewById(R.id.ed_wifi_pwd)).setText("wifipass");
        wifi.findViewById(R.id.btn_next).performClick();
        RetrieveWIFIDeviceActivity search = follow(wifi, RetrieveWIFIDeviceActivity.class);
        AddDeviceActivity add = follow(search, AddDeviceActivity.class);
        // The password typed on the Wi-Fi screen has reached LanDevices by the time the
        // found-devices screen opens.
        assertEquals("wifipass", LanDevices.password());
        addFirst(add, () -> HomeServer.devices(ACCOUNT).size() == 1);
        JSONObject d = HomeServer.devices(ACCOUNT).get(0);
        // The device added on the server carries the offered MAC and type.
        assertEquals("AC:CF:23:00:00:01", d.getString("mac"));
        assertEquals(1, d.getIntValue("type"));
    }

    /** A wireless gateway is being added: the Wi-Fi password is typed and AirKiss starts sending it. */
    AirKissWIFIActivity airKiss() throws Exception {
        onWifi();
        ChooseDeviceTypeActivity chooser = chooser();
        // On tab 1004, "Wireless Gateway" leads to WirelessGatewayActivity instead of the tip
        // screen that EP100 opens.
        pick(chooser, 1004, "Wireless Gateway");
        WirelessGatewayActivity gw = follow(chooser, WirelessGatewayActivity.class);
        gw.findViewById(R.id.btn_next).performClick();
        ChooseWIFIActivity wifi = follow(gw, ChooseWIFIActivity.class);
        ((EditText) wifi.findViewById(R.id.ed_wifi_pwd)).setText("wifipass");
        wifi.findViewById(R.id.btn_next).performClick();
        return follow(wifi, AirKissWIFIActivity.class);
    }

    @Test
    public void wirelessGatewayGetsTheWifiByAirKiss() throws Exception {
        AirKissWIFIActivity kiss = airKiss();
        TextView tips = kiss.findViewById(R.id.tv_tips);
        String ok = kiss.getString(R.string.connection_success);
        // Allows up to 20 s for the AirKiss status to read success. After that, LanDevices holds
        // both the SSID "Home" and the typed password.
        assertTrue(StandIns.idleUntil(() -> ok.contentEquals(tips.getText()), 20000));
        assertEquals("Home", LanDevices.ssid());
        assertEquals("wifipass", LanDevices.password());
    }

    @Test
    public void airKissRetriedRightAfterAFailedRunReachesTheGateway() throws Exception {
        // the first run is sent where no gateway listens, and fails
        String gateway = System.getProperty("happlyhome.lan.port");
        AirKissWIFIActivity kiss;
        // A loopback UDP socket on a free port receives the first run. Nothing reads it, so the
        // run must end in the fail text. Try-with-resources closes it after that run.
        try (java.net.DatagramSocket nobody = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty("happlyhome.lan.port", String.valueOf(nobody.getLocalPort()));
            kiss = airKiss();
            TextView tips = kiss.findViewById(R.id.tv_tips);
            String fail = kiss.getString(R.string.connection_fail);
            assertTrue(StandIns.idleUntil(() -> fail.contentEquals(tips.getText()), 20000));
        } finally {
            // Restores the real port even when the fail assertion throws, so the retry and later
            // tests reach LanDevices.
            System.setProperty("happlyhome.lan.port", gateway);
        }
        // "try again" at once reaches the gateway
        kiss.findViewById(R.id.btn_finish).performClick();
        TextView tips = kiss.findViewById(R.id.tv_tips);
        String ok = kiss.getString(R.string.connection_success);
        assertTrue(StandIns.idleUntil(() -> ok.contentEquals(tips.getText()), 20000));
    }

    @Test
    public void gatewayIsAddedByItsQrCodeOnceTheCameraIsAllowed() throws Exception {
        ChooseDeviceTypeActivity chooser = chooser();
        pick(chooser, 1004, "ZigBee Gateway");
        // the camera permission is asked first; the scanner opens once it is granted
        StandIns.idleUntil(() -> false, 300);
        // Robolectric records the runtime permission request as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chooser).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants CAMERA in the shadow and hands the grant to the fragment under this tag, which is
        // what lets the scanner intent start.
        chooser.getFragmentManager().findFragmentByTag("RxPermissionsStandIn")
                .onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = Session.nextStarted(chooser);
        assertEquals(zxing.ZXingHelper.android.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // the scanner reads the gateway's label (given as a picture instead of the camera)
        BitMatrix m = new QRCodeWriter().encode("GW0000000777", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) qr.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        // The bitmap goes on the scan intent as an extra, so the scanner decodes it instead of a
        // camera frame.
        scan.putExtra(com.mysafelock.zxing.scan.activity.CaptureActivity.EXTRA_BITMAP, qr);
        Activity scanner = Session.start(zxing.ZXingHelper.android.CaptureActivity.class, scan).get();
        AddDeviceActivity add = follow(scanner, AddDeviceActivity.class);
        addFirst(add, () -> HomeServer.gateways(ACCOUNT).size() == 1);
        // The gateway saved on the server has the encoded text as its snid.
        assertEquals("GW0000000777", HomeServer.gateways(ACCOUNT).get(0).getString("snid"));
    }

    @Test
    public void zigbeeLockShowsTheJoinGuide() throws Exception {
        ChooseDeviceTypeActivity chooser = chooser();
        pick(chooser, 1002, "E6");
        InstructionsActivity guide = follow(chooser, InstructionsActivity.class);
        // The guide screen shows an image once it has opened.
        assertNotNull(((android.widget.ImageView) guide.findViewById(R.id.iv_img)).getDrawable());
    }

    @Test
    public void e8LockIsHandedToTheCameraModule() throws Exception {
        ChooseDeviceTypeActivity chooser = chooser();
        pick(chooser, 1005, "E8");
        Intent next = Session.nextStarted(chooser);
        assertEquals(com.privaria.camera.qrcode.BondDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The intent handed to BondDeviceActivity carries 11 in its "type" extra.
        assertEquals(11, next.getIntExtra("type", 0));
    }

    @Test
    public void cabinetLockJoinsTheChosenGateway() throws Exception {
        HomeServer.seedAccount(ACCOUNT, "secret1");
        // Seeds a type-4 gateway and queues a type-26 "Cabinet" join on its snid. The join is what
        // picking the gateway on the lock screen should produce.
        String snid = HomeServer.seedDevice(ACCOUNT, 4, "Hall Gateway").getString("snid");
        HomeServer.queueJoin(snid, 26, "Cabinet");
        ChooseDeviceTypeActivity chooser = chooser();
        pick(chooser, 1002, "Cabinet Lock");
        CabinetLockActivity lock = follow(chooser, CabinetLockActivity.class);
        ListView gateways = lock.findViewById(R.id.lv_sdk_list);
        // The lock screen lists the one seeded gateway.
        assertEquals(1, gateways.getAdapter().getCount());
        gateways.performItemClick(null, 0, 0);
        // Both the joined device on the server and the lock screen finishing must happen within 5
        // s.
        assertTrue(StandIns.idleUntil(() -> HomeServer.devices(ACCOUNT).size() == 1 && lock.isFinishing(), 5000));
        assertEquals(26, HomeServer.devices(ACCOUNT).get(0).getIntValue("type"));
    }
}
