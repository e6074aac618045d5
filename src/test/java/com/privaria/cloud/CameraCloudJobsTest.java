package com.privaria.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.MainActivity;
import com.privaria.LoginActivity;
import com.privaria.LoginEmailActivity;
import com.privaria.RegisterConfirmActivity;
import com.privaria.RegisterEmailActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.camera.CameraCloud;
import welberia.com.general.mysafelock.lock.VIAMainActivity;

/** Camera-cloud accounts and list: smart-home sign-in, e-mail login and registration, social sign-in, camera list. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CameraCloudJobsTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
        System.setProperty("register.server", CameraCloud.registerUrl());
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the app's latest toast (its own toast view), or null. */
    static String lastToast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Types the e-mail address and password on the e-mail sign-in screen and taps "login". */
    static void emailLogin(Activity login, String email, String pwd) {
        type(login, R.id.login_ed_email_address, email);
        type(login, R.id.login_ed_email_password, pwd);
        login.findViewById(R.id.login_tv_login).performClick();
    }

    /** The first view under root showing text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Clicks the view with the given id in the list row that shows text. */
    public static void clickRow(View root, String text, int id) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        v.findViewById(id).performClick();
    }

    /**
     * Signs in, waits for the home row of the account's cloud cameras (rowText) and taps it: the
     * camera list screen (VIAMainActivity) it opens.
     */
    public static Activity openCameras(String account, String pwd, int rowText) throws Exception {
        MainActivity home = Session.signIn(account, pwd);
        String row = home.getString(rowText);
        assertTrue("no row " + row, StandIns.idleUntil(() -> find(home.getWindow().getDecorView(), row) != null, 10000));
        clickRow(home.getWindow().getDecorView(), row, R.id.rl_context);
        Intent next = Session.nextStarted(home);
        assertEquals(VIAMainActivity.class.getName(), next.getComponent().getClassName());
        return Session.start(VIAMainActivity.class, next).get();
    }

    /** The camera list shows the account's cameras from the cloud. */
    @Test
    public void cameraOfTheSignedInAccountIsListed() throws Exception {
        StandIns.connectCameraCloud();
        CameraCloud.addDevice("ID:EM_bob@example.com", "CAM0000000000001", "batcam", "Porch");
        Activity cams = openCameras("bob@example.com", "secret1", R.string.camera);
        assertTrue(StandIns.idleUntil(() -> find(cams.getWindow().getDecorView(), "Porch") != null, 5000));
    }

    /** Each smart-home sign-in logs that account in to the camera cloud, also on a link already open. */
    @Test
    public void nextSignInLogsTheNewAccountInToTheCameraCloud() throws Exception {
        StandIns.connectCameraCloud();
        CameraCloud.addDevice("ID:EM_dan@example.com", "CAM0000000000002", "batcam", "Yard");
        CameraCloud.addDevice("ID:EM_eve@example.com", "LCK0000000000003", "lock", "Front door");
        MainActivity first = Session.signIn("dan@example.com", "secret1");
        String cam = first.getString(R.string.camera);
        assertTrue(StandIns.idleUntil(() -> find(first.getWindow().getDecorView(), cam) != null, 10000));
        MainActivity home = Session.signIn("eve@example.com", "secret2");
        String lock = home.getString(R.string.camera_title);
        assertTrue(StandIns.idleUntil(() -> find(home.getWindow().getDecorView(), lock) != null, 10000));
        assertEquals("ID:EM_eve@example.com", CameraCloud.lastRequest("login").getJSONObject("user").getString("uuid"));
    }

    /** An e-mail account logs in to the camera cloud with its password; the screen closes. */
    @Test
    public void emailAccountLogsIn() throws Exception {
        StandIns.connectCameraCloud();
        CameraCloud.addAccount("EM:mo@example.com", md5("secret9"), null);
        Activity login = Session.start(LoginEmailActivity.class, new Intent()).get();
        emailLogin(login, "mo@example.com", "secret9");
        assertTrue(StandIns.idleUntil(login::isFinishing, 5000));
        assertEquals("EM:mo@example.com", CloudConfig.curUser().unionid);
    }

    /** Without the WeChat or LINE app, each sign-in fails and nobody is signed in. */
    @Test
    public void socialSignInWithoutTheAppFails() throws Exception {
        Activity login = Session.start(LoginActivity.class, new Intent()).get();
        login.findViewById(R.id.btn_login_weixin).performClick();
        assertEquals(login.getString(R.string.msg_cloud_get_account_fail), lastToast());
        login.findViewById(R.id.btn_login_line).performClick();
        StandIns.idleUntil(() -> false, 300);
        assertFalse(login.isFinishing());
        assertFalse(CloudConfig.curUser().isSocialLogin());
    }

    /** Register an e-mail account with the mailed code, then log in with it. */
    @Test
    public void emailAccountIsRegisteredAndLogsIn() throws Exception {
        StandIns.connectCameraCloud();
        Activity login = Session.start(LoginEmailActivity.class, new Intent()).get();
        login.findViewById(R.id.login_tv_register).performClick();
        Activity reg = Session.start(RegisterEmailActivity.class, Session.nextStarted(login)).get();
        type(reg, R.id.register_email_input, "nia@example.com");
        reg.findViewById(R.id.register_email_next).performClick();
        Intent next = Session.nextStarted(reg);
        assertNotNull(lastToast(), next);
        assertEquals(RegisterConfirmActivity.class.getName(), next.getComponent().getClassName());
        Activity confirm = Session.start(RegisterConfirmActivity.class, next).get();
        type(confirm, R.id.register_confirm_ed_identity, CameraCloud.lastCode("nia@example.com"));
        type(confirm, R.id.register_confirm_ed_password, "secret8");
        type(confirm, R.id.register_confirm_ed_confirm_password, "secret8");
        confirm.findViewById(R.id.register_tv_confirm).performClick();
        assertTrue(StandIns.idleUntil(confirm::isFinishing, 10000));
        emailLogin(login, "nia@example.com", "secret8");
        assertTrue(StandIns.idleUntil(login::isFinishing, 5000));
    }
}
