/*
 * Drives the infrared screens end to end: each test seeds an account on HomeServer with an IR
 * blaster (type 10) and some remotes, signs in, walks the UI with Ui taps, then checks the device
 * records HomeServer holds. blaster() is the shared entry point; it bumps the static counter n so
 * each call gets a new ACCOUNT. remote() and the assertions read that same static field, so a test
 * must call blaster() before any lookup. Waiting is done by polling through Ui, except where a
 * timed loop on the remote screen has to be ticked by advancing the clock.
 */
package com.ed.happlyhome.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.AddInfrareActivity;
import com.ed.happlyhome.activity.AirConditionersActivity;
import com.ed.happlyhome.activity.InfraredActivity;
import com.ed.happlyhome.activity.InfraredMatchActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.MatchInfrareDeviceActivity;
import com.ed.happlyhome.activity.TVActivity;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.home.HomeServer;

/** Infrared jobs: the IR blaster screen, adding a remote, and the TV, set-top-box and air-conditioner remotes. */
@RunWith(AppRunner.class)
public class InfraredJobsTest {
    static int n;
    /**
     * Account of the current test, set by blaster() and read by remote() and the tests' HomeServer
     * lookups.
     */
    static String ACCOUNT;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A clean stand-in state per test: the MQTT clients of earlier tests are dropped and refused. */
    @Before
    public void freshState() {
        StandIns.start();
    }

    /**
     * Both list overloads unwrap the pull-to-refresh wrapper to reach the inner RecyclerView that
     * Ui counts and taps; this one searches an activity, the other a pop-up's content view.
     */
    static RecyclerView list(android.app.Activity a, int id) {
        return ((PullToRefreshSwipeRecyclerView) a.findViewById(id)).getRefreshableView();
    }

    static RecyclerView list(View v, int id) {
        return ((PullToRefreshSwipeRecyclerView) v.findViewById(id)).getRefreshableView();
    }

    /** Signs in with the seeded remotes and opens the IR blaster from the home screen's gateway row. */
    static InfraredActivity blaster(int... remotes) throws Exception {
        // A fresh address per call keeps devices seeded by earlier tests out of this account's
        // lists.
        ACCOUNT = "ir" + (++n) + "@example.com";
        HomeServer.seedAccount(ACCOUNT, "secret1");
        // The blaster is seeded first, then the remotes in argument order; openRemote taps row 0,
        // so tests that open a remote seed just one.
        HomeServer.seedDevice(ACCOUNT, 10, "IR Blaster");
        for (int t : remotes) HomeServer.seedDevice(ACCOUNT, t, "Remote" + t);
        MainActivity home = Session.signIn(ACCOUNT, "secret1");
        RecyclerView gateways = home.findViewById(R.id.rv_gateway);
        // Two gateway rows must load and row 1 is tapped; the tests treat index 1 as the blaster
        // both here and in HomeServer.gateways(ACCOUNT).get(1).
        assertTrue(Ui.waitRows(gateways, 2));
        Ui.tapRow(gateways, 1);
        InfraredActivity ir = Ui.next(home, InfraredActivity.class);
        // Returns only once the blaster screen lists one row per seeded remote, so callers can tap
        // rows without racing the load; with no remotes it waits for an empty list.
        assertTrue(Ui.waitRows(list(ir, R.id.prv_data), remotes.length));
        return ir;
    }

    /**
     * Scans the account's devices for the first of this type and returns HomeServer's full record
     * for its did, or null if none; that record carries fields such as _lastKey and _wind that the
     * assertions read.
     */
    static JSONObject remote(int type) {
        for (JSONObject d : HomeServer.devices(ACCOUNT)) if (d.getIntValue("type") == type) return HomeServer.device(d.getIntValue("did"));
        return null;
    }

    /** The remote screen opened by tapping the remote's row on the IR blaster screen. */
    static <T extends android.app.Activity> T openRemote(InfraredActivity ir, Class<T> cls) {
        // Always row 0, so the first listed remote is opened.
        Ui.tapRow(list(ir, R.id.prv_data), 0);
        return Ui.next(ir, cls);
    }

