/*
 * Robolectric tests that drive the camera features end to end, from signing in on the home screen
 * through the camera screens, settings, album, event log and doorbell and tamper alerts. Each test
 * starts from freshAccount's new account and device ID, binds that device in CameraCloud, and
 * opens screens by clicking real views and starting whatever intent the previous screen queued.
 * Success is judged by the views the screens show and by the requests that reach CameraCloud,
 * polled with StandIns.idleUntil or advanceUntil up to a time limit. viaController holds the open
 * camera screen so that tests can deliver later intents to it, as a tapped notification would.
 */
package com.privaria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.MainActivity;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.privaria.utils.OnlineUpgradeManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.admin.AdminApi;
import standin.camera.CameraCloud;
import welberia.com.general.mysafelock.lock.VIAMainActivity;

/** The camera part's jobs, each driven from sign-in through the app's own screens. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w400dp-h2400dp", shadows = CameraJobsTest.ShadowPlayerView.class)
public class CameraJobsTest {
    /**
     * Static, so it keeps counting across every test in the class and gives each test its own
     * account and device ID.
     */
    private static int run;
    /** A fresh account and device for each test, since the stand-ins keep their state for the class. */
    private String ACCOUNT, DEV;

    @org.junit.Before
    public void freshAccount() {
        // The free and available counts are in blocks: 1 << 19 is 524288 of them, out of 1 << 20
        // in total.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);   // the device has 2 GB free
        // Incremented before the names are built, so the first test gets run 1.
        run++;
        ACCOUNT = "cam" + run + "@example.com";
        // The number is zero-padded to twelve digits, so run 3 gives "AAAA000000000003", always 16
        // characters.
        DEV = String.format("AAAA%012d", run);
    }

    /**
     * Runs once for the class, before any test, so every test shares these started services.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
        AdminApi.start();
        // Set here once for the whole class; the firmware tests below give the device's fw value
        // at most 5000 ms to change.
        CameraCloud.upgradeStepMs = 100;
    }

    /** Signs in with one camera of the category bound, opens its group row and returns the camera part. */
    VIAMainActivity openCameraPart(String cat, int rowName) throws Exception {
        // signIn has already bound one device of this category, so the camera group row should
        // appear on the home screen.
        MainActivity home = signIn(cat);
        String name = home.getString(rowName);
        // A one-slot array lets the polling lambda hand the found view back, because a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        assertTrue("device row", StandIns.idleUntil(() -> (row[0] = find(home.getWindow().getDecorView(), name)) != null, 10000));
        View v = row[0];
        while (v.findViewById(R.id.rl_context) == null) v = (View) v.getParent();
        v.findViewById(R.id.rl_context).performClick();
        // Clicking only queues the start; Session.nextStarted takes the queued intent, and
        // Session.start launches it.
        Intent i = Session.nextStarted(home);
        assertEquals(VIAMainActivity.class.getName(), i.getComponent().getClassName());
        // Kept in the field so tests can later pause the screen, hand it a new intent and resume
        // it.
        viaController = Session.start(VIAMainActivity.class, i);
        return viaController.get();
    }

    /**
     * Null until openCameraPart runs; each test that opens the camera screen replaces it.
     */
    private org.robolectric.android.controller.ActivityController<VIAMainActivity> viaController;

    /** Signs in with one device of the category bound to the account, linked to the camera cloud. */
    MainActivity signIn(String cat) throws Exception {
        StandIns.connectCameraCloud();
        // The owner "ID:EM_" plus the account is the same uuid the login check below waits for.
        CameraCloud.addDevice("ID:EM_" + ACCOUNT, DEV, cat, "Front");
        MainActivity home = Session.signIn(ACCOUNT, "secret1");
        // Matching the uuid, not just the presence of a login request, keeps a login left over
        // from an earlier test with another account from passing the wait.
        assertTrue("cloud login", StandIns.idleUntil(() -> CameraCloud.lastRequest("login") != null
                && ("ID:EM_" + ACCOUNT).equals(CameraCloud.lastRequest("login").optJSONObject("user").optString("uuid")), 10000));
        return home;
    }

    static View find(View v, String text) {
        // Only a shown tv_name label counts, so rows hidden under a collapsed or invisible parent
        // are skipped; tv_name is cast to TextView, so it must be one.
        if (v.getId() == R.id.tv_name && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        // The search is depth-first in child order, so the first match in that order is returned.
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = find(((ViewGroup) v).getChildAt(k), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps the camera's picture in the list and opens the live preview it starts. */
    static PreviewActivity openPreview(VIAMainActivity via) {
        View[] snap = new View[1];
        // Polls up to 10000 ms until the camera's snapshot picture is both present and shown.
        assertTrue("camera row", StandIns.idleUntil(() -> (snap[0] = shown(via.getWindow().getDecorView(), R.id.imageview_veyes_snapshot)) != null, 10000));
        snap[0].performClick();
        Intent i = Session.nextStarted(via);
        assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
        return Session.start(PreviewActivity.class, i).get();
    }

    @Test
    public void cameraPartTabsAndAlertIntentOpenTheirPages() throws Exception {
        VIAMainActivity via = openCameraPart("batcam", R.string.camera);
        via.findViewById(R.id.main_navigation_album).performClick();
        // advanceUntil, not idleUntil, is used so the main looper's clock moves on and delayed
        // work posted by the tab switch runs.
        assertTrue("album tab", advanceUntil(() -> shown(via.getWindow().getDecorView(), R.id.btn_album_photo) != null, 3000));
        // pause, newIntent and resume go through the same route a real re-delivered intent takes,
        // with the alerts action and this test's device ID.
        viaController.pause().newIntent(new Intent(via, VIAMainActivity.class)
                .setAction(VIAMainActivity.ACTION_MSG_ALERTS).putExtra("alerts_device_id", DEV)).resume();
        assertTrue("message tab", advanceUntil(() -> shown(via.getWindow().getDecorView(), R.id.listView_veyes_msg) != null, 5000));
        // Choice 2 is the tab that the message list belongs to, after the alert intent switched
        // away from the album tab.
        assertEquals(2, via.getCurrentChoice());
    }

    @Test
    public void talkBackStreamsTheMicrophoneToTheDevice() throws Exception {
        PreviewActivity p = live("lock", R.string.camera_title);
        // The permission is granted before the tap, since the record button is tapped with no
        // grant dialog to answer.
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        p.findViewById(R.id.recordButton).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.db_upgrade_bar_wrap).getVisibility());
        File voice = new File(CameraCloud.getStorageDir(), "veyes");
        // files searches the veyes folder recursively, and an empty result keeps the wait polling
        // until a .pcm file appears.
        assertTrue("pcm uploaded", StandIns.idleUntil(() -> !files(voice, ".pcm").isEmpty(), 5000));
        p.findViewById(R.id.recordButton).performClick();
        // Stopping hides the level bar as INVISIBLE rather than GONE, so its space stays in the
        // layout.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.db_upgrade_bar_wrap).getVisibility());
    }

    @Test
    public void pushToTalkSendsAVoiceMessage() throws Exception {
        PreviewActivity p = live("lock", R.string.camera_title);
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View button = p.findViewById(R.id.recordButton);
        // A long click starts the hold-to-talk recording, unlike the plain click in the talk-back
        // test.
        button.performLongClick();
        // A condition that is never true makes this wait the full 1500 ms, which gives the
        // recording time to fill.
        StandIns.idleUntil(() -> false, 1500);
        long t = SystemClock.uptimeMillis();
        // Releasing the finger ends the hold; only ACTION_UP is sent, at point (1, 1) inside the
        // button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        File voice = new File(CameraCloud.getStorageDir(), "veyes");
        assertTrue("amr uploaded", StandIns.idleUntil(() -> !files(voice, ".amr").isEmpty(), 5000));
    }

    @Test
    public void snapshotAndRecordingLandInTheAlbumFolder() throws Exception {
        PreviewActivity p = live("batcam", R.string.camera);
        // Storage permissions are granted up front so the photo and the clip can be written to the
        // album folder.
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File album = new File(welberia.com.general.privaria.Config.WELBERIA_CAMERA_PATH);
        p.findViewById(R.id.preview_take_photo).performClick();
        // The count must be exactly one, so a single tap must write a single JPEG.
        assertTrue("photo", StandIns.idleUntil(() -> files(album, ".jpg").size() == 1, 3000));
        p.findViewById(R.id.preview_start_stop_record).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.preview_recording_wrapper).getVisibility());
        // Waits the full 1000 ms, since the condition is never true, so the clip covers some time.
        StandIns.idleUntil(() -> false, 1000);
        p.findViewById(R.id.preview_start_stop_record).performClick();
        // Requiring a non-zero length waits past a clip file that exists but is still empty.
        assertTrue("clip", StandIns.idleUntil(() -> files(album, ".mp4").size() == 1 && files(album, ".mp4").get(0).length() > 0, 3000));
    }

    @Test
    public void rulerPlaysBackRecordedHistory() throws Exception {
        CameraCloud.addDevice("ID:EM_" + ACCOUNT, DEV, "batcam", "Front");
        // One hour of history, in seconds: it starts 3600 s before now and lasts 3600 s, so it
        // ends at the present.
        CameraCloud.addHistory(DEV, System.currentTimeMillis() / 1000 - 3600, 3600);
        PreviewActivity p = live("batcam", R.string.camera);
        assertTrue("history", StandIns.idleUntil(() -> CameraCloud.lastRequest("relay/historylist") != null, 5000));
        // One more second on the main looper lets the history list returned by the historylist
        // request be drawn on the ruler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View ruler = p.findViewById(R.id.ruler_preview);
        assertEquals("a camera's timeline is shown", View.VISIBLE, ruler.getVisibility());
        // Twelve density-independent pixels in screen pixels; at density 2.0, step is 24 px, so
        // the finger moves to x = 148 and then x = 172.
        float step = 12 * p.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t, with event times one second apart, so the ruler
        // sees a slow drag to the right from x = 100.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100 + 2 * step, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100 + 3 * step, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100 + 3 * step, 10, 0));
        // Two seconds on the main looper let any delayed work queued by the released ruler run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView status = p.findViewById(R.id.text_live_or_playback);
        assertTrue("playback", StandIns.idleUntil(() -> p.getString(R.string.playback).contentEquals(status.getText()), 5000));
        // A positive time in the livestart request shows the stream was asked for a past moment,
        // not the live one.
        assertTrue(CameraCloud.lastRequest("livestart").optLong("time") > 0);
    }

    @Test
    public void eventLogListsAlarmsAndPlaysTheirClip() throws Exception {
        CameraCloud.addDevice("ID:EM_" + ACCOUNT, DEV, "batcam", "Front");
        // Two alarm messages for this device are expected as two rows in the event log.
        CameraCloud.addMessage(DEV, "event_pir");
        CameraCloud.addMessage(DEV, "event_pir");
        VIAMainActivity via = openCameraPart("batcam", R.string.camera);
        via.findViewById(R.id.tv_log).performClick();
        Intent i = Session.nextStarted(via);
        assertEquals(LogManageActivity.class.getName(), i.getComponent().getClassName());
        LogManageActivity log = Session.start(LogManageActivity.class, i).get();
        ListView list = log.findViewById(R.id.listView_veyes_msg);
        assertTrue("alarm rows", StandIns.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        // Clicking row 0 opens the first alarm's clip in the video screen.
        list.performItemClick(null, 0, 0);
        i = Session.nextStarted(log);
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        VideoActivity clip = Session.start(VideoActivity.class, i).get();
        TextView duration = clip.findViewById(R.id.video_duration);
        // "00:10" is the duration text the clip's player shows once it has loaded the clip.
        assertTrue("clip plays", StandIns.idleUntil(() -> "00:10".contentEquals(duration.getText()), 5000));
        // long-press selects one row, "select" takes them all, "delete" asks and removes them
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        log.findViewById(R.id.id_select_msg).performClick();
        log.findViewById(R.id.id_delete_msg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("rows deleted", StandIns.idleUntil(() -> list.getAdapter().getCount() == 0, 5000));
        assertTrue("cloud asked", StandIns.idleUntil(() -> CameraCloud.lastRequest("msgdelete") != null, 5000));
    }

    /** A photo taken by the camera, opened from the album: its viewer. */
    PhotoActivity openPhoto() throws Exception {
        VIAMainActivity via = openCameraPart("batcam", R.string.camera);
        // The photo is written straight into the album folder, in the P_ name pattern.
        File photo = new File(welberia.com.general.privaria.Config.WELBERIA_CAMERA_PATH, "P_2026_01_02_03_04_05_006.jpg");
        // mkdirs makes the album folder if no earlier step created it.
        photo.getParentFile().mkdirs();
        // ImageIO writes a real 16 by 9 RGB JPEG with the desktop JVM's imaging library, so the
        // album has a decodable picture to show.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 9, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        via.findViewById(R.id.tv_video).performClick();
        Intent i = Session.nextStarted(via);
        assertEquals(AlbumManageActivity.class.getName(), i.getComponent().getClassName());
        AlbumManageActivity album = Session.start(AlbumManageActivity.class, i).get();
        AdapterView<?> grid = album.findViewById(R.id.gridview);
        assertTrue("photo shown", StandIns.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        // The last grid item is clicked, and the intent's media_url must be the file written
        // above.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        i = Session.nextStarted(album);
        assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(photo.getPath(), i.getStringExtra("media_url"));
        return Session.start(PhotoActivity.class, i).get();
    }

    @Test
    public void albumShowsAPhotoThatOpensAndShares() throws Exception {
        PhotoActivity view = openPhoto();
        view.findViewById(R.id.id_share).performClick();
        // Sharing starts a chooser that wraps the ACTION_SEND intent, and that intent must carry
        // the photo as EXTRA_STREAM.
        Intent share = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void photoModeEntryMovesOnWithEachTap() throws Exception {
        // Config.instance() is shared between tests, so the mode is reset to 0 for a known
        // starting point.
        welberia.com.general.privaria.Config.instance().setProjectionMode(0);
        PhotoActivity view = openPhoto();
        view.findViewById(R.id.displaymode_panorama).performClick();
        view.findViewById(R.id.displaymode_panorama).performClick();
        // Each tap moves the mode on by one: 0, then 1, then 2.
        assertEquals("mode after two taps from 0", 2, welberia.com.general.privaria.Config.instance().getProjectionMode());
    }

    @Test
    public void doorbellRingOpensTheRingScreenAndPickUpAnswers() throws Exception {
        MainActivity home = signIn("doorbell");
        // The doorbell message arrives while the home screen is open, and the ring screen must be
        // started from there.
        CameraCloud.addMessage(DEV, "event_doorbell");
        Intent i = Session.nextStarted(home);
        assertEquals(DoorRingActivity.class.getName(), i.getComponent().getClassName());
        DoorRingActivity ring = Session.start(DoorRingActivity.class, i).get();
        ring.findViewById(R.id.pick_up).performClick();
        assertTrue("answered", StandIns.idleUntil(() -> CameraCloud.lastRequest("relay/answer") != null, 5000));
        // action 1 is what pick_up sends in the answer request.
        assertEquals(1, CameraCloud.lastRequest("relay/answer").optInt("action"));
        i = Session.nextStarted(ring);
        assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
        // The live view started after answering is flagged with the doorbell extra.
        assertTrue(i.getBooleanExtra("doorbell", false));
    }

    /** The camera part as a tapped doorbell notification opens it: the message's fields as extras. */
    static Intent doorbellTapped(Context c, CloudMsgInfo.MsgContent m) {
        // ACTION_MAIN with the message's fields as extras, the same shape a tapped doorbell
        // notification delivers.
        return new Intent(c, VIAMainActivity.class).setAction(Intent.ACTION_MAIN)
                .putExtra("type", "event_doorbell").putExtra("deviceid", m.getDeviceid()).putExtra("msgidx", m.getMsgidx())
                .putExtra("time", m.getTime()).putExtra("img", m.getImg()).putExtra("aeskey", m.getAeskey());
    }

    @Test
    public void doorbellNotificationTappedShowsInTheOpenEventLog() throws Exception {
        VIAMainActivity via = openCameraPart("doorbell", R.string.dev_type_idr);
        via.findViewById(R.id.tv_log).performClick();
        LogManageActivity log = Session.start(LogManageActivity.class, Session.nextStarted(via)).get();
        ListView list = log.findViewById(R.id.listView_veyes_msg);
        // The log starts empty, so any row later must come from the tapped notification.
        assertEquals(0, list.getAdapter().getCount());
        CloudMsgInfo.MsgContent bell = new CloudMsgInfo.MsgContent();
        bell.setDeviceid(DEV);
        bell.setMsgidx(1);
        // Seconds since the epoch, cast to int because MsgContent stores time as an int.
        bell.setTime((int) (System.currentTimeMillis() / 1000));
        viaController.pause().newIntent(doorbellTapped(via, bell)).resume();
        // Checked right after resume, with no waiting, so the row must already be in the open
        // log's adapter.
        assertEquals("doorbell row", 1, list.getAdapter().getCount());
    }

    @Test
    public void doorbellPictureThatFailedAtFirstIsFetchedAgain() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port; backlog 1 is enough for a socket that
        // is closed at once.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();   // closed again: the picture's server refuses at first
        }
        VIAMainActivity via = openCameraPart("doorbell", R.string.dev_type_idr);
        CloudMsgInfo.MsgContent bell = new CloudMsgInfo.MsgContent();
        bell.setDeviceid(DEV);
        bell.setTime((int) (System.currentTimeMillis() / 1000));
        // The picture URL points at the port now closed, so the first fetch is refused.
        bell.setImg("http://127.0.0.1:" + port + "/ring.jpg");
        bell.setAeskey("");
        viaController.pause().newIntent(doorbellTapped(via, bell)).resume();
        Intent i = Session.nextStarted(via);
        assertEquals(DoorRingActivity.class.getName(), i.getComponent().getClassName());
        DoorRingActivity ring = Session.start(DoorRingActivity.class, i).get();
        // Waits for an onFailure message under the VEyes_CloudMsgInfo log tag, which shows the
        // first fetch failed before any server runs.
        assertTrue("first fetch failed", StandIns.idleUntil(() -> ShadowLog.getLogsForTag("VEyes_CloudMsgInfo").stream()
                .anyMatch(l -> l.msg.startsWith("onFailure")), 5000));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 9, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The server binds the same port only after the failure, so a later fetch succeeds where
        // the first one could not.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", x -> {
            // The response length is sent as the JPEG's exact byte count before the body is
            // written.
            x.sendResponseHeaders(200, jpeg.size());
            x.getResponseBody().write(jpeg.toByteArray());
            x.close();
        });
        http.start();
        try {
            View snap = ring.findViewById(R.id.door_ring_snap);
            // An animation on the picture view shows that the image arrived and is being shown.
            assertTrue("picture shown", StandIns.idleUntil(() -> snap.getAnimation() != null, 5000));
        } finally {
            // Stopped with no delay in the finally block, so the port is freed even when the
            // assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void ringOfADoorbellUnboundSinceIsAnsweredWithoutCrash() throws Exception {
        VIAMainActivity via = openCameraPart("doorbell", R.string.dev_type_idr);
        CameraCloud.addMessage(DEV, "event_doorbell");
        // Keeps the ring message the app built for this device, to deliver again after unbinding.
        CloudMsgInfo.MsgContent bell = (CloudMsgInfo.MsgContent) Session.nextStarted(via).getSerializableExtra(DoorRingActivity.KEY_DOOR_DATA);
        // Clears the queued ring screen so that openSettings's Session.nextStarted gets the
        // settings intent instead.
        shadowOf(via.getApplication()).clearNextStartedActivities();
        SettingActivity settings = openSettings(via);
        row(settings, R.string.camset_unbind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings button vanishing from the camera screen shows the device is gone from its
        // list.
        assertTrue("unbound", StandIns.idleUntil(() -> shown(via.getWindow().getDecorView(), R.id.camera_setting_btn) == null, 5000));
        // the doorbell's notification, still in the tray, is tapped
        viaController.pause().newIntent(doorbellTapped(via, bell)).resume();
        Intent i = Session.nextStarted(via);
        assertEquals(DoorRingActivity.class.getName(), i.getComponent().getClassName());
        DoorRingActivity ring = Session.start(DoorRingActivity.class, i).get();
        // The device selector on the ring screen is tapped before answering.
        ring.findViewById(R.id.setting_cur_device).performClick();
        ring.findViewById(R.id.pick_up).performClick();
        // Answering a ring from a device no longer bound must end the ring screen.
        assertTrue(ring.isFinishing());
        // Drains every queued start; none may be the live view, since its device is no longer in
        // the list.
        for (Intent next; (next = shadowOf(ring).getNextStartedActivity()) != null; )
            assertNotEquals("live view of a device not in the list", PreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tamperAlarmOpensTheAlertAndSilencesTheLock() throws Exception {
        MainActivity home = signIn("lock");
        // A tamper message for the lock should start the tamper alert from the home screen.
        CameraCloud.addMessage(DEV, "event_tamper");
        Intent i = Session.nextStarted(home);
        assertEquals(TamperAlertActivity.class.getName(), i.getComponent().getClassName());
        TamperAlertActivity alert = Session.start(TamperAlertActivity.class, i).get();
        alert.findViewById(R.id.tamper_alert_cancel).performClick();
        assertTrue("cancelled", StandIns.idleUntil(() -> CameraCloud.lastRequest("relay/canceltamper") != null, 5000));
        // The cancel request must name this test's device as its peer.
        assertEquals(DEV, CameraCloud.lastRequest("relay/canceltamper").optString("peer"));
        assertTrue(alert.isFinishing());
    }

    /** Runs the main looper, letting its clock move on, until the condition holds. */
    static boolean advanceUntil(java.util.function.BooleanSupplier condition, long millis) {
        return StandIns.idleUntil(() -> {
            // Each poll moves the main looper's clock on by 100 ms and runs what became due before
            // checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, millis);
    }

    /** The shown alert whose window shows the text (its title), or null. */
    static AlertDialog dialogWith(String text) {
        // getShownDialogs includes dialogs since dismissed, so isShowing filters them out; the
        // first match found is returned.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && findText(d.getWindow().getDecorView(), text)) return (AlertDialog) d;
        return null;
    }

    static boolean findText(View v, String text) {
        // Any TextView counts, buttons included, since Button extends TextView.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
                if (findText(((ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }

    /** The system reports the activity as the top of its task. */
    static void onTop(Activity a) {
        // Reported as the only running task, with the activity as its top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    /** The settings screen of the camera, opened from its row's settings button. */
    SettingActivity openSettings(VIAMainActivity via) {
        View[] button = new View[1];
        // Polls up to 5000 ms until the settings button on the camera's row is shown.
        assertTrue(StandIns.idleUntil(() -> (button[0] = shown(via.getWindow().getDecorView(), R.id.camera_setting_btn)) != null, 5000));
        button[0].performClick();
        Intent i = Session.nextStarted(via);
        assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
        return Session.start(SettingActivity.class, i).get();
    }

    /** The settings row named by the string. */
    static View row(Activity a, int name) {
        // The row name label is matched by id and text, and its parent is taken as the whole row.
        View label = find(a.getWindow().getDecorView(), R.id.camera_setting_row_name, a.getString(name));
        // The failure message is the row's own text, naming which row was not found.
        assertNotNull(a.getString(name), label);
        return (View) label.getParent();
    }

    @Test
    public void firmwareUpgradeIsOfferedAndRunsOnTheCamera() throws Exception {
        // Firmware 150 is the version offered, and the device's fw must reach 150 after the
        // upgrade.
        AdminApi.firmware = 150;
        VIAMainActivity via = openCameraPart("batcam", R.string.camera);
        // The camera screen is reported as the top task, which the app can check before showing
        // the offer.
        onTop(via);
        // Status 1 is set only after the screen is open and on top.
        CameraCloud.setDeviceStatus(DEV, 1);
        String title = via.getString(R.string.msg_update_dlg_title);
        // Up to 8000 ms with the looper's clock moving, for the offer dialog to show.
        assertTrue("offer", advanceUntil(() -> dialogWith(title) != null, 8000));
        dialogWith(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("upgraded", StandIns.idleUntil(() -> CameraCloud.device(DEV).optInt("fw") == 150, 5000));
    }

    @Test
    public void settingsOfferTheFirmwareUpgradeByHand() throws Exception {
        AdminApi.firmware = 160;
        VIAMainActivity via = openCameraPart("batcam", R.string.camera);
        SettingActivity settings = openSettings(via);
        onTop(settings);
        row(settings, R.string.camset_firmware).performClick();
        // A hand-written loop, since the wait must skip started intents that name no component.
        Intent i = null;
        for (long end = System.currentTimeMillis() + 5000; i == null && System.currentTimeMillis() < end; ) {
            // A condition that is already true makes advanceUntil move the looper on by one 100 ms
            // step.
            advanceUntil(() -> true, 200);
            i = shadowOf(settings).getNextStartedActivity();
            // Intents without a component are dropped, so only an explicit screen start ends the
            // loop.
            if (i != null && i.getComponent() == null) i = null;
        }
        assertNotNull("upgrade screen", i);
        assertEquals(FWUpgradeActivity.class.getName(), i.getComponent().getClassName());
        FWUpgradeActivity fw = Session.start(FWUpgradeActivity.class, i).get();
        fw.findViewById(R.id.btn_fw_upgrade_start).performClick();
        assertTrue(StandIns.idleUntil(() -> CameraCloud.lastRequest("deviceupgrade") != null, 5000));
        // The upgrade request asks for version 160, the one AdminApi.firmware set.
        assertEquals(160, CameraCloud.lastRequest("deviceupgrade").optInt("ver"));
        assertTrue("upgraded", StandIns.idleUntil(() -> CameraCloud.device(DEV).optInt("fw") == 160, 5000));
    }

    @Test
    public void settingsSwitchReachesTheCamera() throws Exception {
        VIAMainActivity via = openCameraPart("batcam", R.string.camera);
        SettingActivity settings = openSettings(via);
        CompoundButton pir = row(settings, R.string.camset_pir).findViewById(R.id.camera_setting_row_switch);
        // The starting state is read first, so the test works whichever way the switch begins.
        boolean was = pir.isChecked();
        pir.performClick();
        assertTrue("sent", StandIns.idleUntil(() -> CameraCloud.lastRequest("relay/setalarm") != null, 5000));
        // The default given to optInt stands for the old value, so a missing pir key counts as not
        // yet changed; from off (0), only a stored 1 passes.
        assertTrue(StandIns.idleUntil(() -> CameraCloud.device(DEV).optJSONObject("settings").optInt("pir", was ? 1 : 0) == (was ? 0 : 1), 5000));
    }

    @Test
    public void newAppVersionIsOfferedAndDownloaded() throws Exception {
        // Version code 999 is set so the app is offered an update.
        AdminApi.appVersionCode = 999;
        VIAMainActivity via = openCameraPart("batcam", R.string.camera);
        String title = via.getString(R.string.tip_newversion_title);
        assertTrue("offer", advanceUntil(() -> dialogWith(title) != null, 8000));
        dialogWith(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(OnlineUpgradeManager.getUpgradeAPKPath(), "sxys.apk");
        // The download counts as done only when the file's length equals AdminApi.APK's length,
        // not when the file first appears.
        assertTrue("downloaded", advanceUntil(() -> apk.length() == AdminApi.APK.length, 5000));
        String install = via.getString(R.string.upgrade);
        assertTrue("install offered", advanceUntil(() -> dialogWith(install) != null, 5000));
    }

    /** The track the player's sound goes to. */
    static AudioTrack audioOf(View player) {
        try {
            // getDeclaredField finds only fields declared on the player's own runtime class, not
            // its superclasses.
            java.lang.reflect.Field f = player.getClass().getDeclaredField("mATManager");
            f.setAccessible(true);
            return ((com.media.tool.AudioPlayer2) f.get(player)).getTrack();
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails instead of the
            // method declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    static View find(View v, int id, String text) {
        // Unlike find by text alone, this does not ask whether the view is shown, and any view
        // with the id is cast to TextView.
        if (v.getId() == id && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = find(((ViewGroup) v).getChildAt(k), id, text);
                if (f != null) return f;
            }
        return null;
    }

    static View shown(View v, int id) {
        // The first shown view with the id in depth-first child order, or null.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = shown(((ViewGroup) v).getChildAt(k), id);
                if (f != null) return f;
            }
        return null;
    }

    /** The player view gets a surface, as the system gives one to every shown SurfaceView. */
    @Implements(GLSurfaceView.class)
    public static class ShadowPlayerView extends ShadowGLSurfaceView {
        /**
         * One holder per shadow, so each player view keeps the same surface across every getHolder
         * call.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The live preview of the camera, once its stream plays. */
    PreviewActivity live(String cat, int rowName) throws Exception {
        PreviewActivity p = openPreview(openCameraPart(cat, rowName));
        // First waits for the stream request, then for the status text to read the live stream
        // string.
        assertTrue(StandIns.idleUntil(() -> CameraCloud.lastRequest("livestart") != null, 5000));
        TextView status = p.findViewById(R.id.text_live_or_playback);
        assertTrue(StandIns.idleUntil(() -> p.getString(R.string.livestream).contentEquals(status.getText()), 5000));
        View progress = p.findViewById(R.id.preview_progressbar);
        // Prepared once the progress bar is no longer VISIBLE, whether GONE or INVISIBLE.
        assertTrue("prepared", StandIns.idleUntil(() -> progress.getVisibility() != View.VISIBLE, 5000));
        return p;
    }

    /** Files under dir whose names end with suffix. */
    static List<File> files(File dir, String suffix) {
        List<File> out = new ArrayList<>();
        // listFiles returns null for a folder that does not exist yet, which gives an empty list
        // rather than an error.
        File[] list = dir.listFiles();
        if (list != null)
            for (File f : list)
                if (f.isDirectory()) out.addAll(files(f, suffix));
                else if (f.getName().endsWith(suffix)) out.add(f);
        return out;
    }

    @Test
    public void livePreviewPlaysTheCamerasStream() throws Exception {
        PreviewActivity p = live("batcam", R.string.camera);
        // PLAYSTATE_PLAYING on the player's track shows that sound from the stream is playing, not
        // just the picture.
        assertTrue("sound", StandIns.idleUntil(() -> audioOf(p.findViewById(R.id.gl_video_view)).getPlayState() == AudioTrack.PLAYSTATE_PLAYING, 5000));
    }
}
