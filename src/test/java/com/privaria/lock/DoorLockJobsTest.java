/*
 * Robolectric tests of the door lock: opening and locking it from the live view, and adding
 * fingerprints, door cards and passwords from the lock manager screens. Each test gets a fresh
 * account and lock id from quickLock, and openLocks and openLockManager walk from sign-in through
 * the home row, the device list and its settings to the screen the test starts from. Navigation
 * goes through next and controller, which assert the class of the intent the previous screen
 * started before launching it. The waits until, waitDialog and toast are each bounded at ten
 * seconds, and results are checked against the request log and device records that CameraCloud
 * keeps.
 */
package com.privaria.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.MainActivity;
import com.privaria.camera.CameraJobsTest;
import com.privaria.camera.PreviewActivity;
import com.privaria.camera.SettingActivity;
import com.privaria.widget.PasswordView;
import com.privaria.widget.dialogs.InputDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.camera.CameraCloud;
import welberia.com.general.mysafelock.lock.VIAMainActivity;

/** Open / lock the door from the live view, and manage the lock's credentials. */
@RunWith(AppRunner.class)
public class DoorLockJobsTest {
    /**
     * Counter shared by every test in the class, since JUnit makes a new instance per test but
     * keeps statics; it is what makes each account and lock id unique.
     */
    private static int seq;
    /** A new account and lock for every test: a test's left-over cloud link would be logged out by the next one. */
    private static String account, lock;

    /**
     * Starts the StandIns services once before the first test of the class.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Runs before each test: shortens the enrollment delay and derives new ids from the next
     * counter value.
     */
    @Before
    public void quickLock() throws Exception {
        // A 300 ms delay keeps the fingerprint and card enrollment waits short; usualLock puts
        // back 1000 after each test so later classes see the usual value.
        CameraCloud.enrollDelayMs = 300;
        seq++;
        // With seq at 1 this gives account 1380077001 and lock LOCK000000007711; seq at 2 gives
        // 1380077002 and LOCK000000007712.
        account = "138007700" + seq;
        lock = "LOCK0000000077" + (10 + seq);
    }

