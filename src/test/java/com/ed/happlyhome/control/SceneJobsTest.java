package com.ed.happlyhome.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.AppRunner;
import com.ed.happlyhome.R;
import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.activity.TimingSceneActivity;
import com.ed.happlyhome.activity.TriggeringSceneActivity;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.home.HomeServer;

/** Scene jobs: the Scenes tab, running a scene, and editing manual and timed scenes. */
@RunWith(AppRunner.class)
public class SceneJobsTest {
    static int n;
    static String account;
    static int did, udid;
    static MainActivity home;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Signs in with a plug and a scene of this type that turns it on, and opens the Scenes tab on that type. */
    static RecyclerView scenes(int type, int tab) throws Exception {
        account = "scene" + (++n) + "@example.com";
        HomeServer.seedAccount(account, "secret1");
        JSONObject plug = HomeServer.seedDevice(account, 1, "Plug A");
        did = plug.getIntValue("did");
        udid = plug.getIntValue("udid");
        HomeServer.seedScene(account, type, "Morning", type == 3 ? "1,3" : "", type == 3 ? "07:30:00" : null, udid, 1);
        home = Session.signIn(account, "secret1");
        home.findViewById(R.id.rb_scene).performClick();
        assertTrue(Ui.wait(() -> home.findViewById(tab) != null));
        home.findViewById(tab).performClick();
        RecyclerView list = ((PullToRefreshSwipeRecyclerView) home.findViewById(R.id.prv_msg)).getRefreshableView();
        assertTrue(Ui.waitRows(list, 1));
        return list;
    }

    static JSONObject scene() {
        return HomeServer.scenes(account).get(0);
    }

    @Test
    public void runAManualSceneFromTheList() throws Exception {
        RecyclerView list = scenes(1, R.id.rb_manual);
        Ui.row(list, 0).findViewById(R.id.tv_oc).performClick();
        assertTrue(Ui.wait(() -> HomeServer.device(did).getIntValue("isOnOrOff") == 1));
    }

    @Test
    public void editAManualSceneRenamesItAndKeepsItsAction() throws Exception {
        RecyclerView list = scenes(1, R.id.rb_manual);
        Ui.row(list, 0).findViewById(R.id.ll_scene).performClick();
        TriggeringSceneActivity edit = Ui.next(home, TriggeringSceneActivity.class);
        StandIns.idleUntil(() -> false, 500);                      // the scene's actions load
        edit.findViewById(R.id.tv_scene_name).performClick();
        ((EditText) Ui.dialog().findViewById(R.id.et_nickname)).setText("Evening");
        Ui.dialog().findViewById(R.id.btn_confirm).performClick();
        edit.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.wait(() -> "Evening".equals(scene().getString("name"))));
        assertEquals(udid, scene().getJSONArray("action").getJSONObject(0).getIntValue("udid"));
    }

    @Test
    public void editATimedSceneKeepsItsDaysAndTime() throws Exception {
        RecyclerView list = scenes(3, R.id.rb_timing);
        Ui.row(list, 0).findViewById(R.id.ll_scene).performClick();
        TimingSceneActivity edit = Ui.next(home, TimingSceneActivity.class);
        StandIns.idleUntil(() -> false, 500);
        edit.findViewById(R.id.rl_calendar).performClick();       // the day and time dialog opens on the stored ones
        Ui.dialog().findViewById(R.id.tv_fri).performClick();      // add Friday
        Ui.dialog().findViewById(R.id.btn_commit).performClick();
        edit.findViewById(R.id.iv_right).performClick();
        assertTrue(Ui.wait(() -> "1,3,5".equals(scene().getString("week"))));
        assertEquals("07:30:00", scene().getString("time"));
    }
}
