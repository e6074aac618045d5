/*
 * Lists scenes of one type (manual, trigger or timing, chosen by the radio buttons and held in
 * oper) in a swipe list. Pulling up loads more pages, a row's swipe menu deletes its scene, and a
 * row can run its scene or open the editor. Every SceneAPI call gets a Handler from replyHandler,
 * which records the request kind in flag and passes the reply to mHandler. mHandler then updates
 * sList, pageNum and the adapter and toggles the add-scene prompt. A cloud UPDATE_SCENE event
 * reloads page 1, and a popup under the add icon picks the type for a new scene.
 */
package com.ed.happlyhome.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.TimingSceneActivity;
import com.ed.happlyhome.activity.TriggeringSceneActivity;
import com.ed.happlyhome.adapter.DevicSceneAdapter;
import com.ed.happlyhome.api.SceneAPI;
import com.ed.happlyhome.entity.SceneEntity;
import com.ed.happlyhome.interfaces.IDialogCallback;
import com.ed.happlyhome.utils.CustomDialogUtils;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.RecyclerViewDivider;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.OnSwipeMenuItemClickListener;
import com.widgetlibrary.pulltorefresh.library.sideslip.Openable;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenu;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuCreator;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuItem;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.textView.DrawableCenterTextView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneFragment extends BaseFragment {
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.rl_scene)
    RelativeLayout rlScene;
    @BindView(R.id.tv_add_scene)
    DrawableCenterTextView tvAddScene;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.rg_group)
    RadioGroup rgGroup;
    @BindView(R.id.rb_manual)
    RadioButton rbManual;
    @BindView(R.id.rb_trigger)
    RadioButton rbTrigger;
    @BindView(R.id.rb_timing)
    RadioButton rbTiming;
    private DevicSceneAdapter adapter;
    /**
     * Backing list shared with the adapter; it is created in setupViews, and mHandler and the
     * listeners read it after that.
     */
    private List<SceneEntity> sList = null;
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * 1-based page to request; pull-up increments it before the call, and mHandler decrements it
     * when that list reply is an empty array or fails, e.g. 2 pulled to 3 returning [] goes back
     * to 2.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Holds the kind of the request whose reply is being handled. Each request's reply handler
     * sets it just before passing the reply to mHandler.
     */
    private int flag = 0; // 0 获取列表 ， 1删除，2执行效果
    /**
     * Also sent to the editor as operType and used to choose the editor activity.
     */
    private int oper = 1;//1 手动 2触发 3定时
    private PopupWindow popupWindow;
    /**
     * Index of the swiped row, used to look up the scene to delete.
     */
    private int positions = 0;
    /**
     * Sid of the scene sent for deletion; on success mHandler finds the row by this sid, not by
     * positions.
     */
    private int delSid = 0;
    /**
     * mHandler sets it back to false when a delete leaves fewer than two scenes.
     */
    public boolean isdel = false;
    /**
     * Called directly by each replyHandler Handler rather than through posting, so it runs on that
     * Handler's thread and reads flag to learn which request msg answers. Any what other than
     * REQUEST_SUCCESS becomes an error text through ErrorCodeUtils.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every reply kind, including delete and run.
            if (prvMsg != null) { //下拉刷新控件，停止刷新
                prvMsg.onRefreshComplete();
            }
            System.out.println(msg.what + ", " + flag);
            if (msg.what == HttpRequestCode.REQUEST_SUCCESS) {
                if (flag == 0) {
                    String data = (String) msg.obj;
                    // An empty body returns before the list, page count or add-scene prompt are
                    // touched.
                    if (TextUtils.isEmpty(data)) return;
                    try {
                        // Page 1 replaces the rows; later pages append below them.
                        if (pageNum <= 1) sList.clear();

                        List<SceneEntity> tmp = JSON.parseArray(data, SceneEntity.class);
                        if (null != tmp && tmp.size() > 0) {
                            sList.addAll(tmp);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (pageNum > 1) pageNum--;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (1 == flag) {
                    // Removes only the first row whose sid equals delSid; if none matches, the
                    // list is unchanged but the success toast still shows.
                    for (int i = 0; i < sList.size(); i++) {
                        if (sList.get(i).getSid() == delSid) {
                            sList.remove(i);
                            break;
                        }
                    }
                    T.show(getActivity(), getString(R.string.del_success), 10);
                    if (2 > sList.size()) {
                        isdel = false;
                    }
                    adapter.notifyDataSetChanged();
                } else if (2 == flag) {
                    T.show(getActivity(), getString(R.string.exec_success), 10);
                }
            } else {
                // Only a failed list request rolls the page back; failed delete or run requests
                // leave it alone.
                if (flag == 0 && pageNum > 1) pageNum--;
                String error = ErrorCodeUtils.getErrorCode(getActivity(), msg.what);
                T.show(getActivity(), error, 10);
            }
            // The add-scene prompt hides whenever at least one scene is listed, after any reply
            // kind.
            if (null != sList && 1 <= sList.size()) {
                tvAddScene.setVisibility(View.GONE);
            } else {
                tvAddScene.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Only pull-up acts, since setupViews sets PULL_FROM_END; it asks for the next page of the
     * current type.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            pageNum++;
            getSceneList(false);
        }
    };
    /**
     * A tap on a scene whose getFlag() is 1 opens the editor with a null entity, any other with
     * the tapped scene; the run action sends the row's sid with reply kind 2.
     */
    private DevicSceneAdapter.ClickListener click = new DevicSceneAdapter.ClickListener() {
        @Override
        public void OnClick(int position) {
            SceneEntity sceneEntity = sList.get(position);
            if (1 == sceneEntity.getFlag()) {
                switchPage(null, 0);
            } else {
                switchPage(sceneEntity, 1);
            }
        }

        @Override
        public void performScene(int position) {
            int sid = sList.get(position).getSid();
            SceneAPI.execScene(getActivity(), replyHandler(2), sid);
        }
    };

    /**
     * Builds a new Handler per request that writes kind into flag at reply time, then calls
     * mHandler, so each reply is handled with its own request's kind even when requests overlap.
     */
    private Handler replyHandler(final int kind) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                flag = kind;
                mHandler.handleMessage(msg);
            }
        };
    }

    /**
     * Closes the type popup if open, then opens the editor for oper with the given entity (null
     * for a new scene): types 1 and 2 go to TriggeringSceneActivity, 3 to TimingSceneActivity, and
     * any other value opens nothing.
     */
    private void addScene(SceneEntity sceneEntity) {
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("operType", oper);
        bundle.putSerializable("entity", sceneEntity);
        switch (oper) {
            case 1://手动
                openActivity(TriggeringSceneActivity.class, bundle);
                break;
            case 2:
                openActivity(TriggeringSceneActivity.class, bundle);
                break;
            case 3:
                openActivity(TimingSceneActivity.class, bundle);
                break;
        }

    }

    /**
     * Requests page pageNum of type oper; b is passed straight to SceneAPI.getSceneList.
     */
    private void getSceneList(boolean b) {
        SceneAPI.getSceneList(getActivity(), replyHandler(0), oper, pageNum, pageSize, b);
    }

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, final int adapterPosition, int menuPosition) {
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            // Stored before the dialog to look up the scene to delete.
            positions = adapterPosition;
            // The entity is captured here, and onOk deletes this one without reading sList again.
            final SceneEntity entity = sList.get(positions);
            // confirm_del is a format string whose placeholder takes the scene name.
            String msg = String.format(getResources().getString(R.string.confirm_del), entity.getName());
            CustomDialogUtils.tips(getActivity(), getString(R.string.del_scenario), msg, new IDialogCallback() {
                @Override
                public void onDismiss(Dialog dialog) {
                    if (null != dialog)
                        dialog.dismiss();
                }

                @Override
                public void onOk(Dialog dialog) {
                    if (null != dialog)
                        dialog.dismiss();
                    // delSid is set before sending so mHandler can find the row when the reply
                    // arrives.
                    delSid = entity.getSid();
                    SceneAPI.deleteScene(getActivity(), replyHandler(1), entity.getSid());
                }
            });
        }
    };

    /**
     * Gives every row one right-side delete button, d70 pixels wide and high; its clicks go to
     * menuItemClickListener.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu rightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.d70);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())// 各种文字和图标属性都可以设置。
                    .setBackgroundDrawable(R.color.left_sliding_bg_color)
                    .setImage(R.drawable.icon_delete)
                    .setText(getString(R.string.delete))
                    .setTextColor(getActivity().getResources().getColor(R.color.text_color_9))
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(width);
            rightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧侧菜单。
        }
    };

    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void setupViews(View v) {
        // Must run before any reply is handled, since mHandler uses sList and adapter; the adapter
        // shares sList, so mHandler only calls notifyDataSetChanged after editing it.
        sList = new ArrayList();
        prvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        prvMsg.setOnRefreshListener(refreshListener2);
        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(getActivity()));
        int space = ScreenUtils.dip2px(getActivity(), 3);
        rvSwipe.addItemDecoration(new RecyclerViewDivider(
                getActivity(),
                LinearLayoutManager.VERTICAL,
                space,
                ContextCompat.getColor(getActivity(), R.color.white)));
        rvSwipe.setSwipeMenuItemClickListener(menuItemClickListener);
        rvSwipe.setSwipeMenuCreator(swipeMenuCreator);
        adapter = new DevicSceneAdapter(getActivity(), sList);
        adapter.setClickListener(click);
        rvSwipe.setAdapter(adapter);

        // Matches the initial oper of 1; check does not fire the buttons' click listeners, so
        // nothing is requested here.
        rgGroup.check(R.id.rb_manual);
        rlScene.setOnClickListener(this);
        prvMsg.setOnClickListener(this);
        tvAddScene.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        rbManual.setOnClickListener(this);
        rbTrigger.setOnClickListener(this);
        rbTiming.setOnClickListener(this);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Registered while the view is built so cloud scene updates reach EventOnCloudSocketEvent;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        return inflater.inflate(R.layout.fragment_scene, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Handles both the fragment's own views and the three popup entries, which set this
        // fragment as their listener.
        switch (v.getId()) {
            case R.id.iv_add:
                showPopWindow();
                break;
            case R.id.tv_add_scene:
                addScene(null);
                break;
            // Each type button resets to page 1 so the reply replaces the list instead of
            // appending.
            case R.id.rb_manual:
                oper = 1;
                pageNum = 1;
                getSceneList(true);
                break;
            case R.id.rb_trigger:
                oper = 2;
                pageNum = 1;
                getSceneList(true);
                break;
            case R.id.rb_timing:
                oper = 3;
                pageNum = 1;
                getSceneList(true);
                break;
            case R.id.rl_scene:
                View view = getActivity().getWindow().peekDecorView();
                if (view != null) {
                    view.getWindowToken();
                }
                break;
            // Popup entries set the type for the new scene; addScene also dismisses the popup.
            case R.id.tv_m_trigger:
                oper = 1;
                addScene(null);
                break;
            case R.id.tv_trigger_scene:
                oper = 2;
                addScene(null);
                break;
            case R.id.tv_timing_scene:
                oper = 3;
                addScene(null);
                break;
        }
    }

    @Override
    public void initData() {
        // First load is page 1 of manual scenes.
        getSceneList(true);
    }

    /**
     * Runs on the main thread, so it can change pageNum and start a request directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (null != event) {
            // This event type reloads the current type from page 1.
            if (event.getType() == CloudEvent.UPDATE_SCENE) {
                pageNum = 1;
                getSceneList(false);
            }
        }
    }


    /**
     * Dims the whole activity window while the popup is open: 0.5 in showPopWindow, back to 1 on
     * dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * The popup is 0.3 screen widths wide, shifted left of the add icon by 0.24 widths and down by
     * 0.03 heights; e.g. on 1080x1920 with the icon at (1000, 100) it is 324 px wide and opens at
     * (741, 157).
     */
    private void showPopWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scene_oper, null);
        try {
            int width = ScreenUtils.getScreenWidth(getActivity());
            int height = ScreenUtils.getScreenHeight(getActivity());

            popupWindow = new PopupWindow(view, (int) (0.3 * width), ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            // Focusable with a background drawable lets an outside touch or back dismiss it, which
            // runs the listener that restores alpha.
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
            popupWindow.setBackgroundDrawable(dw);
            int[] location = new int[2];
            ivAdd.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
            backgroundAlpha(0.5f);
            location[0] = location[0] - (int) (0.24 * width);
            location[1] = location[1] + (int) (0.03 * height);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
            // Clearing popupWindow on dismiss keeps addScene from dismissing it again.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    backgroundAlpha(1f);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run even if the try block failed, since view was inflated before it; clicks go to
        // onClick.
        TextView tvMTrigger = (TextView) view.findViewById(R.id.tv_m_trigger);
        TextView tvTriggerScene = (TextView) view.findViewById(R.id.tv_trigger_scene);
        TextView tvTimingScene = (TextView) view.findViewById(R.id.tv_timing_scene);

        tvMTrigger.setOnClickListener(this);
        tvTriggerScene.setOnClickListener(this);
        tvTimingScene.setOnClickListener(this);
    }

    /**
     * Same choice of editor as addScene, but the popup is not closed; the bundle's operType comes
     * from oper.
     */
    private void switchPage(SceneEntity sceneEntity, int operType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", sceneEntity);
        bundle.putInt("operType", oper);
        switch (oper) {
            case 1://手动
                openActivity(TriggeringSceneActivity.class, bundle);
                break;
            case 2:
                openActivity(TriggeringSceneActivity.class, bundle);
                break;
            case 3:
                openActivity(TimingSceneActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
