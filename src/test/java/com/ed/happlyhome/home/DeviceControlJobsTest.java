/*
 * Opens each device screen from its row on the devices tab, or from a gateway's sub-device list,
 * then taps its controls. Results are checked in HomeServer's record for that device, in the
 * views, or in toasts. open() seeds devices named "Dev"+type through HomeJobsTest.home and follows
 * the row tap. gateway() seeds a gateway with devices behind it and opens its screen. Both keep
 * the home activity in the home field for later checks on the home screen. Most waits use
 * StandIns.idleUntil; stepUntil instead runs the main looper one message at a time.
 */
package com.ed.happlyhome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.ColorLightActivity;
import com.ed.happlyhome.activity.CurtainActivity;
import com.ed.happlyhome.activity.DeviceInfoActivity;
import com.ed.happlyhome.activity.DeviceTimingActivity;
import com.ed.happlyhome.activity.GatewayInfoActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.MultipositionSwitchActivity;
import com.ed.happlyhome.activity.SensorActivity;
import com.ed.happlyhome.activity.SwitchInfoActivity;
import com.ed.happlyhome.activity.XLWifiBatteryLeftActivity;
import com.ed.happlyhome.activity.XLWifiSeriesPlugActivity;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.home.HomeServer;

/** Device screens, each opened from its row on the devices tab. */
@RunWith(AppRunner.class)
public class DeviceControlJobsTest {
    static final String ACCOUNT = HomeJobsTest.ACCOUNT;
    /**
     * Set by open() and gateway(). The gateway rename test reads the gateway row on this home
     * screen.
     */
    MainActivity home;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void cleanState() throws Exception {
        new HomeJobsTest().cleanState();
    }

