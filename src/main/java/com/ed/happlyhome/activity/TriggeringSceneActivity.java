/*
 * Screen for creating or editing a scene made of trigger-condition rows (cList) and action rows
 * (eList), which it then sends to the server. initView reads operType and an optional SceneEntity
 * from the intent extras. In edit mode it requests the scene's details, and mHandler copies the
 * reply into both lists. AddTaskActivity results replace either list wholesale, swipe menus delete
 * single rows, and adapter toggles flip a row's oper value. addScene turns both lists into maps
 * and sends them. The shared flag field tells mHandler whether a success reply is scene details or
 * a save result; a save result finishes the screen.
 */
package com.ed.happlyhome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.TriggerSceneAdapter;
import com.ed.happlyhome.api.SceneAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.entity.SceneEntity;
import com.ed.happlyhome.entity.TaskEnity;
import com.ed.happlyhome.interfaces.IDialogCallback;
import com.ed.happlyhome.utils.CustomDialogUtils;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.GetResourcesUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.OnSwipeMenuItemClickListener;
import com.widgetlibrary.pulltorefresh.library.sideslip.Openable;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenu;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuCreator;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuItem;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 手动、触发场景添加
 */
public class TriggeringSceneActivity extends BaseActivity {

      @BindView(R.id.iv_left)
      ImageView ivBack;
      /**
       * Despite its name this is a TextView; initView gives it the save or modify text, and
       * tapping it runs addScene.
       */
      @BindView(R.id.iv_right)
      TextView ivRight;
      @BindView(R.id.tv_title_bar)
      TextView tvTitle;
      @BindView(R.id.iv_e_scene)
      ImageView ivEScene;
      @BindView(R.id.iv_c_scene)
      ImageView ivCScene;
      @BindView(R.id.iv_add_scene)
      ImageView ivAddScene;
      @BindView(R.id.tv_scene_name)
      TextView tvSceneName;
      @BindView(R.id.ll_execute_not_data)
      LinearLayout llExecuteNdata; //为空时要显示的背景图
      @BindView(R.id.ll_condition_not_data)
      LinearLayout llConditionNdata; // 为空时要显示的背景图
      @BindView(R.id.ll_condition)
      LinearLayout llCondition;
      @BindView(R.id.prv_e_msg)
      PullToRefreshSwipeRecyclerView prvEMsg; //执行部分
      @BindView(R.id.prv_c_msg)
      PullToRefreshSwipeRecyclerView prvCMsg; //触发条件部分
      /**
       * The adapters are built over these exact list instances, so every update clears, adds or
       * removes in place and then notifies the adapter instead of assigning a new list.
       */
      private List<RoomEnity> eList = null;
      private List<RoomEnity> cList;
      private CustomDialog dialog;
      /**
       * Row index picked from a swipe menu, written when the delete item is tapped and read in
       * that dialog's onOk; both lists share this one field.
       */
      private int positions = 0;
      /**
       * Tells mHandler how to read the next success reply: 1 means the reply to addScene's save, 2
       * means scene-detail JSON from getSceneInfo.
       */
      private int flag = 1;
      /**
       * Drawable resource name of the chosen icon, sent as the "icon" parameter; it keeps this
       * default unless setIvIcon gets a different name.
       */
      private String iconName = "scene_default_icon";
      private Intent mIntent = null;
      /**
       * Request codes for AddTaskActivity, passed to startActivityForResult in onClick and matched
       * in onActivityResult: C for conditions, E for actions.
       */
      private final int RESULT_CODE_C = 1001;
      private final int RESULT_CODE_E = 1002;
      private TriggerSceneAdapter eAdapter;
      private TriggerSceneAdapter cAdapter;
      /**
       * 1 when an existing entity was passed in; addScene then switches to the updateScene URL and
       * adds the sid.
       */
      private int isUpdate = 0;
      private int operType; //类型 1=手动 2=触发
      private SceneEntity entity; //传过来的值，不为空则为修改,否则为添加
      private SwipeMenuRecyclerView rvCswipe;
      private SwipeMenuRecyclerView rvEswipe;
      /**
       * Kept as a field so the confirm button's listener inside updateSceneName can dismiss it.
       */
      private Dialog sDialog;



      @Override
      protected int getLayoutId() {
            return R.layout.activity_trigger_scene;
      }

