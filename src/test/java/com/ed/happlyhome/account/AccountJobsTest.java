/*
 * Drives the account screens from end to end against the loopback servers. Each test clicks views,
 * takes the intent the current screen started, and builds the next screen from that intent with
 * follow, so a flow moves through sign-in, register or reset, code check, password and home.
 * Verification codes come from HomeServer.lastCode. Accounts are seeded on HomeServer, or their
 * session is ended there, to reach the reset, stale-session and duplicate-login paths. Assertions
 * read view text, toasts, dialogs, the global user and the saved "user" preference.
 */
package com.ed.happlyhome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.CheckCodeActivity;
import com.ed.happlyhome.activity.ChooseCheckModeActivity;
import com.ed.happlyhome.activity.LoginActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.RegisterActivity;
import com.ed.happlyhome.activity.SetPasswordActivity;
import com.ed.happlyhome.activity.UserInfoActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.privaria.cloud.CloudConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import standin.camera.CameraCloud;
import standin.home.HomeServer;

/** Account jobs: auto sign-in, register, reset and change password, profile, sign out, forced sign-out. */
@RunWith(AppRunner.class)
public class AccountJobsTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * The cast throws ClassCastException if the id does not name a TextView; the text is copied
     * out as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events; TextWatchers still run because setText notifies
     * them.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The next screen this activity starts, created as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The screen is built from this exact intent, so any extras it carries reach the new
        // activity; a missing start or a wrong target fails the test here instead of later.
        Intent next = Session.nextStarted(from);
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Session.start(cls, next).get();
    }

    /** The next screen started from the application context (exitLogin), or null. */
    private static Intent nextFromApp() {
        // A one-element array, because the lambda below cannot assign a local variable.
        final Intent[] i = new Intent[1];
        StandIns.idleUntil(() -> {
            Intent n;
            // Drains the application's queue of started activities and skips intents without a
            // component. The assignment inside the comparison stores n, and since n is non-null it
            // always yields true, which ends the wait.
            while ((n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (n.getComponent() != null) return (i[0] = n) != null;
            return false;
        }, 5000);
        // Null when no intent with a component arrived within 5000 ms.
        return i[0];
    }

    /**
     * entry is the view clicked on the login screen, R.id.tv_register or R.id.tv_forgot_pwd in
     * these tests, so one helper serves both registration and forgotten password.
     */
    private static RegisterActivity registerScreen(int entry, String account) throws Exception {
        Activity login = Session.launch();
        login.findViewById(entry).performClick();
        RegisterActivity reg = follow(login, RegisterActivity.class);
        // A later test expects "+1 13800138000" in the code page's tips, so the area code must be
        // shown before the account is typed and the code requested.
        assertTrue(StandIns.idleUntil(() -> text(reg, R.id.tv_countries_code).contains("+1 "), 5000));
        type(reg, R.id.ed_check_type, account);
        ((CheckBox) reg.findViewById(R.id.cb_check)).setChecked(true);
        reg.findViewById(R.id.btn_identify_code).performClick();
        return reg;
    }

    /** Enters the code sent to the account, then sets "newpass1" on the page that follows. */
    private static SetPasswordActivity newPassword(CheckCodeActivity check, String account) throws Exception {
        // The code is the last one HomeServer recorded for this account, so a code request must
        // already have been made for it.
        type(check, R.id.ve_pwd, HomeServer.lastCode(account));
        // No button is pressed after the code is typed: entering the code alone is expected to
        // start SetPasswordActivity.
        SetPasswordActivity set = follow(check, SetPasswordActivity.class);
        type(set, R.id.ed_new_pwd, "newpass1");
        type(set, R.id.ed_commit_pwd, "newpass1");
        set.findViewById(R.id.btn_commit).performClick();
        return set;
    }

    private static UserInfoActivity profile(MainActivity home) {
        // The avatar on the home screen opens the profile screen.
        home.findViewById(R.id.civ_img).performClick();
        return follow(home, UserInfoActivity.class);
    }

    @Test
    public void savedUserSignsInAgainOnStart() throws Exception {
        Session.signIn("carol@example.com", "pass1234");
        // No credentials are typed here: the sign-in above saved the user, and the launcher is
        // expected to move on to home by itself.
        follow(Session.launch(), MainActivity.class);
        assertEquals("carol@example.com", GlobalApplication.getInstance().user.getAccount());
    }

    @Test
    public void registerByEmailSignsInAndNextStartSignsInAgain() throws Exception {
        RegisterActivity reg = registerScreen(R.id.tv_register, "dave@example.com");
        CheckCodeActivity check = follow(reg, CheckCodeActivity.class);
        // an e-mail account is named as sent to the address, without a phone area code
        assertFalse(text(check, R.id.tv_tips_t), text(check, R.id.tv_tips_t).contains("+1"));
        SetPasswordActivity set = newPassword(check, "dave@example.com");
        follow(set, MainActivity.class);

        // Clearing the in-memory user leaves only the saved preferences for the relaunch to sign
        // in with.
        GlobalApplication.getInstance().user = null;
        follow(Session.launch(), MainActivity.class);
        assertEquals("dave@example.com", GlobalApplication.getInstance().user.getAccount());
    }

    @Test
    public void passwordRetrievalPageResetsThePassword() throws Exception {
        HomeServer.seedAccount("erin@example.com", "oldpass1");
        // The retrieval page is created from the application context instead of being reached
        // through the login screen.
        ChooseCheckModeActivity choose = Session.start(ChooseCheckModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseCheckModeActivity.class)).get();
        type(choose, R.id.ed_phone_email, "erin@example.com");
        choose.findViewById(R.id.btn_next).performClick();
        CheckCodeActivity check = follow(choose, CheckCodeActivity.class);
        SetPasswordActivity set = newPassword(check, "erin@example.com");
        // After a successful reset the password page finishes with a toast, instead of opening
        // home as registration does.
        assertTrue(StandIns.idleUntil(set::isFinishing, 5000));
        assertEquals(set.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetForgottenPasswordOfAPhoneAccount() throws Exception {
        // Seeded first, so the forgotten-password request finds an existing account.
        HomeServer.seedAccount("13800138000", "oldpass1");
        RegisterActivity reg = registerScreen(R.id.tv_forgot_pwd, "13800138000");
        CheckCodeActivity check = follow(reg, CheckCodeActivity.class);
        assertTrue(text(check, R.id.tv_tips_t), text(check, R.id.tv_tips_t).contains("+1 13800138000"));
        SetPasswordActivity set = newPassword(check, "13800138000");
        assertTrue(StandIns.idleUntil(set::isFinishing, 5000));
        assertEquals(set.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());

        Activity login = Session.launch();
        // Signing in with "newpass1" on a fresh launch shows that the server now holds the new
        // password.
        Session.typeAndLogin(login, "13800138000", "newpass1");
        follow(login, MainActivity.class);
    }

    @Test
    public void changePasswordSignsOutAndTheNewOneSignsIn() throws Exception {
        UserInfoActivity info = profile(Session.signIn("erin@example.com", "oldpass1"));
        info.findViewById(R.id.rl_update_pwd).performClick();
        SetPasswordActivity set = follow(info, SetPasswordActivity.class);
        type(set, R.id.ed_old_pwd, "oldpass1");
        type(set, R.id.ed_new_pwd, "newpass1");
        type(set, R.id.ed_commit_pwd, "newpass1");
        set.findViewById(R.id.btn_commit).performClick();
        // Changing the password ends on LoginActivity with the global user cleared, so the old
        // session is not kept.
        follow(set, LoginActivity.class);
        assertNull(GlobalApplication.getInstance().user);

        Activity login = Session.launch();
        Session.typeAndLogin(login, "erin@example.com", "newpass1");
        follow(login, MainActivity.class);
    }

    @Test
    public void editNicknameSexBirthdayAndAvatar() throws Exception {
        MainActivity home = Session.signIn("frank@example.com", "pass1234");
        UserInfoActivity info = profile(home);

        info.findViewById(R.id.rl_nickname).performClick();
        // The latest dialog is the nickname editor that the click just opened.
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("Franky");
        nick.findViewById(R.id.btn_confirm).performClick();
        // The home screen's nickname is polled first; once it changes, the profile's own field is
        // expected to match at once.
        assertTrue(StandIns.idleUntil(() -> text(home, R.id.tv_nickname).equals("Franky"), 5000));
        assertEquals("Franky", text(info, R.id.tv_nickname));

        info.findViewById(R.id.rb_women).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Choosing rb_women and confirming with tv_ok is expected to set sex to 2 on the global
        // user.
        assertTrue(StandIns.idleUntil(() -> GlobalApplication.getInstance().user.getSex() == 2, 5000));

        // Formatted like the stored birthday, so the picker's preset date can be compared as text.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        info.findViewById(R.id.rl_birthday).performClick();
        // The positive button accepts the picker's preset date, which the test expects to be
        // today.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.idleUntil(() -> today.equals(GlobalApplication.getInstance().user.getBirthday()), 5000));

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // Writes a 40 by 40 RGB PNG (black, since the pixels are never set) into the cache
        // directory, to serve as the picked picture.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        info.findViewById(R.id.civ_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_local_pictures).performClick();
        // Choosing local pictures starts an ACTION_GET_CONTENT for a result; receiveResult then
        // answers with the file's URI, as a picker would.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // img leaving "default.png" marks the end of the upload; this wait gets 10 s instead of 5.
        assertTrue(StandIns.idleUntil(() -> !"default.png".equals(GlobalApplication.getInstance().user.getImg()), 10000));

        // After all four edits, a relaunch with no in-memory user checks that each value comes
        // back from saved state.
        GlobalApplication.getInstance().user = null;
        follow(Session.launch(), MainActivity.class);
        assertEquals("Franky", GlobalApplication.getInstance().user.getNickname());
        assertEquals(2, GlobalApplication.getInstance().user.getSex());
        assertEquals(today, GlobalApplication.getInstance().user.getBirthday());
        assertFalse("default.png".equals(GlobalApplication.getInstance().user.getImg()));
    }

    @Test
    public void signOutClearsTheUserAndOpensSignIn() throws Exception {
        UserInfoActivity info = profile(Session.signIn("gina@example.com", "pass1234"));
        info.findViewById(R.id.btn_exit_login).performClick();
        // Confirms the sign-out prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out starts LoginActivity from the application context, so nextFromApp is used
        // instead of follow.
        Intent next = nextFromApp();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(GlobalApplication.getInstance().user);
        // A null saved "user" shows the stored copy was removed as well as the in-memory one.
        assertNull(SharedPreferencesUtils.readObject(info, "user"));
    }

    @Test
    public void staleSessionForcesSignIn() throws Exception {
        UserInfoActivity info = profile(Session.signIn("hank@example.com", "pass1234"));
        // After the server drops this session, the next request, here saving a nickname, is
        // expected to send the app to sign-in.
        HomeServer.signInElsewhere("hank@example.com");
        info.findViewById(R.id.rl_nickname).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("Hank");
        nick.findViewById(R.id.btn_confirm).performClick();
        Intent next = nextFromApp();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(GlobalApplication.getInstance().user);
    }

    @Test
    public void duplicateCameraCloudLoginForcesSignIn() throws Exception {
        // Called before signing in, so CloudUtil is recreated with the cloud preferences before
        // the user's session starts.
        StandIns.connectCameraCloud();
        MainActivity home = Session.signIn("ivy@example.com", "pass1234");
        String uuid = CloudConfig.curUser().unionid;
        // Waits until the cloud has received a login carrying this user's uuid, so loginElsewhere
        // targets the live session.
        assertTrue(StandIns.idleUntil(() -> CameraCloud.lastRequest("login") != null
                && uuid.equals(CameraCloud.lastRequest("login").optJSONObject("user").optString("uuid")), 10000));
        CameraCloud.loginElsewhere(uuid);
        // the home screen shows the duplicate-login dialog
        String duplicate = home.getString(R.string.msg_duplicate_login);
        AlertDialog[] shown = new AlertDialog[1];
        assertTrue(StandIns.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == home
                        && duplicate.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                    return (shown[0] = (AlertDialog) d) != null;
            return false;
        }, 10000));
        // Accepting the duplicate-login dialog is expected to clear the user and open sign-in.
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextFromApp();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(GlobalApplication.getInstance().user);
    }
}
