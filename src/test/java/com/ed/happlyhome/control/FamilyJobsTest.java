/*
 * Covers family sharing and device authorization between an owner account and a member account on
 * HomeServer. Each test builds a fresh pair of account names from the counter n, seeds the
 * accounts plus a device or a family link on the server, signs in as the owner and walks the
 * drawer screens. Results are checked both in the app's lists and in HomeServer.devices(member),
 * where isgive is 2 after sharing and 1 after authorizing in these tests. The helpers share the
 * static home, owner and member fields, so an account setup must run before family, invite or
 * memberHas.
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
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.AddAuthorizationDeviceActivity;
import com.ed.happlyhome.activity.AddFamilyMemberActivity;
import com.ed.happlyhome.activity.AuthorizationActivity;
import com.ed.happlyhome.activity.FamilyShareActivity;
import com.ed.happlyhome.activity.FamilyShareDeviceActivity;
import com.ed.happlyhome.activity.MainActivity;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.home.HomeServer;

/** Family and sharing jobs (drawer → share / authorization). */
@RunWith(AppRunner.class)
public class FamilyJobsTest {
    /**
     * Raised once per account setup, so each test gets names no earlier test in this process has
     * seeded.
     */
    static int n;
    static String owner, member;
    /**
     * The owner's home screen from the latest sign-in; family() clicks the drawer entry on it.
     */
    static MainActivity home;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A member account and an owner with one plug, signed in as the owner. */
    static void signIn() throws Exception {
        n++;
        owner = "owner" + n + "@example.com";
        member = "member" + n + "@example.com";
        HomeServer.seedAccount(member, "secret1");
        HomeServer.seedAccount(owner, "secret1");
        // Gives the owner one device named "Plug A", which memberHas later looks up by that name.
        HomeServer.seedDevice(owner, 1, "Plug A");
        home = Session.signIn(owner, "secret1");
    }

    static FamilyShareActivity family() {
        home.findViewById(R.id.rl_share).performClick();
        return Ui.next(home, FamilyShareActivity.class);
    }

    static GridView members(FamilyShareActivity f) {
        return f.findViewById(R.id.gv_my_home);
    }

    static RecyclerView list(Activity a) {
        return ((PullToRefreshSwipeRecyclerView) a.findViewById(R.id.prv_msg)).getRefreshableView();
    }

    /** Invites the member from the family screen, as inviteAFamilyMember does, and returns to the family screen. */
    static void invite(FamilyShareActivity f) {
        f.findViewById(R.id.tv_invite_dear).performClick();
        Intent i = Session.nextStarted(f);
        AddFamilyMemberActivity add = Session.start(AddFamilyMemberActivity.class, i).get();
        ((EditText) add.findViewById(R.id.ed_relation)).setText("Sister");
        ((EditText) add.findViewById(R.id.ed_account)).setText(member);
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(Ui.wait(add::isFinishing));
        // Hands the add screen's result back to the family screen under the request intent that
        // started it, as the system would.
        shadowOf(f).receiveResult(i, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    static boolean memberHas(String device, int isgive) {
        // True only when the member holds a device with this name and this isgive value; the first
        // match ends the scan.
        for (JSONObject d : HomeServer.devices(member)) if (device.equals(d.getString("devicename")) && d.getIntValue("isgive") == isgive) return true;
        return false;
    }

    @Test
    public void familyOverviewListsAndRemovesAMember() throws Exception {
        // Follows signIn's naming but seeds a family link instead of a device, so the member grid
        // starts with one entry.
        n++;
        owner = "owner" + n + "@example.com";
        member = "member" + n + "@example.com";
        HomeServer.seedAccount(member, "secret1");
        HomeServer.seedAccount(owner, "secret1");
        HomeServer.seedFamily(owner, member, "Brother");
        home = Session.signIn(owner, "secret1");
        FamilyShareActivity f = family();
        assertTrue(Ui.wait(() -> members(f).getAdapter().getCount() == 1));
        // Builds the first grid cell through the adapter and clicks its ll_del control, which must
        // empty the grid.
        members(f).getAdapter().getView(0, null, members(f)).findViewById(R.id.ll_del).performClick();
        assertTrue(Ui.wait(() -> members(f).getAdapter().getCount() == 0));
    }

    @Test
    public void inviteAFamilyMember() throws Exception {
        signIn();
        FamilyShareActivity f = family();
        invite(f);
        assertTrue(Ui.wait(() -> members(f).getAdapter().getCount() == 1));
    }

    @Test
    public void shareADeviceWithTheFamily() throws Exception {
        signIn();
        FamilyShareActivity f = family();
        invite(f);
        f.findViewById(R.id.btn_share).performClick();
        Intent i = Session.nextStarted(f);
        // The share screen is created from the intent the family screen started, and that same
        // intent is reused when the result is handed back.
        FamilyShareDeviceActivity share = Session.start(FamilyShareDeviceActivity.class, i).get();
        assertTrue(Ui.waitRows(list(share), 1));
        Ui.tapRow(list(share), 0);
        share.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.wait(() -> memberHas("Plug A", 2) && share.isFinishing()));   // the reply sets the result
        shadowOf(f).receiveResult(i, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue(Ui.waitRows(list(f), 1));                              // "devices I shared"
    }

    @Test
    public void devicesAuthorizedToMeListWhatTheOwnerAuthorized() throws Exception {
        signIn();
        home.findViewById(R.id.rl_authorization).performClick();
        AuthorizationActivity auth = Ui.next(home, AuthorizationActivity.class);
        auth.findViewById(R.id.iv_right).performClick();                   // "authorize" a device of mine
        AddAuthorizationDeviceActivity add = Ui.next(auth, AddAuthorizationDeviceActivity.class);
        ListView lv = add.findViewById(R.id.lv_sdk_list);
        assertTrue(Ui.wait(() -> lv.getAdapter().getCount() == 1));
        // Clicks list position 0 with no view, which is enough for the list's item-click listener.
        lv.performItemClick(null, 0, 0);
        AlertDialog ask = (AlertDialog) Ui.dialog();
        // The authorization dialog's input is found by searching its window for the first
        // EditText, and the member's account is typed into it.
        edit(ask.getWindow().getDecorView()).setText(member);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.wait(() -> memberHas("Plug A", 1)));

        // Signing in as the member replaces home, so the member's own authorization list is read
        // next.
        home = Session.signIn(member, "secret1");                          // the member's side
        home.findViewById(R.id.rl_authorization).performClick();
        AuthorizationActivity mine = Ui.next(home, AuthorizationActivity.class);
        assertTrue(Ui.waitRows(list(mine), 1));
    }

    /**
     * Depth-first search from v that returns the first EditText it finds, or null when the tree
     * has none.
     */
    static EditText edit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
