/*
 * Tests the Scenes tab: scenes() seeds one plug and a scene that turns it on, signs in and opens
 * the requested tab, while newScene() opens a blank trigger or timed scene from the tab's add
 * menu. The static fields account, did, udid and home are set by these helpers and read by the
 * tests and scene(), so a helper must run first in each test. loading() detects the app's progress
 * dialog, letting steps wait for replies that would otherwise arrive after a tap and overwrite its
 * effect. pick() and named() drive the device picker and hand its choice back to the scene screen.
 */
package com.ed.happlyhome.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.AddTaskActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.TimingSceneActivity;
import com.ed.happlyhome.activity.TriggeringSceneActivity;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshExpandableListView;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.home.HomeServer;

/** Scene jobs: the Scenes tab, running a scene, creating trigger and timed scenes, and editing manual and timed scenes. */
@RunWith(AppRunner.class)
public class SceneJobsTest {
    static int n;
    static String account;
    static int did, udid;
    /**
     * Home screen of the current test, kept so later steps can start screens from it with Ui.next.
     */
    static MainActivity home;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Signs in with a plug and a scene of this type that turns it on, and opens the Scenes tab on that type. */
    static RecyclerView scenes(int type, int tab) throws Exception {
        // Type 3 gets days "1,3" at 07:30:00 by default; any other type gets empty days and a null
        // time.
        return scenes(type, tab, type == 3 ? "1,3" : "", type == 3 ? "07:30:00" : null);
    }

    /** The same with a scene on these days and at this time. */
    static RecyclerView scenes(int type, int tab, String week, String time) throws Exception {
        account = "scene" + (++n) + "@example.com";
        HomeServer.seedAccount(account, "secret1");
        // did reads the plug's state on the server, while udid is what scene condition and action
        // entries reference.
        JSONObject plug = HomeServer.seedDevice(account, 1, "Plug A");
        did = plug.getIntValue("did");
        udid = plug.getIntValue("udid");
        HomeServer.seedScene(account, type, "Morning", week, time, udid, 1);
        home = Session.signIn(account, "secret1");
        // Waiting for the progress dialog to close before switching tabs keeps the home load from
        // finishing behind the tab tap.
        assertTrue(Ui.wait(() -> !loading()));                     // the home screen has loaded
        home.findViewById(R.id.rb_scene).performClick();
        // and the Scenes tab its first list: that answer, coming after the tap below, would replace the tapped tab's list
        assertTrue(Ui.wait(() -> home.findViewById(tab) != null && !loading()));
        home.findViewById(tab).performClick();
        RecyclerView list = ((PullToRefreshSwipeRecyclerView) home.findViewById(R.id.prv_msg)).getRefreshableView();
        // One seeded scene, so one row.
        assertTrue(Ui.waitRows(list, 1));
        return list;
    }