    /**
     * Runs after each test, pass or fail, so the shortened delay never leaks out.
     */
    @After
    public void usualLock() {
        CameraCloud.enrollDelayMs = 1000;
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp", shadows = CameraJobsTest.ShadowPlayerView.class)
    public void openLockWithThePinAndLockTheDoorFromPreview() throws Exception {
        VIAMainActivity main = openLocks();
        // The device list holds exactly one row after openLocks, so the first snapshot image under
        // it belongs to this test's lock.
        main.findViewById(R.id.lv_camera_device_list).findViewById(R.id.imageview_veyes_snapshot).performClick();
        PreviewActivity preview = next(main, PreviewActivity.class);
        preview.findViewById(R.id.preview_lock_open).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // The PIN dialog's input is a PasswordView, so the digits are fed as key presses through
        // type rather than set as text.
        type(((InputDialog) pin).mPdInput, "123456");
        pin.findViewById(R.id.tv_input_ok).performClick();
        assertTrue("unlock result", waitDialog(preview.getString(R.string.open_lock_ret0)));
        // The PIN must reach the cloud unchanged in the open-lock relay request's "pwd" field.
        assertEquals("123456", CameraCloud.lastRequest("relay/su-openlock").optString("pwd"));

        // with the live picture up, the lock button locks the door
        View progress = preview.findViewById(R.id.preview_progressbar);
        // Locking needs the live picture: the test waits until a livestart request was made and
        // the progress bar has gone away.
        assertTrue("live", until(() -> CameraCloud.lastRequest("livestart") != null && progress.getVisibility() != View.VISIBLE));
        preview.findViewById(R.id.preview_lock_door).performClick();
        assertTrue("locked", waitDialog(preview.getString(R.string.lock_door_ok)));
    }

    @Test
    public void addFingerprintAndSeeItListed() throws Exception {
        FingerprintActivity hub = openLockManager();
        hub.findViewById(R.id.fingerprint_exist).performClick();
        // The controller is kept rather than only the activity so the screen can later be paused
        // and resumed, as when the user comes back to it.
        ActivityController<FingerprintExistActivity> exist = controller(hub, FingerprintExistActivity.class);
        exist.get().findViewById(R.id.make_code_right_ctrl).performClick();
        UpdateFingerActivity name = next(exist.get(), UpdateFingerActivity.class);
        ((EditText) name.findViewById(R.id.new_name)).setText("Dad");
        name.findViewById(R.id.ok).performClick();
        AddFingerActivity add = next(name, AddFingerActivity.class);
        assertTrue("enrolled", until(() -> add.getString(R.string.put_finger_ok)
                .contentEquals(((TextView) add.findViewById(R.id.put_finger_tips)).getText())));
        // The enrolled finger is read straight from the lock's record in the cloud as the first
        // entry of its fingers array.
        assertEquals("1-Dad", CameraCloud.device(lock).getJSONArray("fingers").getString(0));

        add.findViewById(R.id.finger_status).performClick();
        // Pausing and resuming the existing-finger screen stands for the user returning to it,
        // after which its list must show the new finger.
        exist.pause().resume();
        ListView rows = exist.get().findViewById(R.id.finger_list);
        assertTrue("listed", until(() -> rows.getCount() == 1 && "Dad".equals(rows.getAdapter().getItem(0))));

        // a second finger under a name already on the lock is refused before anything is sent
        exist.get().findViewById(R.id.make_code_right_ctrl).performClick();
        UpdateFingerActivity again = next(exist.get(), UpdateFingerActivity.class);
        ((EditText) again.findViewById(R.id.new_name)).setText("Dad");
        // The last fingeradd request is captured before the tap; comparing by reference afterwards
        // proves no new request was recorded.
        JSONObject sent = CameraCloud.lastRequest("relay/su-fingeradd");
        again.findViewById(R.id.ok).performClick();
        // The duplicate name is refused with the app's toast, read through the toast helper, which
        // waits for the app's own delay.
        assertTrue("refused", toast(again.getString(R.string.name_is_repeat)));
        assertTrue(sent == CameraCloud.lastRequest("relay/su-fingeradd"));
    }

    @Test
    public void addDoorCardAndSeeItListed() throws Exception {
        FingerprintActivity hub = openLockManager();
        hub.findViewById(R.id.add_door_card).performClick();
        UpdateCardActivity name = next(hub, UpdateCardActivity.class);
        ((EditText) name.findViewById(R.id.new_name)).setText("Kid");
        name.findViewById(R.id.ok).performClick();
        AddCardActivity add = next(name, AddCardActivity.class);
        assertTrue("enrolled", until(() -> add.getString(R.string.put_card_ok)
                .contentEquals(((TextView) add.findViewById(R.id.put_card_tips)).getText())));
        // The card name is checked in the lock's cards array in the cloud.
        assertEquals("Kid", CameraCloud.device(lock).getJSONArray("cards").getString(0));

        // The card list is opened from the hub, which stays alive underneath the add screens.
        hub.findViewById(R.id.door_card_exist).performClick();
        DoorCardExistActivity exist = next(hub, DoorCardExistActivity.class);
        ListView rows = exist.findViewById(R.id.card_list);
        assertTrue("listed", until(() -> rows.getCount() == 1));
    }

    @Test
    public void changeAdminPassword() throws Exception {
        FingerprintActivity hub = openLockManager();
        hub.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity change = next(hub, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.old_psd)).setText("123456");
        ((EditText) change.findViewById(R.id.new_psd)).setText("654321");
        ((EditText) change.findViewById(R.id.confirm_new_psd)).setText("654321");
        change.findViewById(R.id.ok).performClick();
        // The success dialog comes first; only then is the new admin password read from the lock's
        // cloud record.
        assertTrue("changed", waitDialog(change.getString(R.string.change_pd_success)));
        assertEquals("654321", CameraCloud.device(lock).getString("adminpwd"));
    }

