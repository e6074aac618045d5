package com.ed.happlyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ed.happlyhome.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


@RunWith(AppRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void launcherIntentOpensTheSignInScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Class<?> cls = Class.forName(info.activityInfo.name);
        assertEquals(LoginActivity.class, cls);
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
        View login = activity.findViewById(R.id.btn_login);
        assertTrue(login.isShown());
        assertTrue(activity.findViewById(R.id.ed_account).isShown());
    }
}
