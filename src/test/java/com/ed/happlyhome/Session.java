package com.ed.happlyhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.ed.happlyhome.activity.LoginActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.MqttConfig;
import com.ed.happlyhome.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.home.HomeServer;

/** Drives the app from its launcher: the sign-in screen, then the home screen it opens. */
public final class Session {
    private Session() {
    }

    /** The launcher activity, started through the manifest's MAIN/LAUNCHER intent. */
    public static Activity launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** Types the account and password on the sign-in screen and taps "login". */
    public static void typeAndLogin(Activity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.ed_account)).setText(account);
        ((EditText) login.findViewById(R.id.ed_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * The next screen of this app that {@code from} starts, waiting for it up to 10 s; null if
     * none. The system's permission dialogs are passed over.
     */
    public static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        StandIns.idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getPackageName().equals(from.getPackageName()))
                    return (next[0] = i) != null;
            return false;
        }, 10000);
        return next[0];
    }

    /** Starts the activity that an intent names, as the system would. */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Seeds the account on the stand-in, signs in from the launcher and opens the home screen. */
    public static MainActivity signIn(String account, String pwd) throws Exception {
        HomeServer.seedAccount(account, pwd);
        // The launcher signs a saved user in again by itself, so a test that signs in once more
        // signs that user out first, as a person switching accounts would (the sign-in screen
        // that the sign-out opens is the launcher's).
        if (SharedPreferencesUtils.readObject(RuntimeEnvironment.getApplication(), "user") != null) {
            GlobalApplication.getInstance().exitLogin();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        Activity login = launch();
        typeAndLogin(login, account, pwd);
        Intent main = nextStarted(login);
        if (main == null || !MainActivity.class.getName().equals(main.getComponent().getClassName()))
            throw new AssertionError("sign-in did not open MainActivity: " + main);
        MainActivity home = start(MainActivity.class, main).get();
        int uid = GlobalApplication.getInstance().user.getUid();
        // The stand-in broker (moquette 0.17) drops a client whose SUBSCRIBE comes in before the
        // broker has marked its CONNACK as sent ("SUBSCRIBE received on already closed
        // connection"), a race inside the broker. The app's client reconnects three times only,
        // so now and then its link was gone for good: the link is set up again as a new home
        // screen sets it up.
        for (int i = 0; i < 3 && !StandIns.idleUntil(() -> HomeServer.mqttSubscribed(MqttConfig.MQTT_CLIENTID_PEERSONAL + "_" + uid), 5000); i++)
            GlobalApplication.getInstance().startMQTT();
        return home;
    }
}