    @Test
    public void irBlasterListsRemotesAndDeletesItself() throws Exception {
        InfraredActivity ir = blaster(100, 101);
        // The blaster's id is read before the delete so the final check can look it up.
        int id = HomeServer.gateways(ACCOUNT).get(1).getIntValue("id");
        // Top-right menu, the pop-up item and the confirm dialog's positive button delete the
        // blaster; success shows as the screen finishing and HomeServer returning null for that
        // id.
        ir.findViewById(R.id.iv_right_img).performClick();
        Ui.popup().getContentView().findViewById(R.id.tv_user_mag).performClick();
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.wait(ir::isFinishing));
        assertEquals(null, HomeServer.device(id));
    }

    @Test
    public void addRemoteLoadsCodeLibraryAndSavesIt() throws Exception {
        InfraredActivity ir = blaster();
        ir.findViewById(R.id.ll_add_infrare_dev).performClick();
        AddInfrareActivity types = Ui.next(ir, AddInfrareActivity.class);
        RecyclerView grid = list(types, R.id.prv_msg);
        // Four remote kinds must load before row 0 is tapped.
        assertTrue(Ui.waitRows(grid, 4));
        Ui.tapRow(grid, 0);                                   // TV
        InfraredMatchActivity match = Ui.next(types, InfraredMatchActivity.class);

        match.findViewById(R.id.iv_right).performClick();    // online update: brand list
        // The brand pop-up only exists after the reply, so the wait checks both that a pop-up is
        // up and that its brand list has three rows.
        assertTrue(Ui.wait(() -> Ui.popup() != null && Ui.rows(list(Ui.popup().getContentView(), R.id.prv_brand)) == 3));
        View pop = Ui.popup().getContentView();
        Ui.tapRow(list(pop, R.id.prv_brand), 1);              // a brand: its model list
        assertTrue(Ui.waitRows(list(pop, R.id.prv_model), 3));
        Ui.tapRow(list(pop, R.id.prv_model), 0);              // a model: load its codes into the blaster
        assertTrue(Ui.waitToast(match.getString(R.string.code_library_update_success)));
        // Loaded codes land on the blaster's record under _codes with key "2"; the check looks for
        // a path fragment of the chosen model's code data.
        String codes = HomeServer.device(HomeServer.gateways(ACCOUNT).get(1).getIntValue("id")).getJSONObject("_codes").getString("2");
        assertTrue(codes, codes.contains("/c2/IRdata/TV/cyanwind/cyanwind_tv_"));

        // Saving creates the remote itself: afterwards a type 100 device exists with the entered
        // name.
        match.findViewById(R.id.btn_next).performClick();
        MatchInfrareDeviceActivity save = Ui.next(match, MatchInfrareDeviceActivity.class);
        ((EditText) save.findViewById(R.id.et_sdk_name)).setText("Den TV");
        save.findViewById(R.id.btn_sdk_save).performClick();
        assertTrue(Ui.wait(save::isFinishing));
        assertEquals("Den TV", remote(100).getString("devicename"));
    }

    @Test
    public void tvRemoteSendsKeysAndRematches() throws Exception {
        TVActivity tv = openRemote(blaster(100), TVActivity.class);
        tv.findViewById(R.id.tv_n5).performClick();
        // Each key press is checked through the _lastKey value the server stores on the remote,
        // waiting for the exact code that button sends.
        assertTrue(Ui.wait(() -> remote(100).getIntValue("_lastKey") == 7));
        tv.findViewById(R.id.btn_mute).performClick();
        assertTrue(Ui.wait(() -> remote(100).getIntValue("_lastKey") == 15));
        tv.findViewById(R.id.iv_show_down).performClick();                 // channel down: the ring's down key, not its right
        assertTrue(Ui.wait(() -> remote(100).getIntValue("_lastKey") == 22));
        tv.findViewById(R.id.iv_right_img).performClick();     // menu: rematch, then wait for the blaster's result push
        Ui.popup().getContentView().findViewById(R.id.tv_user_mag).performClick();
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Read once so the lambda below compares against a fixed string.
        String updating = tv.getString(R.string.updating_code_library);     // the reply starts the wait loop
        // The updating text must show first, since the loop the reply starts is what the clock
        // advance below drives.
        assertTrue(Ui.wait(() -> Ui.dialog().isShowing() && shadowOf(Ui.dialog().getWindow().getDecorView()).innerText().contains(updating)));
        // Advancing the main looper by 1100 ms runs tasks posted with delays up to then, here the
        // loop's first tick, after which the success toast is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));   // the wait loop's first tick
        assertTrue(Ui.waitToast(tv.getString(R.string.code_library_update_success)));
    }

    @Test
    public void setTopBoxRemoteOpensTheTvRemoteWithoutAv() throws Exception {
        TVActivity stb = openRemote(blaster(102), TVActivity.class);
        // A set-top box opens the same TVActivity; the hidden AV button is what sets it apart.
        assertFalse(stb.findViewById(R.id.btn_tv_av).getVisibility() == View.VISIBLE);
        stb.findViewById(R.id.btn_on_off).performClick();
        assertTrue(Ui.wait(() -> remote(102).getIntValue("_lastKey") == 1));
    }

    @Test
    public void airConditionerSendsModeTemperatureAndWind() throws Exception {
        AirConditionersActivity ac = openRemote(blaster(101), AirConditionersActivity.class);
        // One tap on plus must store 27 on the remote's record.
        ac.findViewById(R.id.iv_add).performClick();           // 26 -> 27 degrees
        assertTrue(Ui.wait(() -> remote(101).getIntValue("temperature") == 27));
        ac.findViewById(R.id.tv_wind).performClick();          // wind 0 -> 1
        // Wind is checked together with temperature, so the wind command must carry the current 27
        // rather than reset it.
        assertTrue(Ui.wait(() -> remote(101).getIntValue("_wind") == 1 && remote(101).getIntValue("temperature") == 27));
    }
}
