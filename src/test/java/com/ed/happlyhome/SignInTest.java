/*
 * Checks password sign-in against the loopback servers that StandIns.start() brings up. One test
 * expects Session.signIn to return the home screen, with the application's global user holding the
 * account that was typed. The other expects the saved preferences to hold only MD5.getMD5 of the
 * password, both under "pwd" and inside the stored "user" object, and expects the next launch to
 * go straight to MainActivity.
 */
package com.ed.happlyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.security.MD5;
import com.ed.happlyhome.utils.SharedPreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class SignInTest {
    @BeforeClass
    public static void standIns() {
        // Runs once for the class, so the server properties are set before any test creates a
        // screen that reads them.
        StandIns.start();
    }

    @Test
    public void signInOpensHomeWithTheServersUser() throws Exception {
        MainActivity home = Session.signIn("alice@example.com", "secret1");
        assertNotNull(home);
        assertEquals("alice@example.com", GlobalApplication.getInstance().user.getAccount());
    }

    @Test
    public void signInKeepsThePasswordsDigestOnlyAndTheNextStartSignsInWithIt() throws Exception {
        Session.signIn("bea@example.com", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MD5.getMD5("secret1"), SharedPreferencesUtils.getParam(app, "pwd", ""));
        assertEquals(MD5.getMD5("secret1"), ((UserInfoEntity) SharedPreferencesUtils.readObject(app, "user")).getPwd());
        // the launcher signs the saved user in again by itself
        Activity login = Session.launch();
        // Only the started intent's component class is compared, so MainActivity itself is never
        // created here.
        assertEquals(MainActivity.class.getName(), Session.nextStarted(login).getComponent().getClassName());
    }
}
