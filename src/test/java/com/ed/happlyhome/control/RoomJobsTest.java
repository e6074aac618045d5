/*
 * Tests the room screens: rooms() seeds two devices with the first placed in a room, signs in and
 * opens RoomManagerActivity, and each test then deletes, creates or renames a room through the UI.
 * Results are read back through roomOf, which scans HomeServer's device list for the current
 * account. Screens that return a choice are started from the caller's recorded intent and their
 * result is passed back by hand with Robolectric's receiveResult.
 */
package com.ed.happlyhome.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.AddRoomActivity;
import com.ed.happlyhome.activity.AddRoomDeciceActivity;
import com.ed.happlyhome.activity.EditRoomActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.RoomManagerActivity;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.home.HomeServer;

/** Room jobs: manage, create and edit rooms (Devices tab → room manager). */
@RunWith(AppRunner.class)
public class RoomJobsTest {
    static int n;
    static String account;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Signs in with two plugs, the first in a room "Kitchen", and opens the room manager. */
    static RoomManagerActivity rooms() throws Exception {
        account = "room" + (++n) + "@example.com";
        HomeServer.seedAccount(account, "secret1");
        // The room is seeded with the plug's udid rather than its did.
        int udid = HomeServer.seedDevice(account, 1, "Plug A").getIntValue("udid");
        HomeServer.seedDevice(account, 2, "Lamp B");
        HomeServer.seedRoom(account, "Kitchen", udid);
        MainActivity home = Session.signIn(account, "secret1");
        // iv_add on the home screen opens the room manager.
        home.findViewById(R.id.iv_add).performClick();
        RoomManagerActivity rooms = Ui.next(home, RoomManagerActivity.class);
        // Exactly one room, Kitchen, must be listed before a test acts.
        assertTrue(Ui.waitRows(list(rooms), 1));
        return rooms;
    }

    static RecyclerView list(Activity a) {
        return ((PullToRefreshSwipeRecyclerView) a.findViewById(R.id.prv_msg)).getRefreshableView();
    }

    /**
     * Room name HomeServer holds for the device with this name, or null when no device has it;
     * after a room is deleted its device is expected to read "".
     */
    static String roomOf(String device) {
        for (JSONObject d : HomeServer.devices(account)) if (device.equals(d.getString("devicename"))) return d.getString("roomname");
        return null;
    }

    @Test
    public void roomManagerDeletesARoom() throws Exception {
        RoomManagerActivity rooms = rooms();
        // The row's second child holds its menu, whose first child is the delete action; it is
        // clicked directly, without a swipe.
        ViewGroup menu = (ViewGroup) ((ViewGroup) Ui.row(list(rooms), 0)).getChildAt(1);
        menu.getChildAt(0).performClick();
        ((AlertDialog) Ui.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the room must empty the device's room name and then drop the row.
        assertTrue(Ui.wait(() -> "".equals(roomOf("Plug A"))));
        assertTrue(Ui.waitRows(list(rooms), 0));
    }

    @Test
    public void createRoomWithADevice() throws Exception {
        RoomManagerActivity rooms = rooms();
        rooms.findViewById(R.id.iv_right).performClick();
        AddRoomActivity presets = Ui.next(rooms, AddRoomActivity.class);
        // Twelve preset rooms must load before row 1 is picked.
        assertTrue(Ui.waitRows(list(presets), 12));
        Ui.tapRow(list(presets), 1);
        EditRoomActivity edit = Ui.next(presets, EditRoomActivity.class);
        ((EditText) edit.findViewById(R.id.ed_room_name)).setText("Study");
        edit.findViewById(R.id.tv_add_room_device).performClick();
        // The picker is started from the intent the edit screen fired, so its result can be
        // delivered against that same request.
        Intent pick = Session.nextStarted(edit);
        AddRoomDeciceActivity devices = Session.start(AddRoomDeciceActivity.class, pick).get();
        assertTrue(Ui.waitRows(list(devices), 2));
        Ui.tapRow(list(devices), 1);                               // Lamp B
        devices.findViewById(R.id.iv_right).performClick();
        // After iv_right the picker's result intent is handed back to the edit screen with
        // RESULT_OK.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        edit.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.wait(() -> "Study".equals(roomOf("Lamp B"))));
    }

    @Test
    public void editRoomRenamesIt() throws Exception {
        RoomManagerActivity rooms = rooms();
        Ui.tapRow(list(rooms), 0);
        EditRoomActivity edit = Ui.next(rooms, EditRoomActivity.class);
        // Waiting for the room's own device row means the save below sends the room together with
        // that device.
        assertTrue(Ui.waitRows(list(edit), 1));                   // the room's own device
        ((EditText) edit.findViewById(R.id.ed_room_name)).setText("Galley");
        edit.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.wait(() -> "Galley".equals(roomOf("Plug A"))));
    }
}
