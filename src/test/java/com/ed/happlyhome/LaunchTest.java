/*
 * Checks that the launcher intent opens LoginActivity with its login button and account field
 * shown.
 */
package com.ed.happlyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ed.happlyhome.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void standIns() {
        // Runs once, before any test in this class.
        StandIns.start();
    }

    @Test
    public void launcherIntentOpensTheSignInScreen() throws Exception {
        Activity activity = Session.launch();
        assertEquals(LoginActivity.class, activity.getClass());
        // isShown requires the view and all its ancestors to be visible and attached.
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
        assertTrue(activity.findViewById(R.id.ed_account).isShown());
    }
}
