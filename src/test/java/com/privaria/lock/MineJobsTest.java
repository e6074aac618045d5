/*
 * Drives the "Mine" tab under Robolectric through three flows: choosing a push channel, clearing
 * stored cloud messages, and the FAQ, website, server and logout entries. Each test gets fresh
 * account and lock numbers from a static counter, opens the lock list through
 * DoorLockJobsTest.openLocks and switches to the fourth tab. It then clicks views and polls with
 * until() for asynchronous results, which it checks against requests CameraCloud recorded. The
 * static FCM token is cleared after every test.
 */
package com.privaria.lock;

import static com.privaria.lock.DoorLockJobsTest.next;
import static com.privaria.lock.DoorLockJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.privaria.FaqActivity;
import com.privaria.PushHelpActivity;
import com.privaria.PushManageActivity;
import com.privaria.camera.MsgManageActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.fragment.TabMineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import standin.camera.CameraCloud;
import welberia.com.mysafelock.lock.MyFirebaseMessagingService;
import welberia.com.general.mysafelock.lock.VIAMainActivity;

/** The push channel, stored messages and the "Mine" page of the camera part. */
@RunWith(AppRunner.class)
public class MineJobsTest {
    /**
     * Static because JUnit builds a new instance per test; it rises before each test, so every
     * test in a run uses distinct numbers.
     */
    private static int seq;
    private static String account, lock;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** The camera part, on its "Mine" page (the page VIAMainActivity holds as its fourth tab). */
    @Before
    public void freshAccount() throws Exception {
        seq++;
        // For the first test, seq 1 gives account "1380088001" and lock "LOCK000000008811".
        account = "138008800" + seq;
        lock = "LOCK0000000088" + (10 + seq);
    }

    @After
    public void noToken() {
        // Clears the static token so a later test does not start with one set here.
        VIAMainActivity.fcmToken = null;
    }

    static VIAMainActivity openMine() throws Exception {
        VIAMainActivity main = DoorLockJobsTest.openLocks(account, lock);
        // Index 3 is the fourth tab, the Mine page.
        main.onClickTabPage(3);
        // The condition is never true, so this idles for the whole limit of 200 and lets the
        // page's loads finish.
        StandIns.idleUntil(() -> false, 200);
        return main;
    }

    static View mine(VIAMainActivity main) {
        Fragment f = main.getFragmentManager().findFragmentByTag(TabMineFragment.class.getSimpleName());
        // Fails the test if the Mine fragment is hidden; a missing fragment throws a
        // NullPointerException here instead.
        assertTrue(f.isVisible());
        return f.getView();
    }

    @Test
    public void choosePushChannelUploadsItsToken() throws Exception {
        VIAMainActivity main = openMine();
        // The token is given before the push page opens, so the upload on leaving it can carry the
        // token.
        new MyFirebaseMessagingService().onNewToken("fcm-token-88");
        mine(main).findViewById(R.id.layout_mine_push_manage).performClick();
        PushManageActivity push = next(main, PushManageActivity.class);
        push.findViewById(R.id.push_layout_google).performClick();
        // The check mark shows that the Google channel is selected.
        assertEquals(View.VISIBLE, push.findViewById(R.id.push_iv_google).getVisibility());

        push.findViewById(R.id.push_layout_permission_help).performClick();
        next(push, PushHelpActivity.class);

        // The upload is only looked for after going back, so the test waits for it there.
        push.findViewById(R.id.push_manage_back).performClick();
        assertTrue("uploaded", until(() -> CameraCloud.lastRequest("userupdate") != null));
        // This channel's token goes up prefixed "A:", and pushtype 0 is stored; -1 would mean
        // nothing was stored.
        assertEquals("A:fcm-token-88", CameraCloud.lastRequest("userupdate").optString("pushtoken"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(push).getInt("pushtype", -1));
    }

    @Test
    public void clearAllStoredMessages() throws Exception {
        // The device ID is built from this test's account, so the two messages count toward this
        // user's total of 2.
        CameraCloud.addDevice("ID:EM_" + account, lock, "lock", "Front door");
        CameraCloud.addMessage(lock, "event_pir");
        CameraCloud.addMessage(lock, "event_doorbell");
        VIAMainActivity main = openMine();
        mine(main).findViewById(R.id.layout_mine_msg_manage).performClick();
        MsgManageActivity manage = next(main, MsgManageActivity.class);
        TextView total = manage.findViewById(R.id.layout_total_msg_detail);
        // The total arrives asynchronously, so the test polls until it reads "2".
        assertTrue("stored " + total.getText(), until(() -> "2".contentEquals(total.getText())));

        manage.findViewById(R.id.layout_clear_all).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue("cloud asked", until(() -> CameraCloud.lastRequest("msgdelete") != null));
        assertTrue(CameraCloud.lastRequest("msgdelete").optBoolean("all"));
        assertTrue("cleared", until(() -> {
            // Each poll runs the main looper for 100 ms so that a posted UI update can land before
            // the text and visibility are read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return "0".contentEquals(total.getText()) && total.getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void minePageFaqVisitServerAndLogout() throws Exception {
        VIAMainActivity main = openMine();
        View page = mine(main);
        assertEquals(account, ((TextView) page.findViewById(R.id.txtview_user_name)).getText().toString());

        page.findViewById(R.id.layout_mine_faq).performClick();
        FaqActivity faq = next(main, FaqActivity.class);
        String url = shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl();
        // Only the prefix is compared, so extra text after the address still passes.
        assertTrue(url, url.startsWith("http://www.vendor.example/faq.html"));

        page.findViewById(R.id.layout_mine_visit).performClick();
        Intent visit = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(visit.getAction())) visit = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.vendor.example", visit.getDataString());

        // server override (debug builds): a new address is stored and the app restarts
        page.findViewById(R.id.layout_server).performClick();
        android.app.AlertDialog server = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) server.findViewById(R.id.server_url)).setText("127.0.0.1:" + CameraCloud.getPort());
        server.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("127.0.0.1:" + CameraCloud.getPort(),
                PreferenceManager.getDefaultSharedPreferences(main).getString("stcp_url", ""));
        Intent restart = Session.nextStarted(main);
        // The restart must clear the task, and the process must be marked as killed.
        assertTrue(String.valueOf(restart), (restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        page.findViewById(R.id.btn_mine_logout).performClick();
        // The login view becoming visible marks the logout; the stored user's unionid is then
        // empty.
        assertTrue("logged out", until(() -> page.findViewById(R.id.view_login_and_register).getVisibility() == View.VISIBLE));
        assertEquals("", CloudConfig.curUser().unionid);
        assertTrue(CameraCloud.lastRequest("logout") != null);
    }
}
