/*
 * Runs the lock-screen tests: lock() seeds an account with one device of the given type, signs in,
 * opens SmartLockActivity from the home device list and, for a door lock, waits for its first
 * request's dialog to close. Tests then fill the password dialogs through typeAndCommit and check
 * the record HomeServer holds under the static did, which lock() sets, so lock() must run before
 * any lookup. The door lock paths cover remote opening, temporary passwords, the log and renaming;
 * the cabinet path covers opening and its settings screen.
 */
package com.ed.happlyhome.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.CabinetLockSetActivity;
import com.ed.happlyhome.activity.LockLogActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.SmartLockActivity;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.home.HomeServer;

/** Lock jobs: the ZigBee door lock (type 3) and the cabinet lock (type 26). */
@RunWith(AppRunner.class)
public class LockJobsTest {
    static int n;
    static String account;
    /**
     * did of the seeded lock, set by lock() and read by every HomeServer.device check in the
     * tests.
     */
    static int did;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A clean stand-in state per test: the MQTT clients of earlier tests are dropped and refused. */
    @Before
    public void freshState() {
        StandIns.start();
    }

    /** Signs in with one lock of this type and opens it from the home screen's device list. */
    static SmartLockActivity lock(int type) throws Exception {
        account = "lock" + (++n) + "@example.com";
        HomeServer.seedAccount(account, "secret1");
        // The seeded record hands back the did later used to read the lock's state and fields.
        did = HomeServer.seedDevice(account, type, "Front Door").getIntValue("did");
        MainActivity home = Session.signIn(account, "secret1");
        RecyclerView devices = ((PullToRefreshSwipeRecyclerView) home.findViewById(R.id.prv_msg_device)).getRefreshableView();
        // The message carries the row count so a timeout shows how many rows did arrive.
        assertTrue("rows " + Ui.rows(devices), Ui.waitRows(devices, 1));
        // The tap goes to rl_context inside the row, not to the row view itself.
        Ui.row(devices, 0).findViewById(R.id.rl_context).performClick();
        SmartLockActivity lock = Ui.next(home, SmartLockActivity.class);
        // a door lock first asks for its alarm numbers (behind the request's wait dialog); the
        // screen's one handler takes that reply first
        if (type != 26) assertTrue(Ui.wait(() -> !Ui.dialog().isShowing()));
        return lock;
    }

    /**
     * Fills the latest dialog's app and lock password fields and presses commit; a null leaves
     * that field untouched, as for the door lock's remote open (lock password only) or the cabinet
     * lock (neither).
     */
    static void typeAndCommit(String appPwd, String lockPwd) {
        Dialog d = Ui.dialog();
        if (appPwd != null) ((EditText) d.findViewById(R.id.ed_app_pwd)).setText(appPwd);
        if (lockPwd != null) ((EditText) d.findViewById(R.id.ed_lock_pwd)).setText(lockPwd);
        d.findViewById(R.id.btn_commit).performClick();
    }

    static RecyclerView list(android.app.Activity a) {
        return ((PullToRefreshSwipeRecyclerView) a.findViewById(R.id.prv_msg)).getRefreshableView();
    }

    @Test
    public void doorLockOpensRemotelyAndSetsTemporaryPassword() throws Exception {
        SmartLockActivity lock = lock(3);
        lock.findViewById(R.id.iv_lock_oper).performClick();
        // Remote open with lock password 123456; success shows as the unlocked tip on screen and
        // state 1 on the record.
        typeAndCommit(null, "123456");
        String unlocked = lock.getString(R.string.unlocked);
        assertTrue(Ui.wait(() -> unlocked.contentEquals(((TextView) lock.findViewById(R.id.tv_lock_tips)).getText())));
        assertEquals(1, HomeServer.device(did).getIntValue("state"));

        lock.findViewById(R.id.tv_temp_pwd).performClick();
        // The temporary password takes the account password secret1 as app password; a dialog
        // showing tv_s_temp_pwd signals the reply, and both it and the record must hold 2468.
        typeAndCommit("secret1", "2468");
        assertTrue(Ui.wait(() -> Ui.dialog().findViewById(R.id.tv_s_temp_pwd) != null));
        assertEquals("2468", ((TextView) Ui.dialog().findViewById(R.id.tv_s_temp_pwd)).getText().toString());
        assertEquals("2468", HomeServer.device(did).getString("_tempPass"));
    }

    @Test
    public void doorLockLogNamesTheUserAndTheLockIsRenamed() throws Exception {
        SmartLockActivity lock = lock(3);
        lock.findViewById(R.id.iv_lock_oper).performClick();
        typeAndCommit(null, "123456");
        // Waits until the open reaches the server so the log has its one entry before it is
        // opened.
        assertTrue(Ui.wait(() -> HomeServer.device(did).getIntValue("state") == 1));
        lock.findViewById(R.id.tv_lock_log).performClick();
        LockLogActivity log = Ui.next(lock, LockLogActivity.class);
        assertTrue(Ui.waitRows(list(log), 1));
        Ui.row(list(log), 0).findViewById(R.id.tv_edit).performClick();   // name the user who opened it
        ((EditText) Ui.dialog().findViewById(R.id.et_note)).setText("Grandma");
        Ui.dialog().findViewById(R.id.btn_confirm).performClick();
        // The note is stored in the lock's _users array, so the check searches that array's JSON
        // text.
        assertTrue(Ui.wait(() -> HomeServer.device(did).getJSONArray("_users").toJSONString().contains("Grandma")));

        lock.findViewById(R.id.iv_lock_more).performClick();
        Ui.popup().getContentView().findViewById(R.id.tv_update_name).performClick();
        ((EditText) Ui.dialog().findViewById(R.id.et_note)).setText("Back Door");
        Ui.dialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Ui.wait(() -> "Back Door".equals(HomeServer.device(did).getString("devicename"))));
        TextView title = lock.findViewById(R.id.tv_title_bar);
        // This wait's result is not asserted; the assertEquals below reports the title actually
        // shown.
        Ui.wait(() -> "Back Door".contentEquals(title.getText()));      // the reply reaches the screen after the server changed
        assertEquals("Back Door", title.getText().toString());
    }

    @Test
    public void cabinetLockOpensWithTheAppPasswordAndHasSettings() throws Exception {
        SmartLockActivity lock = lock(26);
        // Commit is pressed with both password fields left as they are.
        lock.findViewById(R.id.tv_temp_pwd).performClick();     // "remote unlock" on a cabinet lock
        typeAndCommit(null, null);
        assertTrue(Ui.wait(() -> HomeServer.device(did).getIntValue("state") == 1));

        lock.findViewById(R.id.iv_lock_more).performClick();
        // On a cabinet lock the more button opens a settings screen rather than a pop-up.
        CabinetLockSetActivity set = Ui.next(lock, CabinetLockSetActivity.class);
        // The settings screen must show the name the lock was seeded with.
        assertEquals("Front Door", ((TextView) set.findViewById(R.id.tv_sdk_name)).getText().toString());
    }
}
