/*
 * Lists the device types a user can add in a three-column grid, with a column of group radio
 * buttons, and sends a tapped type to its setup screen. initView sends the first request through
 * DeviceAPI. That reply and every later per-group reply arrive in mHandler, which reads the oper
 * field to choose how to parse them and refills dtList, the list the adapter shows. Tapping a
 * group button calls getDeviceList, which switches oper to 2 before querying with the group id.
 * Opening the scanner first checks the camera permission; without it, the extras wait in
 * scanBundle until setPermission gets an answer.
 */
package com.ed.happlyhome.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.DeviceTypeAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.DeviceTypeEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.PermissionUtils;
import com.ed.happlyhome.utils.ScreenUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.camera.qrcode.BondDeviceActivity;
import com.widgetlibrary.pulltorefresh.library.DividerItemDecoration;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zxing.ZXingHelper.android.CaptureActivity;

public class ChooseDeviceTypeActivity extends BaseActivity{
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.v_title_line)
    View vLine;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.rg_group)
    RadioGroup rgGroup;
    /**
     * Created in initView and afterwards only cleared and refilled in place, because the adapter
     * holds this same list instance; assigning a new list would leave the grid showing stale rows.
     */
    private List<DeviceTypeEntity> dtList = null;
    private DeviceTypeAdapter adapter = null;
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * This screen's own launch extras, passed on unchanged and only to CabinetLockActivity.
     */
    private Bundle bundles = null;
    // Extras handed to the scanner once the camera permission request is answered.
    private Bundle scanBundle = null;
    // 1: initial type list with groups, 2: device list of a selected group
    private int oper = 1;
    /**
     * Only permission[0] is read, in the grid click check before the scanner opens.
     */
    private String[] permission = {
        Manifest.permission.CAMERA
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_device_type;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {
        bundles = getIntent().getExtras();
        ivBack.setOnClickListener(this);
        ivRightImg.setOnClickListener(this);
        ivRight.setVisibility(View.GONE);
        vLine.setVisibility(View.INVISIBLE);
        tvTitle.setText(getString(R.string.choose_device_type));
        dtList = new ArrayList();
        // The reply reaches mHandler while oper is still 1, so it is parsed as an object with
        // "data" and "group" fields.
        DeviceAPI.getDeviceType(this,mHandler);
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvMsg.getRefreshableView();
        // Three columns, so a list of 7 types fills rows of 3, 3 and 1.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 3);
        rvSwipe.setLayoutManager(linearLayoutManager);
        rvSwipe.addItemDecoration(new DividerItemDecoration(this, 2, R.color.line_color));
        adapter = new DeviceTypeAdapter(this, dtList);
        // Grid taps go to clickListener, which maps the tapped position back into dtList.
        adapter.setClickListener(clickListener);
        rvSwipe.setAdapter(adapter);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right_img:
                // The title-bar scan button opens the scanner with no extras when the camera
                // permission is already held.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA))
                    pageSwitch(CaptureActivity.class,null,true);
                else { scanBundle = null; setPermission(); }
                break;
            default:
                break;
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String; a null or empty body is ignored.
            String message = (String)msg.obj;
            if(!TextUtils.isEmpty(message)){
                try {
                    // oper decides the reply shape: with 1 it is an object holding a "data" list
                    // and a "group" list, with 2 it is a bare array of types.
                    if(1 == oper){
                        JSONObject jsonObject = JSON.parseObject(message);
                        String data = jsonObject.getString("data");
                        String group = jsonObject.getString("group");
                        if(!TextUtils.isEmpty(group)){
                            List<DeviceTypeEntity> groupList = JSON.parseArray(group, DeviceTypeEntity.class);
                            if(groupList != null && 0 < groupList.size()){
                                // i only marks the first group, so that group alone gets checked.
                                int i = 0;
                                for(DeviceTypeEntity dt : groupList){
                                    RadioButton radioButton = new RadioButton(ChooseDeviceTypeActivity.this);
                                    // The button id is the group's dtid, which getDeviceList later
                                    // sends as parentId.
                                    setRaidBtnAttribute(radioButton, dt.getEtypename(), dt.getDtid());
                                    rgGroup.addView(radioButton);
                                    // RadioGroup.check does not fire the button's click listener,
                                    // so no group request is sent here; the grid shows the "data"
                                    // list instead.
                                    if(0 == i) rgGroup.check(dt.getDtid());
                                    i++;
                                }
                            }
                        }

                        if(!TextUtils.isEmpty(data)){
                            List<DeviceTypeEntity> dtList = JSON.parseArray(data, DeviceTypeEntity.class);
                            // An empty list leaves the previous rows on screen.
                            if(dtList != null && 0 < dtList.size()){
                                ChooseDeviceTypeActivity.this.dtList.clear();
                                ChooseDeviceTypeActivity.this.dtList.addAll(dtList);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }else if(!TextUtils.isEmpty(message)){
                        // Once any group button has been tapped, oper stays 2 and every later
                        // reply is parsed this way.
                        List<DeviceTypeEntity> dtList = JSON.parseArray(message, DeviceTypeEntity.class);
                        if(dtList != null && 0 < dtList.size()){
                            ChooseDeviceTypeActivity.this.dtList.clear();
                            ChooseDeviceTypeActivity.this.dtList.addAll(dtList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private DeviceTypeAdapter.ClickListener clickListener = new DeviceTypeAdapter.ClickListener() {
        @Override
        public void OnClick(int position) {
            // position indexes dtList directly, matching the adapter's order.
            if(null != dtList && position <= dtList.size()){
                DeviceTypeEntity type = dtList.get(position);
                // The chosen entity is kept on the application object for later setup screens to
                // read.
                GlobalApplication.getInstance().entity = type;
                Bundle bt = new Bundle();
                // Carries the numeric type code under "type", the same key ChooseWIFIActivity
                // reads to pick its next step.
                bt.putInt("type", type.getType());

                // Dispatch by type code. Codes 1, 8, 12, 13, 14, 23 and 24 go to AddTipActivity.
                // Codes 4 and 25 go to the QR scanner, 22 (wireless gateway) to its AirKiss setup.
                // Code 3 opens the instructions, 11 and 15 go to BondDeviceActivity, and 26 goes
                // to CabinetLockActivity with this screen's own extras. Any other code shows the
                // presale text.
                if((null != type &&(IDeviceType.WIFI_OUTLET_EP100 == type.getType() || IDeviceType.WIFI_OUTLET_EP100S == type.getType() || IDeviceType.WIFI_OUTLET_EP500 == type.getType() || IDeviceType.WIFI_OUTLET_EP300 == type.getType() || IDeviceType.WIFI_OUTLET_EP200 == type.getType() || IDeviceType.WIFI_OUTLET_EP1 == type.getType())) || IDeviceType.WIFI_OUTLET_EP1_S == type.getType()){
                    pageSwitch(AddTipActivity.class, bt, true);
                }else if(null != type && IDeviceType.ZIGBEE_WIRELESS_GATEWAY == type.getType()){
                    pageSwitch(WirelessGatewayActivity.class, bt, true);
                }else if(null != type && (IDeviceType.ZIGBEE_CABLE_GATEWAY == type.getType() || IDeviceType.CELLS_ZIGBEE_GATEWAY == type.getType())){
                    // With the camera permission held the scanner opens; otherwise it opens once
                    // the asked permission is answered.
                    if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(ChooseDeviceTypeActivity.this, permission[0]))
                        pageSwitch(CaptureActivity.class,bt,true);
                    else { scanBundle = bt; setPermission(); }
                }else if(null != type && IDeviceType.ZIGBEE_DOOR_LOCK_E6 == type.getType()){
                    pageSwitch(InstructionsActivity.class, null,true);
                }else if((null != type && IDeviceType.WIFI_DOOR_LOCK_E8 == type.getType()) || IDeviceType.WIFI_SOLAR_CAMERA == type.getType())
                    pageSwitch(BondDeviceActivity.class, bt, true);
                else if(null != type && IDeviceType.SMART_CABINET_LOCK == type.getType())
                    pageSwitch(CabinetLockActivity.class, bundles, true);
                else T.show(ChooseDeviceTypeActivity.this, getString(R.string.presale_text), 10);
            }
        }
    };

    /**
     * Asks for the camera permission through RxPermissions; the consumer runs once the user
     * answers.
     */
    private void setPermission(){
        RxPermissions rxPermission = new RxPermissions(this);

        rxPermission
            .request(Manifest.permission.CAMERA)
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    // Both answers open CaptureActivity with scanBundle, which holds the gateway
                    // extras after a grid tap and null after the title-bar button.
                    if(granted){
                        pageSwitch(CaptureActivity.class, scanBundle, true);
                    }else{
                        pageSwitch(CaptureActivity.class, scanBundle, true);
                    }
                }
            });
    }

    @SuppressLint("ResourceType")
    private void setRaidBtnAttribute(RadioButton radioButton, String title, int resId){
        if(null == radioButton) return;
        radioButton.setBackgroundResource(R.drawable.radio_group_selector);
        radioButton.setTextColor(getResources().getColorStateList(R.drawable.color_radiobutton));
        radioButton.setButtonDrawable(new ColorDrawable(0));
        // Uses the group's dtid as the view id, so rgGroup.check(dtid) and getDeviceList can
        // identify the group from the button.
        radioButton.setId(resId);
        radioButton.setText(title);
        radioButton.setTextSize(16);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id at click time, which is the dtid set above.
                getDeviceList(radioButton.getId());
            }
        });
        // Gives 10 dp vertical margins around a full-width, 40 dp tall button, converted to pixels
        // for the screen density.
        int margins = ScreenUtils.dip2px(this, 10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this ,40));
        lp.setMargins(0, margins, 0, margins);
        radioButton.setLayoutParams(lp);
    }

    /**
     * Requests the device types under one group from the "v3deviceList" service URL, sending the
     * group id as "parentId".
     */
    private void getDeviceList(int parentId){
        String deviceListURL = GlobalConfig.getServiceUrl("v3deviceList");
        HashMap<String, Object> map = new HashMap<>();
        map.put("parentId", parentId);
        // Set before the request so mHandler parses the reply as a bare array; nothing sets it
        // back to 1.
        oper = 2;
        UserAPI.publicMethods(this,mHandler,deviceListURL, map);
    }
}