    @Test
    public void firstAdminPasswordNeedsNoOldOne() throws Exception {
        FingerprintActivity hub = openLockManager();
        hub.findViewById(R.id.change_password).performClick();
        // the first-time mode that ChangePasswordActivity reads; nothing in the app sets it yet
        Intent first = Session.nextStarted(hub).putExtra("first", true);
        ChangePasswordActivity change = Session.start(ChangePasswordActivity.class, first).get();
        ((EditText) change.findViewById(R.id.new_psd)).setText("112233");
        ((EditText) change.findViewById(R.id.confirm_new_psd)).setText("112233");
        // A reference to the last lock-password request is kept so the wait below can tell when a
        // new one arrives, even if none was sent before.
        JSONObject before = CameraCloud.lastRequest("relay/su-lockpwd");
        change.findViewById(R.id.ok).performClick();
        assertTrue("sent", until(() -> CameraCloud.lastRequest("relay/su-lockpwd") != before));
        assertEquals("112233", CameraCloud.lastRequest("relay/su-lockpwd").optString("newpwd"));
        // In first-time mode no old password field is typed, and the request must not carry
        // "oldpwd" at all.
        assertTrue(!CameraCloud.lastRequest("relay/su-lockpwd").has("oldpwd"));
    }

    @Test
    public void addScheduledPasswordValidUntilADayFromTheCalendar() throws Exception {
        FingerprintActivity hub = openLockManager();
        hub.findViewById(R.id.temporary_psd).performClick();
        NormalpwdExistActivity exist = next(hub, NormalpwdExistActivity.class);
        exist.findViewById(R.id.add_tmp_pwd).performClick();
        LockSetNormalPwActivity set = next(exist, LockSetNormalPwActivity.class);
        ((EditText) set.findViewById(R.id.lock_set_et_name)).setText("Guest");
        // The password box is a PasswordView, so its digits go through the key-press helper.
        type(set.findViewById(R.id.lock_set_pd), "246810");

        // end date: the 28th of next month, picked on the calendar
        set.findViewById(R.id.lock_set_tv_end_time).performClick();
        // The end-date picker is a popup window, found through the application shadow's latest
        // popup.
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        calendar.findViewById(R.id.calendarRight).performClick();
        // Several cells can read "28"; the last match is tapped, and the assertion below checks
        // that the picked date is the 28th of next month.
        List<View> days = views(calendar.findViewById(R.id.calendar), "28");
        days.get(days.size() - 1).performClick();
        // Next month's 28th is computed the same way: adding a month to the 31st gives the last
        // day of next month, and setting day 28 then lands on the 28th, which every month has.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        end.set(Calendar.DAY_OF_MONTH, 28);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()),
                ((TextView) set.findViewById(R.id.lock_set_tv_end_time)).getText().toString());

