/*
 * Robolectric tests that drive the camera list screens through binding a new camera, renaming it
 * and sharing it, then check the result in the records kept by CameraCloud and HomeServer. Each
 * test reaches its first screen through openCameras from CameraCloudJobsTest and then follows the
 * app one screen at a time. Session.nextStarted reads the intent the last activity started and
 * Session.start launches it, so each step needs the previous screen to have started the expected
 * one. Devices are added with CameraCloud.addDevice before or during a test, and
 * StandIns.idleUntil waits, up to the given milliseconds, for cloud replies to land.
 */
package com.privaria.camera.qrcode;

import static com.privaria.cloud.CameraCloudJobsTest.clickRow;
import static com.privaria.cloud.CameraCloudJobsTest.find;
import static com.privaria.cloud.CameraCloudJobsTest.openCameras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.privaria.camera.SetNickActivity;
import com.privaria.camera.ShareManageActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.lock.FingerprintActivity;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.camera.CameraCloud;
import standin.home.HomeServer;

/** Camera jobs from the camera list: bind a new device, rename it, share it. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CameraBindJobsTest {
    /**
     * Runs once for the class, before any test, so every test can assume the StandIns services are
     * already up.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Wi-Fi QR code: "+" → Wi-Fi details → QR code; the camera binds → home device saved, nick screen. */
    @Test
    public void newCameraBindsThroughTheQrCode() throws Exception {
        // Each test connects to the camera cloud itself and does not rely on a link left by an
        // earlier test.
        StandIns.connectCameraCloud();
        // The Wi-Fi setup screens are opened later in this test, so location permission is granted
        // before they start rather than prompted for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());  // a phone that found no networks yet
        // The account already owns one camera, so the list screen opens with a row and the new
        // serial ending 11 can be told apart from it.
        CameraCloud.addDevice("ID:EM_hal@example.com", "CAM0000000000010", "batcam", "Old");
        Activity cams = openCameras("hal@example.com", "secret1", R.string.camera);
        cams.findViewById(R.id.ibtn_camera_add_device).performClick();
        // The "+" button's started intent is taken and launched, so this fails if the tap opened
        // anything other than BondDeviceActivity.
        Activity bond = Session.start(BondDeviceActivity.class, Session.nextStarted(cams)).get();
        bond.findViewById(R.id.start_config).performClick();
        Activity make = Session.start(MakeQrCodeActivity.class, Session.nextStarted(bond)).get();
        ((EditText) make.findViewById(R.id.et_ap_name)).setText("HomeNet");
        ((EditText) make.findViewById(R.id.et_ap_code)).setText("wifipass1");
        // The typed network name has to travel to the QR screen as an extra, which the next
        // assertion checks under the key "apname".
        make.findViewById(R.id.next_step).performClick();
        Intent qr = Session.nextStarted(make);
        assertEquals("HomeNet", qr.getStringExtra("apname"));
        Activity code = Session.start(QrCodeActivity.class, qr).get();
        CameraCloud.addDevice("ID:EM_hal@example.com", "CAM0000000000011", "batcam", "New");  // the camera scanned the code
        // Only after the new device shows up on the account does the QR screen start the nick
        // screen, which carries the new serial as "deviceid".
        Intent nick = Session.nextStarted(code);
        assertEquals(SetNickActivity.class.getName(), nick.getComponent().getClassName());
        assertEquals("CAM0000000000011", nick.getStringExtra("deviceid"));
        // Binding is also recorded on the home server asynchronously; the string search over its
        // device list allows up to five seconds for the serial to appear.
        assertTrue(StandIns.idleUntil(() -> HomeServer.devices("hal@example.com").toString().contains("CAM0000000000011"), 5000));
    }

    /** Direct bond: the online-device dialog shows the cloud's reply; a tap binds that device. */
    @Test
    public void onlineDeviceBindsFromTheDialog() throws Exception {
        StandIns.connectCameraCloud();
        CameraCloud.addDevice("ID:EM_ian@example.com", "CAM0000000000020", "batcam", "Mine");
        // An online device with no owner, which the direct-bond dialog is expected to offer
        // alongside the account's own camera.
        CameraCloud.addOnlineDevice("CAM0000000000021", "batcam", "Loose");
        Activity cams = openCameras("ian@example.com", "secret1", R.string.camera);
        cams.findViewById(R.id.ibtn_camera_config_net).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.device_listview);
        // The dialog fills its list from the cloud's reply, so the test waits for the row whose
        // text is "SN" followed by the serial before tapping it.
        assertTrue(StandIns.idleUntil(() -> find(list, "SNCAM0000000000021") != null, 5000));
        View row = find(list, "SNCAM0000000000021");
        // performItemClick needs the row's adapter position, taken from the view itself so the tap
        // matches the row that was found.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The bind is confirmed from the cloud side: the device's owner field must become this
        // account's id.
        assertTrue(StandIns.idleUntil(() -> "ID:EM_ian@example.com".equals(CameraCloud.device("CAM0000000000021").optString("owner")), 5000));
        assertEquals(SetNickActivity.class.getName(), Session.nextStarted(cams).getComponent().getClassName());
    }

    /** After a camera binds, the nick screen renames it in the cloud and the list shows the name. */
    @Test
    public void boundCameraIsRenamed() throws Exception {
        StandIns.connectCameraCloud();
        CameraCloud.addDevice("ID:EM_jo@example.com", "CAM0000000000030", "batcam", "First");
        Activity cams = openCameras("jo@example.com", "secret1", R.string.camera);
        // Added after the list screen is open, so the list sees a newly bound camera and starts
        // the nick screen for it, which the next line launches.
        CameraCloud.addDevice("ID:EM_jo@example.com", "CAM0000000000031", "batcam", "Second");
        Activity nick = Session.start(SetNickActivity.class, Session.nextStarted(cams)).get();
        ((EditText) nick.findViewById(R.id.camera_nickname_edittext_nick)).setText("Garage");
        nick.findViewById(R.id.update_camera_nickname_btn_nick).performClick();
        // The nick screen closing is the sign that the rename request finished; only then is the
        // cloud's "dname" field read.
        assertTrue(StandIns.idleUntil(nick::isFinishing, 5000));
        assertEquals("Garage", CameraCloud.device("CAM0000000000031").optString("dname"));
        // The list screen is still alive underneath and must refresh to show the new name.
        assertTrue(StandIns.idleUntil(() -> find(cams.getWindow().getDecorView(), "Garage") != null, 5000));
    }

    /**
     * The owner's share code, scanned by another account, asks the owner, who confirms; the
     * owner's sharing list shows the friend and removes them.
     */
    @Test
    public void cameraIsSharedAndUnshared() throws Exception {
        StandIns.connectCameraCloud();
        // Camera permission is granted up front because the friend's account later opens the scan
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCloud.addDevice("ID:EM_kim@example.com", "CAM0000000000040", "batcam", "Hall");
        // A second account with its own camera, used as the friend who scans the share link.
        CameraCloud.addDevice("ID:EM_lee@example.com", "CAM0000000000041", "batcam", "Shed");
        Activity owner = openCameras("kim@example.com", "secret1", R.string.camera);
        assertTrue(StandIns.idleUntil(() -> find(owner.getWindow().getDecorView(), "Hall") != null, 5000));
        clickRow(owner.getWindow().getDecorView(), "Hall", R.id.camera_share_btn);
        Activity share = Session.start(ShareDeviceActivity.class, Session.nextStarted(owner)).get();
        assertTrue(StandIns.idleUntil(() -> share.findViewById(R.id.make_code_right_ctrl).isShown(), 5000));
        share.findViewById(R.id.make_code_right_ctrl).performClick();
        // The share button starts a chooser; its EXTRA_INTENT holds the real send intent whose
        // text carries the link.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("https://"));

        Activity friend = openCameras("lee@example.com", "secret2", R.string.camera);
        friend.findViewById(R.id.ibtn_camera_scan).performClick();
        Intent scan = Session.nextStarted(friend);
        // The scan screen is not run; its result is handed back directly with the link under the
        // "result" key, as a finished scan would return it.
        shadowOf(friend).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", link));
        String pending = friend.getString(R.string.share_devcie_pending);
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && pending.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
        // Confirming the pending notice only sends the request; the owner still has to accept it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity again = openCameras("kim@example.com", "secret1", R.string.camera);  // the owner is asked on the next sign-in
        assertTrue(StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "lee@example.com") != null, 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting on the owner's side adds exactly one entry to the camera's friends array in
        // the cloud.
        assertTrue(StandIns.idleUntil(() -> CameraCloud.device("CAM0000000000040").optJSONArray("friends").length() == 1, 5000));

        assertTrue(StandIns.idleUntil(() -> find(again.getWindow().getDecorView(), "Hall") != null, 5000));
        clickRow(again.getWindow().getDecorView(), "Hall", R.id.camera_manage_btn);
        Activity mgr = Session.start(ShareManageActivity.class, Session.nextStarted(again)).get();
        assertTrue(StandIns.idleUntil(() -> find(mgr.getWindow().getDecorView(), "lee@example.com") != null, 5000));
        // Removing the friend from the sharing list must empty the friends array again, which the
        // next wait checks.
        clickRow(mgr.getWindow().getDecorView(), "lee@example.com", R.id.btn_share_remove);
        assertTrue(StandIns.idleUntil(() -> CameraCloud.device("CAM0000000000040").optJSONArray("friends").length() == 0, 5000));
    }

    /** The bond result screen's id/password button answers a tap only once the bond result came. */
    @Test
    public void idPasswordButtonWaitsForTheBondResult() throws Exception {
        // Launched directly with the IPC config flag, an AP name and an empty AP code, so
        // next_step leads to ScanResultActivity instead of the Wi-Fi QR flow.
        Activity code = Session.start(QrCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class)
                .putExtra("isipcapconfig", true).putExtra("apname", "CAM_AP").putExtra("apcode", "")).get();
        code.findViewById(R.id.next_step).performClick();
        Intent next = Session.nextStarted(code);
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Session.start(ScanResultActivity.class, next).get();
        View idPwd = result.findViewById(R.id.id_password);
        // Sends a real down/up touch pair rather than performClick so the view's own touch
        // handling runs, then idles the main looper so any work it posts is done before the check.
        Runnable tap = () -> {
            long t = SystemClock.uptimeMillis();
            idPwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
            idPwd.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
            shadowOf(Looper.getMainLooper()).idle();
        };
        tap.run();
        // Before any bond result arrives the same tap must start nothing.
        assertNull("a tap before the bond result opens nothing", shadowOf(result).getNextStartedActivity());
        CloudEvent bond = new CloudEvent(CloudEvent.BONDREQ_TYPE);  // the cloud link's bond result
        bond.setJso(new JSONObject().put("deviceid", "CAM0000000000050"));
        // Posted on the default EventBus, so any subscriber of the result screen receives the
        // device id as the bond result.
        EventBus.getDefault().post(bond);
        tap.run();
        // After the bond result the tap opens the fingerprint screen for the device id that came
        // in the event.
        Intent fingerprint = Session.nextStarted(result);
        assertEquals(FingerprintActivity.class.getName(), fingerprint.getComponent().getClassName());
        assertEquals("CAM0000000000050", fingerprint.getStringExtra("deviceid"));
    }
}