    /** Signs in with these devices and opens the screen of the row named "Dev"+type. */
    <T extends Activity> T open(Class<T> cls, int type, int... others) throws Exception {
        // Puts the opened type first, so open(X, 1) seeds {1}. Index 0 always gets the plain name
        // "Dev1", while home() adds a suffix only from index 20 on.
        int[] all = new int[others.length + 1];
        all[0] = type;
        System.arraycopy(others, 0, all, 1, others.length);
        home = HomeJobsTest.home(all);
        RecyclerView devices = HomeJobsTest.list(home);
        // The row appears only after the list loads, so the test polls for it before tapping.
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.row(devices, "Dev" + type) != null, 5000));
        HomeJobsTest.row(devices, "Dev" + type).findViewById(R.id.rl_context).performClick();
        return AddDeviceJobsTest.follow(home, cls);
    }

    static JSONObject server(int type) {
        // Looks the did up by name on every call, so each check reads the device's current server
        // record. A missing name throws from did().
        return HomeServer.device(HomeJobsTest.did("Dev" + type));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void plugDetailSwitchesThePlug() throws Exception {
        DeviceInfoActivity info = open(DeviceInfoActivity.class, 1);
        info.findViewById(R.id.tv_on_off).performClick();
        // The plug's server record reads isOnOrOff 1 once the switch request has been handled.
        assertTrue(StandIns.idleUntil(() -> server(1).getIntValue("isOnOrOff") == 1, 5000));
    }

    /** Like StandIns.idleUntil, but runs the main looper one message at a time: a push handled next cannot hide what a reply showed. */
    static boolean stepUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // Uses the paused-looper shadow, so main-thread messages run only when the test runs them.
        ShadowPausedLooper looper = (ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Returns false once the time is up, even if the looper still has messages queued.
            if (System.currentTimeMillis() > end) return false;
            // When the looper is idle it sleeps 20 ms so background replies can post. Otherwise it
            // runs one message, so the condition is checked between each pair of messages.
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
        }
        return true;
    }

    @Test
    public void plugDetailReadsOpenOnceSwitchedOn() throws Exception {
        DeviceInfoActivity info = open(DeviceInfoActivity.class, 1);
        TextView onOff = info.findViewById(R.id.tv_on_off);
        TextView state = info.findViewById(R.id.tv_decice_mac);
        // The plug starts reading "close".
        assertEquals(info.getString(R.string.close), state.getText().toString());
        onOff.performClick();
        // the button turns red when the switch is shown; the state text changes with it
        int red = info.getResources().getColor(R.color.red);
        // Once the button's text colour turns red, the state text must already read "open",
        // checked after the same message.
        assertTrue(stepUntil(() -> onOff.getCurrentTextColor() == red, 5000));
        assertEquals(info.getString(R.string.open), state.getText().toString());
    }

    @Test
    public void timerIsAddedFromThePlugDetail() throws Exception {
        DeviceInfoActivity info = open(DeviceInfoActivity.class, 1);
        info.findViewById(R.id.tv_timing_task).performClick();
        DeviceTimingActivity timing = AddDeviceJobsTest.follow(info, DeviceTimingActivity.class);
        timing.findViewById(R.id.ll_add_scene).performClick();
        Dialog d = latestDialog();
        // Picks Monday and Friday in the add dialog before committing.
        d.findViewById(R.id.tv_mon).performClick();
        d.findViewById(R.id.tv_fri).performClick();
        d.findViewById(R.id.btn_commit).performClick();
        RecyclerView list = AddDeviceJobsTest.grid(timing);
        // After the first row shows, 300 more ms are idled. The row count must still be 1, so a
        // row added by a later message fails the test.
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(list) == 1, 5000));
        StandIns.idleUntil(() -> false, 300);
        assertEquals(1, HomeJobsTest.rows(list));
    }

    @Test
    public void multiSwitchSwitchesOneChannel() throws Exception {
        MultipositionSwitchActivity sw = open(MultipositionSwitchActivity.class, 13);
        RecyclerView list = AddDeviceJobsTest.grid(sw);
        // Waits for more than two rows because the row at position 2 is tapped.
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(list) > 2, 5000));
        HomeJobsTest.item(list, 2).findViewById(R.id.iv_img).performClick();
        // Tapping position 2 sets isOnOrOff2 on the server and leaves isOnOrOff1 at 0.
        assertTrue(StandIns.idleUntil(() -> server(13).getIntValue("isOnOrOff2") == 1, 5000));
        assertEquals(0, server(13).getIntValue("isOnOrOff1"));
    }

    @Test
    public void xlPlugSwitchesAndShowsItsEnergy() throws Exception {
        XLWifiSeriesPlugActivity plug = open(XLWifiSeriesPlugActivity.class, 24);
        plug.findViewById(R.id.tv_on_off).performClick();
        assertTrue(StandIns.idleUntil(() -> server(24).getIntValue("isOnOrOff") == 1, 5000));
        plug.findViewById(R.id.tv_electricity).performClick();
        XLWifiBatteryLeftActivity energy = AddDeviceJobsTest.follow(plug, XLWifiBatteryLeftActivity.class);
        android.widget.ExpandableListView years = energy.findViewById(R.id.ev_info);
        // The energy screen sets its adapter after a reply, so the test polls for at least one
        // group.
        assertTrue(StandIns.idleUntil(() -> years.getExpandableListAdapter() != null && years.getExpandableListAdapter().getGroupCount() > 0, 5000));
        // a month opens its daily use
        years.expandGroup(0);
        // Expands group 0 and lays the list out, so child views exist. Flat position 0 is that
        // group's header and position 1 its first child, which is the row clicked.
        HomeJobsTest.layout(years);
        years.performItemClick(years.getChildAt(1), 1, years.getItemIdAtPosition(1));
        com.ed.happlyhome.activity.XLWifiPlugBatterDetailsActivity days = AddDeviceJobsTest.follow(energy, com.ed.happlyhome.activity.XLWifiPlugBatterDetailsActivity.class);
        RecyclerView log = days.findViewById(R.id.rv_log);
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(log) > 0, 5000));
    }

    @Test
    public void switchPanelSwitchesOneChannel() throws Exception {
        SwitchInfoActivity panel = open(SwitchInfoActivity.class, 5);
        RecyclerView switches = panel.findViewById(R.id.rv_switch);
        // Tapping the switch row at position 1 sets isOnOrOff2 and leaves isOnOrOff1 at 0.
        HomeJobsTest.item(switches, 1).findViewById(R.id.v_top).performClick();
        assertTrue(StandIns.idleUntil(() -> server(5).getIntValue("isOnOrOff2") == 1, 5000));
        assertEquals(0, server(5).getIntValue("isOnOrOff1"));
    }

    @Test
    public void colourBulbTurnsOn() throws Exception {
        ColorLightActivity bulb = open(ColorLightActivity.class, 6);
        bulb.findViewById(R.id.iv_light).performClick();
        assertTrue(StandIns.idleUntil(() -> server(6).getIntValue("isOnOrOff") == 1, 5000));
    }

    @Test
    public void curtainOpens() throws Exception {
        CurtainActivity curtain = open(CurtainActivity.class, 9);
        curtain.findViewById(R.id.tv_curtain_open).performClick();
        assertTrue(StandIns.idleUntil(() -> server(9).getIntValue("state") == 1, 5000));
    }

    /** Signs in with a gateway and ZigBee devices of these types behind it, and opens its screen once their rows show. */
    GatewayInfoActivity gateway(int... types) throws Exception {
        // Seeds a type-4 gateway, then one device per given type, and queues a type-17 "Motion"
        // join on the gateway's snid for the allow-join tests.
        HomeServer.seedAccount(ACCOUNT, "secret1");
        JSONObject gw = HomeServer.seedDevice(ACCOUNT, 4, "Hall Gateway");
        for (int type : types) HomeServer.seedDevice(ACCOUNT, type, "Dev" + type);
        HomeServer.queueJoin(gw.getString("snid"), 17, "Motion");
        // Signs in directly, because the devices were seeded here rather than through home().
        home = HomeJobsTest.signIn();
        RecyclerView gateways = home.findViewById(R.id.rv_gateway);
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(gateways) == 1, 5000));
        HomeJobsTest.item(gateways, 0).findViewById(R.id.ll_gateway).performClick();
        GatewayInfoActivity info = AddDeviceJobsTest.follow(home, GatewayInfoActivity.class);
        // The gateway screen is returned only once its sub-device list has exactly one row per
        // seeded type.
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(subs(info)) == types.length, 5000));
        return info;
    }

    static RecyclerView subs(GatewayInfoActivity info) {
        return ((PullToRefreshSwipeRecyclerView) info.findViewById(R.id.prv_msg_device)).getRefreshableView();
    }

    @Test
    public void gatewayLetsADeviceJoinAndIsRenamed() throws Exception {
        GatewayInfoActivity info = gateway(18, 6);
        info.findViewById(R.id.tv_allow_net).performClick();
        confirm();
        // Two seeded devices plus the queued join make three on the server.
        assertTrue(StandIns.idleUntil(() -> HomeServer.devices(ACCOUNT).size() == 3, 5000));
        // the joined device is announced (MQTT) and the sub-device list reloads: one row each
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(subs(info)) == 3, 5000));
        RecyclerView gateways = home.findViewById(R.id.rv_gateway);
        // rename: the screen's title and the gateway row on the home screen follow
        info.findViewById(R.id.iv_right_img).performClick();
        View menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_update_name).performClick();
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.et_note)).setText("Porch Gateway");
        d.findViewById(R.id.btn_confirm).performClick();
        TextView title = info.findViewById(R.id.tv_title_bar);
        // The screen title changes first, then the server record and the home screen's gateway row
        // are checked for the new name.
        assertTrue(StandIns.idleUntil(() -> "Porch Gateway".contentEquals(title.getText()), 5000));
        assertEquals("Porch Gateway", HomeServer.gateways(ACCOUNT).get(0).getString("name"));
        assertEquals("Porch Gateway", ((TextView) HomeJobsTest.item(gateways, 0).findViewById(R.id.tv_gateway_name)).getText().toString());
    }

    @Test
    public void gatewayKeepsAPanelSwitchPressedByHandOnThatSwitch() throws Exception {
        GatewayInfoActivity info = gateway(5);
        // Reports switch 2 of Dev5 as pressed on by hand.
        HomeServer.press(HomeJobsTest.did("Dev5"), 2, true);
        // the push reaches the gateway's list; the panel opened from it shows which switch is on
        List<DeviceEntity> list = ReflectionHelpers.getField(info, "list");
        assertTrue(StandIns.idleUntil(() -> list.get(0).getList().stream().anyMatch(s -> s.getIsOnOrOff() == 1), 5000));
        HomeJobsTest.item(subs(info), 0).findViewById(R.id.rl_context).performClick();
        SwitchInfoActivity panel = AddDeviceJobsTest.follow(info, SwitchInfoActivity.class);
        RecyclerView switches = panel.findViewById(R.id.rv_switch);
        // In the panel opened from the gateway, switch 0 shows the closed icon and switch 1 the
        // open icon.
        assertEquals(R.drawable.icon_swicth_close, icon(HomeJobsTest.item(switches, 0)));
        assertEquals(R.drawable.icon_swicth_open, icon(HomeJobsTest.item(switches, 1)));
    }

    static int icon(View row) {
        // Returns the resource id that the row's drawable was created from, so icons compare as
        // resource ids.
        return Shadows.shadowOf(((android.widget.ImageView) row.findViewById(R.id.v_top)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gatewayFactoryResetRemovesItsDevicesAndCloses() throws Exception {
        GatewayInfoActivity info = gateway(18, 6, 9);
        info.findViewById(R.id.tv_factory_reset).performClick();
        confirm();
        // Waits for the screen to finish after the reset is confirmed, then checks its toast.
        assertTrue(StandIns.idleUntil(info::isFinishing, 5000));
        assertEquals(info.getString(R.string.restored_factory_value), ShadowToast.getTextOfLatestToast());
        // the gateway reports its devices gone only after the reset is answered (the screen reads pushes as reloads)
        assertTrue(HomeServer.published().stream().noneMatch(p -> p.contains("\"oper\":5")));
        // The reset leaves the account with no devices on the server.
        assertTrue(HomeServer.devices(ACCOUNT).isEmpty());
    }

    @Test
    public void gatewayIsDeletedWithItsDevicesAndCloses() throws Exception {
        GatewayInfoActivity info = gateway(18, 6);
        info.findViewById(R.id.iv_right_img).performClick();
        // The delete entry in the gateway's popup menu is the tv_user_mag view.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_user_mag).performClick();
        confirm();
        assertTrue(StandIns.idleUntil(info::isFinishing, 5000));
        assertEquals(info.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertTrue(HomeServer.published().stream().noneMatch(p -> p.contains("\"oper\":5")));
        // Deleting removes both the gateway and every device from the account on the server.
        assertTrue(HomeServer.gateways(ACCOUNT).isEmpty() && HomeServer.devices(ACCOUNT).isEmpty());
    }

    @Test
    public void switchPanelTimerIsEditedToANewTime() throws Exception {
        SwitchInfoActivity panel = open(SwitchInfoActivity.class, 5);
        // Opens the timers of the panel's first switch.
        HomeJobsTest.item(panel.findViewById(R.id.rv_switch), 0).findViewById(R.id.tv_timing).performClick();
        DeviceTimingActivity timing = AddDeviceJobsTest.follow(panel, DeviceTimingActivity.class);
        timing.findViewById(R.id.ll_add_scene).performClick();
        // Sets 19:30 in the add dialog and picks Monday before committing.
        pickTime(19, 30).findViewById(R.id.tv_mon).performClick();
        latestDialog().findViewById(R.id.btn_commit).performClick();
        RecyclerView list = AddDeviceJobsTest.grid(timing);
        assertTrue(StandIns.idleUntil(() -> HomeJobsTest.rows(list) == 1, 5000));
        // the timer opens on its own time, and the picked one is saved
        HomeJobsTest.item(list, 0).findViewById(R.id.tv_choose).performClick();
        // Reopening the timer puts its saved hour, 19, in the picker.
        assertEquals(19, ((TimePicker) latestDialog().findViewById(R.id.time_picker)).getHour());
        pickTime(5, 0).findViewById(R.id.btn_commit).performClick();
        // After 05:00 is set and committed, the row shows "05:00".
        assertTrue(StandIns.idleUntil(() -> "05:00".contentEquals(((TextView) HomeJobsTest.item(list, 0).findViewById(R.id.tv_time)).getText()), 5000));
        // the edit keeps the timer's action ("on", the add dialog's default)
        assertEquals(timing.getString(R.string.open_action), ((TextView) HomeJobsTest.item(list, 0).findViewById(R.id.tv_operaction)).getText().toString());
    }

    static Dialog pickTime(int hour, int minute) {
        // Sets the time on the latest dialog's picker and returns that dialog, so the caller can
        // tap its other views.
        TimePicker picker = latestDialog().findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        return latestDialog();
    }

    @Test
    public void sensorShowsItsStateAndItsPushCanBeTurnedOff() throws Exception {
        SensorActivity sensor = open(SensorActivity.class, 18);
        TextView state = sensor.findViewById(R.id.tv_state);
        // The state text is filled in as soon as the screen opens.
        assertTrue(state.getText().length() > 0);
        sensor.findViewById(R.id.tv_push).performClick();
        // Tapping push off clears pushEnable in the sensor's server record.
        assertTrue(StandIns.idleUntil(() -> !server(18).getBooleanValue("pushEnable"), 5000));
        // an alarm reported by the sensor shows (reported again until the app's MQTT link is up)
        String alarm = sensor.getString(R.string.alarm_state_abnormal);
        assertTrue(HomeJobsTest.repeatUntil(() -> HomeServer.sensorReport(HomeJobsTest.did("Dev18"), 1, "1"),
                () -> alarm.contentEquals(state.getText())));
    }

    @Test
    public void airSensorNamesSeverePollution() throws Exception {
        SensorActivity sensor = open(SensorActivity.class, IDeviceType.ZIGBEE_AIR_QUALITY_SEBSOR);
        TextView quality = sensor.findViewById(R.id.tv_temperature);
        String severe = sensor.getString(R.string.sensor_air_severe_pollution_des);
        // The report for this type goes to "Dev21", the name open() gives it. PM readings of 190
        // and 160 must show the severe-pollution text.
        assertTrue(HomeJobsTest.repeatUntil(() -> HomeServer.sensorReport(HomeJobsTest.did("Dev21"), 7, "{\"pm10\":190,\"pm250\":160}"),
                () -> severe.contentEquals(quality.getText())));
    }
}