        set.findViewById(R.id.ok).performClick();
        // After the save dialog, the first entry of the lock's normalpwds array is compared
        // against the expected record.
        assertTrue("saved", waitDialog(set.getString(R.string.lock_set_normal_pw_notice_4)));
        JSONArray pwds = CameraCloud.device(lock).getJSONArray("normalpwds");
        // The stored record starts with today and the picked end date, both as yyyyMMdd, and ends
        // with the password and name typed above.
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        assertEquals(today + "_" + new SimpleDateFormat("yyyyMMdd").format(end.getTime())
                + "_0000_2359_127_-2_246810_Guest", pwds.getString(0));
    }

    @Test
    public void setOneTimePassword() throws Exception {
        FingerprintActivity hub = openLockManager();
        hub.findViewById(R.id.one_time_psd).performClick();
        LockSetOneTimePwActivity one = next(hub, LockSetOneTimePwActivity.class);
        one.findViewById(R.id.lock_one_pd).performClick();
        // The digits are read back from the view after the tap, so the test checks whatever value
        // the screen shows rather than a typed one.
        String digits = ((PasswordView) one.findViewById(R.id.lock_one_pd)).getPassword();
        one.findViewById(R.id.ok).performClick();
        assertTrue("saved", waitDialog(one.getString(R.string.lock_set_normal_pw_notice_4)));
        String stored = CameraCloud.device(lock).getString("oneshotpwd");
        assertEquals(6, digits.length());
        // The stored one-time password must end with the same six digits the screen showed,
        // followed by the fixed suffix.
        assertTrue(stored, stored.endsWith("_127_1_" + digits + "_OneShotPassword"));
    }

    // ------------------------------------------------------------------ the way there

    static VIAMainActivity openLocks() throws Exception {
        // Uses the account and lock that quickLock set for the current test.
        return openLocks(account, lock);
    }

    /** Signs in, opens the lock row of the home screen and returns the camera part's main screen. */
    static VIAMainActivity openLocks(String account, String lock) throws Exception {
        // The lock is added to the account before signing in so the home screen's lock row comes
        // from that record.
        CameraCloud.addDevice("ID:EM_" + account, lock, "lock", "Front door");
        StandIns.connectCameraCloud();
        MainActivity home = Session.signIn(account, "pw123456");
        String lockRow = home.getString(R.string.camera_title);
        // Waits for the home row whose text is the camera_title string, then climbs from its text
        // view to the ancestor that holds rl_context and taps it.
        assertTrue("lock row", until(() -> !views(home.getWindow().getDecorView(), lockRow).isEmpty()));
        View row = views(home.getWindow().getDecorView(), lockRow).get(0);
        while (byId(row, R.id.rl_context).isEmpty()) row = (View) row.getParent();
        byId(row, R.id.rl_context).get(0).performClick();
        VIAMainActivity main = next(home, VIAMainActivity.class);
        ListView list = main.findViewById(R.id.lv_camera_device_list);
        // The list must show exactly one device, the lock added above, before the screen is
        // returned.
        assertTrue("device list", until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // A ListView creates its row views only during layout; measuring and laying it out at 1080
        // by 4000 pixels makes the rows exist, so findViewById on the list can reach controls
        // inside them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return main;
    }

    /** ... then the lock's settings and their "manage the lock" row. */
    static FingerprintActivity openLockManager() throws Exception {
        VIAMainActivity main = openLocks();
        // The settings button found is the one in the single row laid out by openLocks.
        main.findViewById(R.id.lv_camera_device_list).findViewById(R.id.camera_setting_btn).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        // The lock-manage row's text view is found by its string, then the code climbs to the
        // first ancestor with a click listener to tap it.
        View row = views(settings.getWindow().getDecorView(), settings.getString(R.string.camset_lock_manage)).get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        FingerprintActivity hub = next(settings, FingerprintActivity.class);
        // The supplier is always false, so this simply idles for 300 ms to let the hub finish
        // loading; the result is ignored.
        StandIns.idleUntil(() -> false, 300);
        return hub;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Returns only the activity, for screens the test never needs to pause or resume.
        return controller(from, cls).get();
    }

    static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> cls) {
        Intent i = Session.nextStarted(from);
        // A null intent turns into a failed comparison of the expected class name with null,
        // instead of a NullPointerException.
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        return Session.start(cls, i);
    }

    static boolean until(BooleanSupplier c) {
        // Every wait in this class uses the same ten-second limit.
        return StandIns.idleUntil(c, 10000);
    }

    /** Waits for a dialog that shows this text. */
    static boolean waitDialog(String text) {
        // Only a dialog that is showing counts, so a dismissed one with the same text does not end
        // the wait early.
        return until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !views(d.getWindow().getDecorView(), text).isEmpty();
        });
    }

    /** Waits for the app's toast (shown after its own spacing delay) to show this text. */
    static boolean toast(String text) {
        // Each poll advances the main looper by 100 ms so a delayed toast can appear, then reads
        // its text from the app's own toast view.
        return until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Toast t = ShadowToast.getLatestToast();
            return t != null && t.getView() != null
                    && text.contentEquals(((TextView) t.getView().findViewById(R.id.toast_text)).getText());
        });
    }

    /** Types digits on the six-box password view as the soft keyboard does. */
    static void type(PasswordView pd, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit key codes are consecutive from KEYCODE_0, so '7' maps to KEYCODE_0 plus 7,
            // which is KEYCODE_7; any non-digit character would yield an unrelated code.
            int code = KeyEvent.KEYCODE_0 + c - '0';
            pd.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    /**
     * Collects every view under root with this id, in depth-first order, including root itself.
     */
    static List<View> byId(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(byId(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** The text views under root that show exactly this text. */
    static List<View> views(View root, String text) {
        List<View> out = new ArrayList<>();
        // contentEquals compares the text in place, so styled text matches as long as its
        // characters match; unlike find in CameraCloudJobsTest, this also keeps views that are not
        // shown.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), text));
        return out;
    }
}
