/*
 * Tests the home screen's devices tab and holds the helpers the other home tests share. home() and
 * signIn() seed HomeServer and sign in. rows(), row() and item() read RecyclerView contents after
 * forcing a layout, and pull() drags the device list. repeatUntil() resends a device report while
 * the app's MQTT link comes up, and did() maps a device name to its server id. Tests assert row
 * counts, row text, and which activity a tap starts.
 */
package com.ed.happlyhome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.AirConditionersActivity;
import com.ed.happlyhome.activity.ColorLightActivity;
import com.ed.happlyhome.activity.InfraredActivity;
import com.ed.happlyhome.activity.SmartLockActivity;
import com.ed.happlyhome.activity.TVActivity;
import com.ed.happlyhome.activity.CurtainActivity;
import com.ed.happlyhome.activity.DeviceInfoActivity;
import com.ed.happlyhome.activity.EditRoomActivity;
import com.ed.happlyhome.activity.GatewayInfoActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.MultipositionSwitchActivity;
import com.ed.happlyhome.activity.RoomManagerActivity;
import com.ed.happlyhome.activity.SensorActivity;
import com.ed.happlyhome.activity.SwitchInfoActivity;
import com.ed.happlyhome.activity.XLWifiSeriesPlugActivity;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.home.HomeServer;

/** Home screen jobs: the devices tab, its rows and their live state. */
@RunWith(AppRunner.class)
public class HomeJobsTest {
    /**
     * Every home test class seeds and signs in with this account.
     */
    static final String ACCOUNT = "home@example.com";

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void cleanState() throws Exception {
        // The other home test classes call this through a new instance, so each of their tests
        // also gets StandIns.start() before it runs.
        StandIns.start();
    }

    /** Seeds one device per type (named "Dev"+type, or "Dev"+type+"-"+n for repeats) and signs in. */
    static MainActivity home(int... types) throws Exception {
        HomeServer.seedAccount(ACCOUNT, "secret1");
        // Names get a suffix only from index 20 on, so home(4, 1, 6) seeds Dev4, Dev1 and Dev6.
        // Twenty-two plugs of type 1 would get "Dev1-20" and "Dev1-21" for the last two.
        for (int i = 0; i < types.length; i++) HomeServer.seedDevice(ACCOUNT, types[i], "Dev" + types[i] + (i >= 20 ? "-" + i : ""));
        return signIn();
    }

    /** Signs in and waits for the app's MQTT link (its client id names the user). */
    static MainActivity signIn() throws Exception {
        MainActivity home = Session.signIn(ACCOUNT, "secret1");
        // The uid is read after sign-in because the MQTT client id holds it. The 10 s wait is not
        // asserted, and a fixed 200 ms idle follows it either way.
        int uid = com.ed.happlyhome.application.GlobalApplication.getInstance().user.getUid();
        StandIns.idleUntil(() -> HomeServer.mqttSubscribed("happlyhome_personal_" + uid), 10000);
        StandIns.idleUntil(() -> false, 200);
        return home;
    }

    static RecyclerView list(MainActivity home) {
        return ((PullToRefreshSwipeRecyclerView) home.findViewById(R.id.prv_msg_device)).getRefreshableView();
    }