      @Override
      protected void initView() {
            eList = new ArrayList<RoomEnity>();
            cList = new ArrayList<RoomEnity>();
            // Precondition: the starting Intent carries extras with "operType" and, for editing
            // only, a serializable "entity" under that key.
            Bundle b = getIntent().getExtras();
            operType = b.getInt("operType");
            entity = (SceneEntity) b.getSerializable("entity");
            // Edit mode: show the stored icon and name, make both lists visible while still empty,
            // and request the details whose reply fills them through mHandler.
            if(entity!=null) {
                  isUpdate = 1;
                  ivRight.setText(getString(R.string.modify));
                  setIvIcon(entity.getIcon());
                  tvSceneName.setText(entity.getName());
                  setListBackground(true);
                  getSceneInfo(entity.getSid());
            }else{
                  isUpdate = 0;
                  // Add mode starts with both empty-state placeholders showing; onActivityResult
                  // hides each one once its list gets rows.
                  setListBackground(false);
                  ivRight.setText(getString(R.string.save));
            }
            this.ivRight.setVisibility(View.VISIBLE);
            ivRight.setTextColor(this.getResources().getColor(R.color.font_text_blue));
            ivAddScene.setOnClickListener(this);
            tvSceneName.setOnClickListener(this);
            ivCScene.setOnClickListener(this);
            ivEScene.setOnClickListener(this);
            ivRight.setOnClickListener(this);
            ivBack.setOnClickListener(this);
            // Both adapters are created here over cList and eList; mHandler and onActivityResult
            // later notify these adapter objects.
            initCondition();
            initExrcute();
            // Manual scenes (1) hide the condition section and let the action list take the full
            // height; trigger scenes (2) show both. Any other value leaves the title unset and
            // both sections visible.
            if(1 == operType) {
                  tvTitle.setText(getString(R.string.manual_scene));
                  llCondition.setVisibility(View.GONE);
                  LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)prvEMsg.getLayoutParams();
                  layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                  prvEMsg.setLayoutParams(layoutParams);
            }else if (2 == operType) {
                  tvTitle.setText(getString(R.string.trigger_scene));
            }
      }
      /**
       * 监听事件
       */

      @Override
      public void onClick(View v) {
            // Besides this screen's buttons, the eight iv_s ids arrive here from the icon dialog,
            // because chooseIcon registers this activity as their listener.
            super.onClick(v);
            switch (v.getId()) {
                  case R.id.iv_right:
                        addScene();
                        break;
                  case R.id.iv_left:
                        finish();
                        break;
                  case R.id.tv_scene_name:
                        updateSceneName();
                        break;
                  case R.id.iv_add_scene:
                        chooseIcon();
                        break;
                  case R.id.iv_c_scene:
                        // Opens the picker with flag 1 for conditions; its result comes back under
                        // RESULT_CODE_C.
                        mIntent = new Intent(this, AddTaskActivity.class);
                        mIntent.putExtra("flag", 1);
                        startActivityForResult(mIntent, RESULT_CODE_C);
                        break;
                  case R.id.iv_e_scene:
                        // Opens the picker with flag 2 for actions and passes the current
                        // condition rows under "list"; cList is an ArrayList, so the Serializable
                        // cast holds.
                        mIntent = new Intent(this, AddTaskActivity.class);
                        mIntent.putExtra("flag", 2);
                        Bundle b = new Bundle();
                        b.putSerializable("list", (Serializable) cList);
                        mIntent.putExtras(b);
                        startActivityForResult(mIntent, RESULT_CODE_E);
                        break;
                  // Each icon id maps to a fixed drawable name; setIvIcon applies it and closes
                  // the icon dialog.
                  case R.id.iv_s1: // 图标
                        setIvIcon("icon_scene_s1");
                        break;
                  case R.id.iv_s2:
                        setIvIcon("icon_scene_s2");
                        break;
                  case R.id.iv_s3:
                        setIvIcon("icon_scene_s3");
                        break;
                  case R.id.iv_s4:
                        setIvIcon("icon_scene_s4");
                        break;
                  case R.id.iv_s5:
                        setIvIcon("icon_scene_s5");
                        break;
                  case R.id.iv_s6:
                        setIvIcon("icon_scene_s6");
                        break;
                  case R.id.iv_s7:
                        setIvIcon("icon_scene_s7");
                        break;
                  case R.id.iv_s8:
                        setIvIcon("icon_scene_s8");
                        break;

                  default:
                        break;
            }
      }

      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK is handled, so a cancelled picker leaves both lists unchanged.
            if (resultCode == Activity.RESULT_OK) {
                  switch (requestCode) {
                        case RESULT_CODE_C: {
                              if (data != null) {
                                    Bundle b = data.getExtras();
                                    List<RoomEnity> tList = (List<RoomEnity>) b.getSerializable("tList");
                                    // A missing or empty tList keeps the current conditions. A
                                    // non-empty one replaces them all, for example 2 old rows and
                                    // 3 returned rows leave 3, and the placeholder is swapped for
                                    // the list.
                                    if (tList != null && tList.size()>0) {
                                          prvCMsg.setVisibility(View.VISIBLE);
                                          llConditionNdata.setVisibility(View.GONE);
                                          cList.clear();
                                          cList.addAll(tList);
                                          cAdapter.notifyDataSetChanged();
                                    }
                              }
                              break;
                        }
                        case RESULT_CODE_E: {
                              if (data != null) {
                                    Bundle b = data.getExtras();
                                    List<RoomEnity> tList = (List<RoomEnity>) b.getSerializable("tList");
                                    // Same rule for actions: an empty result keeps the old action
                                    // rows, and a non-empty one replaces them and hides the
                                    // placeholder.
                                    if (tList != null && tList.size()>0) {
                                          prvEMsg.setVisibility(View.VISIBLE);
                                          llExecuteNdata.setVisibility(View.GONE);
                                          eList.clear();
                                          eList.addAll(tList);
                                          eAdapter.notifyDataSetChanged();
                                    }
                              }
                              break;
                        }

                        default:
                              break;
                  }
            }
      }
      /**
       * 设置图标
       *
       * @param mName
       */
      private void setIvIcon(String mName) {
            // Dismissing first closes the icon dialog even when the pick is ignored below.
            if (dialog != null) {
                  dialog.dismiss();
            }
            // An empty name or the current name returns without redrawing; picking icon_scene_s3
            // twice redraws only the first time.
            if (TextUtils.isEmpty(mName) || mName.equals(iconName)) {
                  return;
            } else {
                  iconName = mName;
                  // GetResourcesUtils.getDrawable turns the stored name into the resource id
                  // shown; the same name string is what addScene sends.
                  ivAddScene.setImageResource(GetResourcesUtils.getDrawable(this, iconName));
            }
      }
      /**
       * 选择场景图标
       */
      private void chooseIcon() {
            // Builds an icon picker whose eight images route to onClick. The dialog is stored in
            // the dialog field so both setIvIcon and the OK button can close it.
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.dialog_choose_icon, null);
            ImageView ivS1 = (ImageView) view.findViewById(R.id.iv_s1);
            ImageView ivS2 = (ImageView) view.findViewById(R.id.iv_s2);
            ImageView ivS3 = (ImageView) view.findViewById(R.id.iv_s3);
            ImageView ivS4 = (ImageView) view.findViewById(R.id.iv_s4);
            ImageView ivS5 = (ImageView) view.findViewById(R.id.iv_s5);
            ImageView ivS6 = (ImageView) view.findViewById(R.id.iv_s6);
            ImageView ivS7 = (ImageView) view.findViewById(R.id.iv_s7);
            ImageView ivS8 = (ImageView) view.findViewById(R.id.iv_s8);
            Button btnOk = (Button) view.findViewById(R.id.btn_commit);
            ivS1.setOnClickListener(this);
            ivS2.setOnClickListener(this);
            ivS3.setOnClickListener(this);
            ivS4.setOnClickListener(this);
            ivS5.setOnClickListener(this);
            ivS6.setOnClickListener(this);
            ivS7.setOnClickListener(this);
            ivS8.setOnClickListener(this);
            btnOk.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        if (dialog != null) {
                              dialog.dismiss();
                        }
                  }
            });
            dialog = new CustomDialog(this, 0, 0, view, R.style.DialogTheme);
            dialog.setCancelable(true);
            // The window is 360dp tall, converted to pixels, and 80% of the screen wide, cut to
            // int: a 1080px screen gives 864px. The attributes are set before show().
            int h = ScreenUtils.dip2px(this, 360f);
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.gravity = Gravity.CENTER;
            p.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
            p.height = h;
            dialog.getWindow().setAttributes(p);
            dialog.show();
      }
      /**
       * 获取场景详情
       */
      private void getSceneInfo(int sid) {
            // The flag is set before the request so the reply is parsed as scene details rather
            // than as a save result.
            flag = 2;
            SceneAPI.getSceneInfo(this, mHandler, sid);
      }
      /**
       * Replies from SceneAPI land here. Success is split by flag; any other what value becomes a
       * text through ErrorCodeUtils and is shown to the user.
       */
      private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                  int what = msg.what;
                  if(what == HttpRequestCode.REQUEST_SUCCESS){
                        // Save reply: the toast says modified when editing and added otherwise.
                        // Then a CloudEvent UPDATE_SCENE goes to the default EventBus for its
                        // subscribers, and the screen closes.
                        if(1==flag){
                              if(entity!=null){
                                    T.show(TriggeringSceneActivity.this,TriggeringSceneActivity.this.getString(R.string.modify_success), 3);
                              }else{
                                    T.show(TriggeringSceneActivity.this,TriggeringSceneActivity.this.getString(R.string.add_success), 3);
                              }
                              CloudEvent event = new CloudEvent(CloudEvent.UPDATE_SCENE);
                              EventBus.getDefault().post(event);
                              finish();
                        }else if(2 == flag){
                              // msg.obj is the JSON text of a TaskEnity. A null or empty condition
                              // part or action part leaves that list as it was; a non-empty part
                              // replaces the list's rows.
                              String jsonStr = (String)msg.obj;
                              TaskEnity mEntity = JSON.parseObject(jsonStr, TaskEnity.class);
                              if (mEntity != null) {
                                    setListBackground(true);
                                    if(mEntity.getCondition()!=null && mEntity.getCondition().size()>0){
                                          cList.clear();
                                          cList.addAll(mEntity.getCondition());
                                          cAdapter.notifyDataSetChanged();
                                    }
                                    if(mEntity.getAction()!=null && mEntity.getAction().size()>0){
                                          eList.clear();
                                          eList.addAll(mEntity.getAction());
                                          eAdapter.notifyDataSetChanged();
                                    }
                              }
                        }
                  }else{
                        String errorCode = ErrorCodeUtils.getErrorCode(TriggeringSceneActivity.this,what);
                        T.show(TriggeringSceneActivity.this,errorCode,10);
                  }
            };
      };
      /**
       * 场景触发条件
       */
      private void initCondition() {
            // Pull-to-refresh is disabled, so the view serves only as a swipe-to-delete list. It
            // uses the shared delete menu, and its adapter works directly on cList.
            rvCswipe = prvCMsg.getRefreshableView();
            prvCMsg.setMode(PullToRefreshBase.Mode.DISABLED);
            rvCswipe.setLayoutManager(new LinearLayoutManager(this));
            rvCswipe.setSwipeMenuItemClickListener(cItemClickListener);
            rvCswipe.setSwipeMenuCreator(deleteMenuCreator);
            cAdapter = new TriggerSceneAdapter(this, cList);
            cAdapter.setClickListener(new TriggerSceneAdapter.ClickListener() {
                  @Override
                  public void OnClick(int postion) {

                  }
                  // Toggles the row's oper: status 2 gives oper 1, and any other status gives oper
                  // 2 (status 1 gives 2). addScene sends this oper value for the row.
                  @Override
                  public void performScene(int postion, int status) {
                        if (2 == status) {
                              cList.get(postion).setOper(1);
                        } else {
                              cList.get(postion).setOper(2);
                        }
                        cAdapter.notifyDataSetChanged();
                  }
            });
            rvCswipe.setAdapter(cAdapter);
      }

      /**
       * 场景要执行的
       */
      private void initExrcute() {
            // Same setup as initCondition, but for eList with its own delete listener.
            rvEswipe = prvEMsg.getRefreshableView();
            prvEMsg.setMode(PullToRefreshBase.Mode.DISABLED);
            rvEswipe.setLayoutManager(new LinearLayoutManager(this));
            rvEswipe.setSwipeMenuItemClickListener(eItemClickListener);
            rvEswipe.setSwipeMenuCreator(deleteMenuCreator);
            eAdapter = new TriggerSceneAdapter(this, eList);
            eAdapter.setClickListener(new TriggerSceneAdapter.ClickListener() {
                  @Override
                  public void OnClick(int postion) {

                  }
                  @Override
                  public void performScene(int postion, int status) {
                        // Same toggle for action rows: status 2 sets oper 1, and anything else
                        // sets oper 2.
                        if (2 == status) {
                              eList.get(postion).setOper(1);
                        } else {
                              eList.get(postion).setOper(2);
                        }
                        eAdapter.notifyDataSetChanged();
                  }
            });
            rvEswipe.setAdapter(eAdapter);
      }

      /*---------------------- 侧滑删除 --------------------------------------*/
      // 点击事件
      private OnSwipeMenuItemClickListener cItemClickListener = new OnSwipeMenuItemClickListener() {

            @Override
            public void onItemClick(Openable closeable, int position, int rightViewIndex) {
                  {
                        // Closes the swipe menu and remembers the row. The confirm text names the
                        // row by its name, or by its device name when the name is empty, through
                        // the confirm_del format string.
                        closeable.smoothCloseMenu();
                        positions = position;
                        RoomEnity mRoom = cList.get(position);
                        String name = mRoom.getName();
                        String mName = TextUtils.isEmpty(name) ? mRoom.getDevicename() : name;
                        String desc = String.format(getResources().getString(R.string.confirm_del), mName);
                        CustomDialogUtils.tips(TriggeringSceneActivity.this, getString(R.string.del_scenario), desc, new IDialogCallback() {
                              @Override
                              public void onOk(Dialog dialog) {
                                    if (dialog != null) {
                                          dialog.dismiss();
                                    }
                                    // Removes the row at the stored positions index, not the
                                    // callback's position parameter, then redraws.
                                    cList.remove(positions);
                                    cAdapter.notifyDataSetChanged();
                              }
                              @Override
                              public void onDismiss(Dialog dialog) {
                                    if(dialog!=null){
                                          dialog.dismiss();
                                    }
                              }
                        });
                  }
            }
      };


      // 点击事件
      private OnSwipeMenuItemClickListener eItemClickListener = new OnSwipeMenuItemClickListener() {

            @Override
            public void onItemClick(Openable closeable, int position, int rightViewIndex) {
                  // Same delete flow for action rows: record the index, confirm by name or device
                  // name, remove from eList on OK.
                  closeable.smoothCloseMenu();
                  positions = position;
                  RoomEnity mRoom = eList.get(position);
                  String name = mRoom.getName();
                  String mName = TextUtils.isEmpty(name) ? mRoom.getDevicename() : name;
                  String desc = String.format(getResources().getString(R.string.confirm_del), mName);
                  CustomDialogUtils.tips(TriggeringSceneActivity.this, getString(R.string.del_scenario), desc, new IDialogCallback() {
                        @Override
                        public void onOk(Dialog dialog) {
                              if (dialog != null) {
                                    dialog.dismiss();
                              }
                              // Uses the shared positions field set just above when this row's
                              // menu item was tapped.
                              eList.remove(positions);
                              eAdapter.notifyDataSetChanged();
                        }
                        @Override
                        public void onDismiss(Dialog dialog) {
                              if(dialog!=null){
                                    dialog.dismiss();
                              }
                        }
                  });
            }
      };

      /**
       * 设置item
       */
      SwipeMenuCreator deleteMenuCreator = new SwipeMenuCreator() {
            // Both lists share this creator, so every row gets one delete item, a d60 square with
            // icon and text, added to the menu passed in.
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, int position) {
                  int size = getResources().getDimensionPixelSize(R.dimen.d60);
                  SwipeMenuItem deleteItem = new SwipeMenuItem(TriggeringSceneActivity.this).setBackgroundDrawable(R.color.left_sliding_bg_color)
                        .setImage(R.drawable.icon_delete)
                        .setText(TriggeringSceneActivity.this.getString(R.string.delete))
                        .setTextColor(TriggeringSceneActivity.this.getResources().getColor(R.color.text_color_9))
                        .setTextSize(14)
                        .setWidth(size)
                        .setHeight(size);
                  leftMenu.addMenuItem(deleteItem);
            }
      };

      /**
       * 添加场景
       */
      private void addScene() {
            // Starts with the addScene URL and changes it to updateScene when editing. A blank
            // name stops the save and opens the name dialog instead.
            String url = GlobalConfig.getServiceUrl("addScene");
            HashMap<String, Object> params = new HashMap<String, Object>();
            List<Map<String, Object>> condition = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> action = new ArrayList<Map<String, Object>>();
            String name = tvSceneName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                  T.show(this, getString(R.string.input_scene_name), 3);
                  updateSceneName();
                  return;
            }
            // Each condition row becomes a map of udid, oper, endpoint and type 2; action rows
            // below get type 1. Order in each list is kept.
            if (cList != null && cList.size() > 0) {
                  for (RoomEnity v : cList) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("udid", v.getUdid());
                        map.put("oper", v.getOper());
                        map.put("type", 2);
                        map.put("endpoint", v.getEndpoint());
                        condition.add(map);
                  }
            }
            if (eList != null && eList.size() > 0) {
                  for (RoomEnity v : eList) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("udid", v.getUdid());
                        map.put("oper", v.getOper());
                        map.put("type", 1);
                        map.put("endpoint", v.getEndpoint());
                        action.add(map);
                  }
            }
            // Editing sends the existing scene id as a string under "sid".
            if (1 == isUpdate) { // 修改
                  url = GlobalConfig.getServiceUrl("updateScene");
                  params.put("sid", entity.getSid() + "");
            }
            // action has one map per eList row, so this stops the save when there are no action
            // rows; an empty condition list is still accepted.
            if ((eList == null || 1 > eList.size()) && 1 > action.size()) {
                  T.show(this, getString(R.string.perfect_scene_info), 3);
                  return;
            }
            // Scalar values go as strings, for example operType 2 becomes "2". week and time are
            // sent empty, and enabled is always "1".
            params.put("uid", GlobalApplication.getInstance().user.getUid() + "");
            params.put("type", operType + ""); // 触发类型 1：手动触发 2:环境触发
            params.put("name", name);
            params.put("icon", iconName);
            params.put("week", "");
            params.put("time", "");
            params.put("condition", condition);
            params.put("action", action);
            params.put("enabled", "1");
            // Marks the next mHandler reply as a save result, only once the save is sent.
            flag = 1;
            SceneAPI.addScene(this, mHandler, url, params);
      }
      /**
       * 更新场景名称
       */
      private void updateSceneName() {
            // Shows a name dialog. Confirm trims the input; empty input gets a toast and the
            // dialog stays open. Otherwise the dialog closes and the name goes into tvSceneName,
            // which addScene reads.
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.dialog_update_nickname, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            final EditText etNickname = (EditText) view.findViewById(R.id.et_nickname);
            tvName.setText(this.getString(R.string.scene_name));
            etNickname.setHint(this.getString(R.string.scene_name));
            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            sDialog = new Dialog(this, R.style.mydialog);
            sDialog.setContentView(view);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        // trim() means input made only of spaces counts as empty and is rejected.
                        String name = etNickname.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                              Toast.makeText(TriggeringSceneActivity.this, TriggeringSceneActivity.this.getString(R.string.enter_nickname), Toast.LENGTH_SHORT).show();
                              return;
                        }
                        if (sDialog != null) {
                              sDialog.dismiss();
                        }
                        tvSceneName.setText(name);
                  }
            });
            // 获取屏幕尺寸
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
            // The content is at least 100dp tall and 80% of the default display's width, for
            // example 864px on a 1080px display.
            int height = ScreenUtils.dip2px(this, 100f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                  (int) (m.getDefaultDisplay().getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            lLayout_bg.setMinimumHeight(height);
            lLayout_bg.setLayoutParams(params);
            sDialog.show();
      }
      // 设置背景
      private void setListBackground(boolean isData) {
            // true shows both lists and hides both placeholders, and false does the reverse;
            // onActivityResult later switches each section separately.
            if (isData) {
                  prvCMsg.setVisibility(View.VISIBLE);
                  prvEMsg.setVisibility(View.VISIBLE);
                  llConditionNdata.setVisibility(View.GONE);
                  llExecuteNdata.setVisibility(View.GONE);
            } else {
                  prvCMsg.setVisibility(View.GONE);
                  prvEMsg.setVisibility(View.GONE);
                  llConditionNdata.setVisibility(View.VISIBLE);
                  llExecuteNdata.setVisibility(View.VISIBLE);
            }
      }

}