    /** Whether the app's "please wait" dialog (a progress bar) is up. */
    static boolean loading() {
        // Checks every dialog Robolectric recorded as shown, not only the latest, so a progress
        // dialog that is still up under a newer dialog is found.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            // A progress dialog is recognised by shape: the content's first child is a ViewGroup
            // whose own first child is a ProgressBar.
            if (d.isShowing() && content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof ProgressBar) return true;
        }
        return false;
    }

    static JSONObject scene() {
        // First scene HomeServer holds for the account; the tests that call it hold one scene.
        return HomeServer.scenes(account).get(0);
    }

    /** The scene screen's list of actions. */
    static RecyclerView actions(android.app.Activity edit) {
        return ((PullToRefreshSwipeRecyclerView) edit.findViewById(R.id.prv_e_msg)).getRefreshableView();
    }

    @Test
    public void runAManualSceneFromTheList() throws Exception {
        RecyclerView list = scenes(1, R.id.rb_manual);
        // tv_oc in the row runs the scene, whose seeded action must set the plug's isOnOrOff to 1.
        Ui.row(list, 0).findViewById(R.id.tv_oc).performClick();
        assertTrue(Ui.wait(() -> HomeServer.device(did).getIntValue("isOnOrOff") == 1));
    }

    @Test
    public void editAManualSceneRenamesItAndKeepsItsAction() throws Exception {
        RecyclerView list = scenes(1, R.id.rb_manual);
        Ui.row(list, 0).findViewById(R.id.ll_scene).performClick();
        TriggeringSceneActivity edit = Ui.next(home, TriggeringSceneActivity.class);
        // Waiting for the action row means the save below carries the loaded actions, which the
        // last assertion checks by udid.
        assertTrue(Ui.waitRows(actions(edit), 1));                 // the scene's actions load
        edit.findViewById(R.id.tv_scene_name).performClick();
        ((EditText) Ui.dialog().findViewById(R.id.et_nickname)).setText("Evening");
        Ui.dialog().findViewById(R.id.btn_confirm).performClick();
        edit.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.wait(() -> "Evening".equals(scene().getString("name"))));
        assertEquals(udid, scene().getJSONArray("action").getJSONObject(0).getIntValue("udid"));
    }

    /** Signs in with plugs A and B and opens a new scene of the kind this item of the Scenes tab's "+" menu names. */
    static <T extends android.app.Activity> T newScene(int item, Class<T> cls) throws Exception {
        account = "scene" + (++n) + "@example.com";
        HomeServer.seedAccount(account, "secret1");
        HomeServer.seedDevice(account, 1, "Plug A");
        HomeServer.seedDevice(account, 1, "Plug B");
        home = Session.signIn(account, "secret1");
        home.findViewById(R.id.rb_scene).performClick();
        // rg_group exists once the Scenes tab is shown, and the add button is found through its
        // parent.
        assertTrue(Ui.wait(() -> home.findViewById(R.id.rg_group) != null));
        ((View) home.findViewById(R.id.rg_group).getParent()).findViewById(R.id.iv_add).performClick();
        Ui.popup().getContentView().findViewById(item).performClick();
        return Ui.next(home, cls);
    }

    @Test
    public void newTimedSceneAsksForItsName() throws Exception {
        TimingSceneActivity add = newScene(R.id.tv_timing_scene, TimingSceneActivity.class);
        add.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.waitToast(add.getString(R.string.input_scene_name)));
    }

    @Test
    public void newTriggerSceneSavesWhatWasChosen() throws Exception {
        TriggeringSceneActivity add = newScene(R.id.tv_trigger_scene, TriggeringSceneActivity.class);
        // udids of the account's first two devices, compared below with the condition's and the
        // action's.
        int a = HomeServer.devices(account).get(0).getIntValue("udid"), b = HomeServer.devices(account).get(1).getIntValue("udid");
        pick(add, R.id.iv_c_scene, "Plug A");
        // Once a condition is picked its list must become visible.
        assertEquals(View.VISIBLE, add.findViewById(R.id.prv_c_msg).getVisibility());
        pick(add, R.id.iv_e_scene, "Plug B");
        add.findViewById(R.id.iv_right).performClick();          // unnamed: the name is asked for
        assertTrue(Ui.waitToast(add.getString(R.string.input_scene_name)));
        ((EditText) Ui.dialog().findViewById(R.id.et_nickname)).setText("Away");
        Ui.dialog().findViewById(R.id.btn_confirm).performClick();
        add.findViewById(R.id.iv_right).performClick();
        // A saved scene shows as one scene on the server.
        assertTrue(Ui.wait(() -> HomeServer.scenes(account).size() == 1));
        assertEquals("Away", scene().getString("name"));
        assertEquals(1, scene().getJSONArray("condition").size());
        assertEquals(a, scene().getJSONArray("condition").getJSONObject(0).getIntValue("udid"));
        assertEquals(1, scene().getJSONArray("action").size());
        assertEquals(b, scene().getJSONArray("action").getJSONObject(0).getIntValue("udid"));
    }

    /** Opens the device picker from this button, ticks the named device and returns the choice to the scene. */
    static void pick(TriggeringSceneActivity scene, int button, String name) {
        scene.findViewById(button).performClick();
        // The picker is started from the scene's own request intent so receiveResult below matches
        // that request.
        Intent i = Session.nextStarted(scene);
        AddTaskActivity picker = Session.start(AddTaskActivity.class, i).get();
        ViewGroup list = ((PullToRefreshExpandableListView) picker.findViewById(R.id.pel_show)).getRefreshableView();
        // One-element array so the lambda can hand the found row out.
        View[] row = new View[1];
        assertTrue(Ui.wait(() -> (row[0] = named(list, name)) != null));
        row[0].findViewById(R.id.rl_item).performClick();
        picker.findViewById(R.id.iv_right).performClick();
        // Result code and intent are whatever the picker set, passed back to the scene screen.
        shadowOf(scene).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The laid-out picker row showing this device name. */
    static View named(ViewGroup list, String name) {
        // Measuring and laying out at 1080 by 4000 creates the list's child views; only children
        // laid out this way are searched, so a device beyond that height is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView t = list.getChildAt(k).findViewById(R.id.tv_device_name);
            // Returns the first child whose tv_device_name text equals the name, or null.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(k);
        }
        return null;
    }

    @Test
    public void editATimedSceneKeepsItsDaysAndTime() throws Exception {
        RecyclerView list = scenes(3, R.id.rb_timing);
        Ui.row(list, 0).findViewById(R.id.ll_scene).performClick();
        TimingSceneActivity edit = Ui.next(home, TimingSceneActivity.class);
        assertTrue(Ui.waitRows(actions(edit), 1));
        edit.findViewById(R.id.rl_calendar).performClick();       // the day and time dialog opens on the stored ones
        // With stored days 1,3, tapping Friday is expected to save "1,3,5" with the time
        // unchanged.
        Ui.dialog().findViewById(R.id.tv_fri).performClick();      // add Friday
        Ui.dialog().findViewById(R.id.btn_commit).performClick();
        edit.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.wait(() -> "1,3,5".equals(scene().getString("week"))));
        assertEquals("07:30:00", scene().getString("time"));
    }

    @Test
    public void timedSceneRowShowsItsTimeWithTwoDigits() throws Exception {
        // Seeded at 07:05:00, the row must end with 07:05, keeping the leading zeros.
        RecyclerView list = scenes(3, R.id.rb_timing, "1,3", "07:05:00");
        TextView time = Ui.row(list, 0).findViewById(R.id.tv_time);
        assertTrue(time.getText().toString(), time.getText().toString().endsWith("07:05"));
    }

    @Test
    public void timedSceneWithNoDaysOpensItsTimeDialogAndAsksForATime() throws Exception {
        // Days are null here, so the day and time dialog opens with none chosen.
        RecyclerView list = scenes(3, R.id.rb_timing, null, "07:30:00");
        Ui.row(list, 0).findViewById(R.id.ll_scene).performClick();
        TimingSceneActivity edit = Ui.next(home, TimingSceneActivity.class);
        assertTrue(Ui.waitRows(actions(edit), 1));
        edit.findViewById(R.id.rl_calendar).performClick();       // the day and time dialog opens with no day chosen
        assertTrue(Ui.dialog().isShowing());
        // Cancelling leaves the scene with no days, so saving must be refused with the choose_time
        // toast and week stays null.
        Ui.dialog().cancel();
        edit.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.waitToast(edit.getString(R.string.choose_time)));
        assertEquals(null, scene().getString("week"));
    }
}