    static int rows(RecyclerView rv) {
        // A list with no adapter yet counts as 0 rows, so callers can poll it before the first
        // load.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static void layout(View v) {
        // Robolectric has no real screen, so the view is measured and laid out at a fixed
        // 1080x6000. That gives a RecyclerView room to bind many rows as children.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    /** The shown row (its swipe layout) whose name reads this. */
    static View row(RecyclerView rv, String name) {
        // Searches only children present after layout. It returns null both when no shown row has
        // that name and when that row was not bound.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    /** The row view of this adapter position, scrolled into view. */
    static View item(RecyclerView rv, int position) {
        // Scrolls before layout so the holder for that position is bound and can be found.
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Does the report (as a device repeats it) each second, until the condition holds or 8 s pass: the app's MQTT link may still be coming up. */
    static boolean repeatUntil(Runnable report, java.util.function.BooleanSupplier shown) {
        // Sends the report up to eight times, waiting up to 1000 ms after each one, and returns
        // true as soon as the condition holds.
        for (int i = 0; i < 8; i++) {
            report.run();
            if (StandIns.idleUntil(shown, 1000)) return true;
        }
        return false;
    }

    static int did(String name) {
        // Returns the did of the first server device with that name and throws when there is none.
        for (JSONObject d : HomeServer.devices(ACCOUNT)) if (name.equals(d.getString("devicename"))) return d.getIntValue("did");
        throw new AssertionError(name);
    }

    @Test
    public void homeShowsGatewaysRoomsAndDevices() throws Exception {
        MainActivity home = home(4, 1, 6);
        RecyclerView devices = list(home);
        // Of the three seeded devices, the type-4 one shows as the single gateway row, so the
        // devices list has 2 rows.
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 2, 5000));
        assertEquals(1, rows(home.findViewById(R.id.rv_gateway)));
        assertEquals(View.GONE, home.findViewById(R.id.tv_add_gateway).getVisibility());
        assertEquals(1, rows(home.findViewById(R.id.rv_msg_room)));
        assertNotNull(row(devices, "Dev1"));
        assertNotNull(row(devices, "Dev6"));
    }

    @Test
    public void roomTapListsTheRoomsDevicesAfterPaging() throws Exception {
        HomeServer.seedAccount(ACCOUNT, "secret1");
        // Twenty-two plugs are seeded, and the first one is put in the "Kitchen" room by its udid.
        for (int i = 1; i <= 22; i++) HomeServer.seedDevice(ACCOUNT, 1, "Plug" + i);
        HomeServer.seedRoom(ACCOUNT, "Kitchen", HomeServer.devices(ACCOUNT).get(0).getIntValue("udid"));
        MainActivity home = signIn();
        RecyclerView devices = list(home);
        // The first page shows 20 rows.
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 20, 5000));
        // pull up at the end of the list: the next page is appended
        pull(home, 3000, 1000);
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 21, 5000));
        // then the room: only its device
        RecyclerView rooms = home.findViewById(R.id.rv_msg_room);
        // The room list has two rows, and position 1 is tapped to select Kitchen.
        assertEquals(2, rows(rooms));
        item(rooms, 1).findViewById(R.id.rl_context).performClick();
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 1, 5000));
        assertNotNull(row(devices, "Plug1"));
    }

    /** Drags the device list with a finger from one height to another: up at its end loads the next page, down at its top refreshes. */
    static PullToRefreshSwipeRecyclerView pull(MainActivity home, int fromY, int toY) {
        PullToRefreshSwipeRecyclerView pull = home.findViewById(R.id.prv_msg_device);
        layout(pull);
        long t = System.currentTimeMillis();
        // Moves in steps of 100 px. For 3000 to 1000, it sends DOWN at 3000, MOVEs at 2900 through
        // 1000, and UP at 1000. The loop stops when y reaches toY+step, so the two heights must
        // differ by a multiple of 100.
        int step = toY > fromY ? 100 : -100;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        for (int y = fromY + step; y != toY + step; y += step) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, toY, 0));
        return pull;
    }

    @Test
    public void reloadAfterPagingShowsEachDeviceOnce() throws Exception {
        HomeServer.seedAccount(ACCOUNT, "secret1");
        HomeServer.seedDevice(ACCOUNT, 4, "Hall Gateway");
        // A gateway plus 21 plugs fill one page of 20 rows and put one more on the second page.
        for (int i = 1; i <= 21; i++) HomeServer.seedDevice(ACCOUNT, 1, "Plug" + i);
        MainActivity home = signIn();
        RecyclerView devices = list(home);
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 20, 5000));
        pull(home, 3000, 1000);
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 21, 5000));
        // a factory reset of the gateway reloads the device list from its first page
        item(home.findViewById(R.id.rv_gateway), 0).findViewById(R.id.ll_gateway).performClick();
        GatewayInfoActivity info = Session.start(GatewayInfoActivity.class, Session.nextStarted(home)).get();
        info.findViewById(R.id.tv_factory_reset).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.idleUntil(info::isFinishing, 5000));
        // Waits for the count to leave 21, then requires exactly 20. A reload that kept the
        // appended page would show more than 20.
        assertTrue(StandIns.idleUntil(() -> rows(devices) != 21, 5000));
        assertEquals("each device once", 20, rows(devices));
    }

    @Test
    public void pullDownAfterARoomEditListsTheDefaultRoom() throws Exception {
        HomeServer.seedAccount(ACCOUNT, "secret1");
        HomeServer.seedRoom(ACCOUNT, "Kitchen", HomeServer.seedDevice(ACCOUNT, 1, "Plug A").getIntValue("udid"));
        HomeServer.seedDevice(ACCOUNT, 2, "Lamp B");
        HomeServer.seedDevice(ACCOUNT, 8, "Switch C");
        MainActivity home = signIn();
        RecyclerView devices = list(home);
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 2, 5000));
        // Selecting the room at position 1 narrows the list to its one device.
        item(home.findViewById(R.id.rv_msg_room), 1).findViewById(R.id.rl_context).performClick();
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 1, 5000));
        // renaming the room reloads the home screen, which selects the default room again
        home.findViewById(R.id.iv_add).performClick();
        RoomManagerActivity rooms = Session.start(RoomManagerActivity.class, Session.nextStarted(home)).get();
        RecyclerView roomRows = ((PullToRefreshSwipeRecyclerView) rooms.findViewById(R.id.prv_msg)).getRefreshableView();
        assertTrue(StandIns.idleUntil(() -> rows(roomRows) == 1, 5000));
        item(roomRows, 0).findViewById(R.id.rl_context).performClick();
        EditRoomActivity edit = Session.start(EditRoomActivity.class, Session.nextStarted(rooms)).get();
        ((EditText) edit.findViewById(R.id.ed_room_name)).setText("Galley");
        edit.findViewById(R.id.iv_right).performClick();
        // After the rename, the home screen lists the default room's two devices again.
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 2, 5000));
        // a pull-down refreshes that default room
        PullToRefreshSwipeRecyclerView pull = pull(home, 1000, 3000);
        assertTrue(pull.getScrollY() != 0);                        // its header shows until the reply is in
        assertTrue(StandIns.idleUntil(() -> pull.getScrollY() == 0, 5000));
        // After the refresh, the list still holds the default room's two devices.
        assertEquals("the default room's devices", 2, rows(devices));
    }

    @Test
    public void rowSwitchTurnsTheDeviceOn() throws Exception {
        MainActivity home = home(1, 7, 8);
        RecyclerView devices = list(home);
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 3, 5000));
        // each type by its own service: oper, gatewayControl (7), v2operSwitch (8)
        for (String name : new String[]{"Dev1", "Dev7", "Dev8"}) {
            row(devices, name).findViewById(R.id.iv_switch).performClick();
            // The did is read after the tap, by name, so each loop pass checks its own device's
            // server record.
            int did = did(name);
            assertTrue(name, StandIns.idleUntil(() -> HomeServer.device(did).getIntValue("isOnOrOff") == 1, 5000));
        }
    }

    @Test
    public void swipeDeleteRemovesTheDevice() throws Exception {
        MainActivity home = home(1, 2, 8);
        RecyclerView devices = list(home);
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 3, 5000));
        // Dev2's did is read before the deletes, because did() scans the server by name and would
        // throw once Dev2 is gone.
        int did = did("Dev2");
        // Opens Dev1's delete dialog and confirms it at once.
        swipeDelete(devices, "Dev1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the next row is swiped before that delete is answered, and confirmed after it (and its reload)
        AlertDialog second = swipeDelete(devices, "Dev2");
        assertTrue(StandIns.idleUntil(() -> row(devices, "Dev1") == null, 5000));
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 1 && HomeServer.device(did) == null, 5000));
        assertNotNull(row(devices, "Dev8"));
        assertEquals(home.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
    }

    static AlertDialog swipeDelete(RecyclerView devices, String name) {
        ((ViewGroup) ((ViewGroup) row(devices, name)).getChildAt(1)).getChildAt(0).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void deviceGoingOfflineShowsInTheList() throws Exception {
        MainActivity home = home(4, 1, 6);
        RecyclerView devices = list(home);
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 2, 5000));
        String off = home.getString(R.string.not_on_line);
        assertTrue(repeatUntil(() -> {
            // Both devices are set offline on every repeat, so a report sent before the app's MQTT
            // link was up is sent again.
            HomeServer.setOnline(did("Dev1"), false);
            HomeServer.setOnline(did("Dev6"), false);
        }, () -> off.contentEquals(((TextView) row(devices, "Dev1").findViewById(R.id.tv_isOnline)).getText())
                && off.contentEquals(((TextView) row(devices, "Dev6").findViewById(R.id.tv_isOnline)).getText())));
    }

    @Test
    public void rowTapOpensTheScreenOfItsType() throws Exception {
        MainActivity home = home(4, 1, 3, 5, 6, 9, 13, 16, 24, 26, 100, 101);
        RecyclerView devices = list(home);
        // Twelve types are seeded and 11 rows are expected in the devices list.
        assertTrue(StandIns.idleUntil(() -> rows(devices) == 11, 5000));
        Object[][] expect = {{"Dev1", DeviceInfoActivity.class}, {"Dev3", SmartLockActivity.class}, {"Dev5", SwitchInfoActivity.class},
                {"Dev6", ColorLightActivity.class}, {"Dev9", CurtainActivity.class}, {"Dev13", MultipositionSwitchActivity.class},
                {"Dev16", SensorActivity.class}, {"Dev24", XLWifiSeriesPlugActivity.class}, {"Dev26", SmartLockActivity.class},
                {"Dev100", TVActivity.class}, {"Dev101", AirConditionersActivity.class}};
        for (Object[] e : expect) {
            row(devices, (String) e[0]).findViewById(R.id.rl_context).performClick();
            Intent next = Session.nextStarted(home);
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            // Each started intent carries the tapped device as its "entity" extra, and that device
            // has the row's name.
            assertEquals(e[0], ((com.ed.happlyhome.entity.DeviceEntity) next.getSerializableExtra("entity")).getDevicename());
        }
        RecyclerView gateways = home.findViewById(R.id.rv_gateway);
        // Gateway row 0 opens GatewayInfoActivity and gateway row 1 opens InfraredActivity.
        item(gateways, 0).findViewById(R.id.ll_gateway).performClick();
        Intent next = Session.nextStarted(home);
        assertEquals(GatewayInfoActivity.class.getName(), next.getComponent().getClassName());
        item(gateways, 1).findViewById(R.id.ll_gateway).performClick();
        assertEquals(InfraredActivity.class.getName(), Session.nextStarted(home).getComponent().getClassName());
    }
}
