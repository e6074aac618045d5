/*
 * Exercises the drawer and side screens after sign-in: the orders web page and the token in its
 * URL, the shop tab under Chinese resources, cache clearing and the about page, notices, feedback,
 * the update download and its install intent, and the first back-key press. Screens are reached by
 * clicking and following the started intent, or created from the application context when the
 * drawer is not the entry point. Replies come from the loopback servers that StandIns.start()
 * configures; get reads them over plain HTTP for comparison.
 */
package com.ed.happlyhome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.AboutUsActivity;
import com.ed.happlyhome.activity.AddFeedbackActivity;
import com.ed.happlyhome.activity.LoadWebActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.MessageActivity;
import com.ed.happlyhome.activity.ProblemFeedbackActivity;
import com.ed.happlyhome.activity.SettingActivity;
import com.ed.happlyhome.activity.TipsDialogActivity;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.ProgramUpgradeEntity;
import com.ed.happlyhome.fragment.MallsFragment;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.security.Base64Utils;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;


/** Drawer and other jobs: shop web pages, settings, messages, feedback, update prompt, exit. */
@RunWith(AppRunner.class)
public class DrawerJobsTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Fails unless the last start targets cls, then creates that screen from the same intent so
     * its extras arrive.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = Session.nextStarted(from);
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Session.start(cls, next).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole body; an
     * empty body makes Scanner throw NoSuchElementException.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void ordersPageOpensWithTheUsersTokenAndGoesBackFromTheWeb() throws Exception {
        MainActivity home = Session.signIn("olga@example.com", "pass1234");
        home.findViewById(R.id.rl_orders).performClick();
        LoadWebActivity web = follow(home, LoadWebActivity.class);
        WebView view = web.findViewById(R.id.wv_show);
        // The last URL that LoadWebActivity loaded into wv_show.
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(GlobalConfig.SHOP_ORDERS));
        // What follows SHOP_ORDERS is decoded with Base64 flag 0 (DEFAULT) into a JSON object
        // whose "token" must equal the signed-in user's token.
        String param = new String(android.util.Base64.decode(url.substring(GlobalConfig.SHOP_ORDERS.length()), 0), StandardCharsets.UTF_8);
        assertEquals(GlobalApplication.getInstance().user.getToken(), JSON.parseObject(param).getString("token"));
        // Fetching the same URL from the server must return a page naming the account, so the
        // server resolves that token to this user.
        assertTrue(get(url).contains("olga@example.com"));

        Object bridge = shadowOf(view).getJavascriptInterface("smart");
        // Calls onBack on the "smart" JavaScript interface through reflection, as the page would,
        // and expects the web screen to finish.
        bridge.getClass().getMethod("onBack").invoke(bridge);
        assertTrue(web.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseSystemShowsTheShopTab() throws Exception {
        MainActivity home = Session.signIn("pete@example.com", "pass1234");
        View shop = home.findViewById(R.id.rb_shop);
        assertEquals(View.VISIBLE, shop.getVisibility());
        shop.performClick();
        // A condition that is never true turns idleUntil into a timed run of the main looper for
        // about 200 ms; its false result is not used.
        StandIns.idleUntil(() -> false, 200);
        WebView view = home.findViewById(R.id.wv_show);
        assertNotNull(view);
        assertTrue(view.isShown());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(GlobalConfig.SHOP_URL));
    }

    @Test
    public void settingsClearCacheAndAbout() throws Exception {
        MainActivity home = Session.signIn("quin@example.com", "pass1234");
        File junk = new File(home.getCacheDir(), "junk.bin");
        // Writes 300 KiB of zero bytes, so the displayed cache size has to change once the cache
        // is cleared.
        java.nio.file.Files.write(junk.toPath(), new byte[300 * 1024]);
        home.findViewById(R.id.tv_set).performClick();
        SettingActivity set = follow(home, SettingActivity.class);
        String before = text(set, R.id.tv_clear_cache);
        set.findViewById(R.id.rl_clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cleared file must be gone within 2 s, and the size label must no longer read as it
        // did before.
        assertTrue(StandIns.idleUntil(() -> !junk.exists(), 2000));
        assertFalse(before, before.equals(text(set, R.id.tv_clear_cache)));

        set.findViewById(R.id.rl_about).performClick();
        AboutUsActivity about = follow(set, AboutUsActivity.class);
        assertTrue(text(about, R.id.tv_about_version).length() > 0);
    }

    @Test
    public void noticesOpenFromTheDrawer() throws Exception {
        MainActivity home = Session.signIn("rita@example.com", "pass1234");
        home.findViewById(R.id.rl_notice).performClick();
        MessageActivity msgs = follow(home, MessageActivity.class);
        // The empty view being visible shows that the notices screen loaded for a new account with
        // nothing listed.
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.tv_sdk_empty).getVisibility());
    }

    @Test
    public void feedbackIsAddedAndListed() throws Exception {
        Session.signIn("sam@example.com", "pass1234");
        ProblemFeedbackActivity feedbackScreen = Session.start(ProblemFeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProblemFeedbackActivity.class)).get();
        // ll_not_data becomes visible once the feedback list has loaded with no entries.
        assertTrue(StandIns.idleUntil(() -> feedbackScreen.findViewById(R.id.ll_not_data).getVisibility() == View.VISIBLE, 5000));

        feedbackScreen.findViewById(R.id.iv_right_img).performClick();
        // The form is started for a result; keeping this intent lets receiveResult later match the
        // reply to that request.
        Intent add = shadowOf(feedbackScreen).getNextStartedActivityForResult().intent;
        AddFeedbackActivity form = Session.start(AddFeedbackActivity.class, add).get();
        // the server's problem types relabel the buttons; the form's one handler takes them first
        assertTrue(StandIns.idleUntil(() -> "Account".contentEquals(((TextView) form.findViewById(R.id.rb_fault)).getText()), 5000));
        form.findViewById(R.id.rb_fault).performClick();
        ((EditText) form.findViewById(R.id.ed_problem_describe)).setText("The plug stays off");
        ((EditText) form.findViewById(R.id.ed_contact)).setText("sam@example.com");
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(StandIns.idleUntil(form::isFinishing, 5000));
        // The form's result code and result intent are relayed to the list screen on the next
        // line, as the system would deliver them.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(feedbackScreen).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        RecyclerView rows = ((PullToRefreshSwipeRecyclerView) feedbackScreen.findViewById(R.id.prv_msg)).getRefreshableView();
        // After the reply, the refreshed list must hold exactly the one entry just added, and the
        // empty view must be gone.
        assertTrue(StandIns.idleUntil(() -> rows.getAdapter().getItemCount() == 1, 5000));
        assertEquals(View.GONE, feedbackScreen.findViewById(R.id.ll_not_data).getVisibility());
    }

    @Test
    public void updatePromptDownloadsTheApkItInstalls() throws Exception {
        final ProgramUpgradeEntity[] version = new ProgramUpgradeEntity[1];
        UserAPI.getVersion(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only messages with what equal to 200 are parsed; any other message leaves
                // version[0] null, and the wait below then fails.
                if (msg.what == 200) version[0] = JSON.parseObject((String) msg.obj, ProgramUpgradeEntity.class);
            }
        });
        assertTrue(StandIns.idleUntil(() -> version[0] != null, 5000));
        // The upgrade entity is passed under "entity", and the screen must show its version name.
        TipsDialogActivity tips = Session.start(TipsDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipsDialogActivity.class).putExtra("entity", version[0])).get();
        assertEquals(version[0].getVersionname(), text(tips, R.id.tv_version));

        tips.findViewById(R.id.tv_confirm).performClick();
        // Confirming downloads the file and finishes the screen; the install intent's data path
        // must name a file whose length equals the reported size.
        assertTrue(StandIns.idleUntil(tips::isFinishing, 10000));
        Intent install = shadowOf(tips).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.isFile());
        assertEquals(Long.parseLong(version[0].getFileSize()), apk.length());

        // a download that fails (an error page, no server) says so and offers the update again
        int closed;
        // Binding port 0 picks a free port; the socket is closed at once, so connections to that
        // port are refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Two failures: a path the server does not have, and a port with no listener; each must
        // bring the tips back with the download_error toast and keep the screen open.
        for (String url : new String[]{version[0].getFilepath() + ".missing", "http://127.0.0.1:" + closed + "/x.apk"}) {
            version[0].setFilepath(url);
            TipsDialogActivity failing = Session.start(TipsDialogActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TipsDialogActivity.class).putExtra("entity", version[0])).get();
            failing.findViewById(R.id.tv_confirm).performClick();
            assertTrue(url, StandIns.idleUntil(() -> failing.findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE, 10000));
            assertEquals(failing.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
            assertFalse(failing.isFinishing());
        }
    }

    @Test
    public void firstBackOnHomeOnlyWarns() throws Exception {
        MainActivity home = Session.signIn("tess@example.com", "pass1234");
        // A single back press; the short idle below lets the toast post before it is read.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StandIns.idleUntil(() -> false, 100);
        assertEquals(home.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }
}
