/*
 * Shows one multi-gang switch panel device passed in the intent extras, and lets the user toggle
 * each gang, rename it or open its timing screen. Pushed cloud events keep the grid in step with
 * the hardware. Toggle and rename requests go through DeviceControlAPI with mHandler as the
 * callback. The shared fields position, state, oper and deviceName record the pending request, so
 * the handler knows what to update and what to broadcast. When the device is offline, a
 * full-screen dialog appears; its back icon and the back key close the activity.
 */
package com.ed.happlyhome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.SwitchAdapter;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.entity.SwitchEntity;
import com.ed.happlyhome.interfaces.DialogOnKeyDownListener;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.SpaceItemDecoration;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.toast.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SwitchInfoActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.tv_from)
    TextView tvFrom;
    @BindView(R.id.title)
    RelativeLayout title;
    @BindView(R.id.rv_switch)
    RecyclerView rvSwitch;

    /**
     * Created only when the intent carries a device with a gang list; mHandler and the event code
     * use it to redraw after changing entries in sList.
     */
    private SwitchAdapter sAdapter;
    /**
     * The same list object the adapter displays, so setting an entry's fields and then calling
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<SwitchEntity> sList;
    /**
     * Index in sList of the gang last tapped or picked for renaming. The rename dialog and
     * mHandler read it when the request is sent and when the reply arrives.
     */
    private int position = 0;
    /**
     * On/off value (0 or 1) the tapped gang had before the toggle request; on success mHandler
     * stores the opposite value.
     */
    private int state = 0;
    private DeviceEntity entity;
    /**
     * 1 while a toggle request is pending, 2 while a rename is pending. Both requests share these
     * fields, so a reply is read against whichever values were set last.
     */
    private int oper=1;
    private int flag=0;
    /**
     * Name typed in the rename dialog, kept until mHandler writes it into the list and the
     * broadcast.
     */
    private String deviceName=null;

    /**
     * The offline dialog while it exists; null after operTips(false) clears it, which lets
     * operTips tell whether one is already up.
     */
    private AlertDialog alertDialog=null;

    @Override
    protected int getLayoutId() {
        // Registration here is undone in onDestroy; EventBus throws if the same object registers
        // twice, so this must run once per instance.
        EventBus.getDefault().register(this);
        return R.layout.activity_switch_info;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initView() {
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        title.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        ivBack.setImageResource(R.drawable.selector_title_type_back);
        ivBack.setOnClickListener(this);
        flag=this.getIntent().getIntExtra("flag",0);
        initData();
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Without extras or an entity the method returns early, leaving sList and sAdapter null,
        // so no gang can be tapped.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            entity = (DeviceEntity) (bundle.get("entity"));
            if (entity==null)
                return;
            String devName=entity.getDevicename();
            // Falls back to the device type name when the user has not named the device.
            if (TextUtils.isEmpty(devName))
                devName=entity.getEtypename();

            // An isOnline of 0 means the device is offline, so the blocking dialog is shown at
            // once.
            if (0==entity.getIsOnline()){
                operTips(true);
            }

            tvTitle.setText(devName);
            tvFrom.setText(getString(R.string.belong_to)+entity.getAccount());
            if (entity.getList()!=null) {
                sList = entity.getList();
                sAdapter = new SwitchAdapter(this, sList,entity.getIsgive());
                // The span count equals the gang count, so all gangs share one row; for example,
                // three gangs give three columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, sList.size());
                rvSwitch.setLayoutManager(gridLayoutManager);
                rvSwitch.addItemDecoration(new SpaceItemDecoration(10,sList.size()));
                rvSwitch.setAdapter(sAdapter);
                //设置接口监听
                sAdapter.setOnClieck(new SwitchAdapter.Callback() {
                    @Override
                    public void onClieck(SwitchEntity list, int positions) {
                        // Records the old state and the index before sending, because the reply in
                        // mHandler only carries a result code. Example: tapping index 1 while it
                        // shows 0 sends value 1; on success, entry 1 becomes 1.
                        state=list.getIsOnOrOff();
                        position=positions;
                        if (1==list.getIsOnline()) {
                            if (state == 0) {
                                operSwitch(1,list.getEndpoint());
                            } else {
                                operSwitch(0,list.getEndpoint());
                            }
                        }else {
                            // An offline gang only shows a toast, and no request is sent.
                            T.show(SwitchInfoActivity.this,getString(R.string.not_on_line),10);
                        }

                    }

                    @Override
                    public void setTimingTask(SwitchEntity list){
                        // Hands the timing screen the device identifiers plus this gang's
                        // endpoint, which picks the gang within the panel.
                        Intent intent=new Intent(SwitchInfoActivity.this,DeviceTimingActivity.class);
                        intent.putExtra("dtid", entity.getDtid());
                        intent.putExtra("did",entity.getDid());
                        intent.putExtra("snid",entity.getGatewaySnid());
                        intent.putExtra("netaddr",entity.getNetaddr());
                        intent.putExtra("endpoint",list.getEndpoint());
                        intent.putExtra("gatewayId",entity.getGatewayId());
                        intent.putExtra("type",entity.getType());
                        startActivity(intent);
                    }

                    @Override
                    public void updateName(int positions) {
                        // The rename dialog reads position to find the gang and its current name.
                        position=positions;
                        tipUpdateDeviceName();
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if(event==null) {
            return;
        }
        // Only Zigbee-type cloud events are handled, and their data is expected to be a
        // PushEntity.
        if(event.getType() == CloudEvent.DEVICE_TYPE_ZIGBEE) {
            PushEntity pushEntity=(PushEntity) event.getData();
            if (pushEntity==null)
                return;
            // The subscriber already runs on the main thread, so runOnUiThread runs the update at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mqttMessqge(pushEntity);
                }
            });
        }
    }

    /**
     * A push applies only if it is for a switch panel with this device's network address and
     * gateway serial. Oper 0 or 1 sets the on/off value of the gang with a matching endpoint. Oper
     * 2 closes the offline dialog and oper 3 shows it; both return before the refresh.
     */
    private void mqttMessqge(PushEntity pushEntity){
        if (pushEntity!=null){
            PushContentEntity pushContentEntity=pushEntity.getContent();
            if (pushContentEntity!=null&&entity!=null&&sList!=null){
                if (IDeviceType.ZIGBEE_SWITCH_PANEL==pushContentEntity.getDeviceType()&&entity.getNetaddr().equals(pushContentEntity.getNetaddr())&&entity.getGatewaySnid().equals(pushContentEntity.getGatewaySnid())){
                    // i mirrors the loop position, so sList.get(i) is the entry whose endpoint
                    // matched.
                    int i=0;
                    for (SwitchEntity switchEntity:sList){
                        if (pushContentEntity.getEndpoint()==switchEntity.getEndpoint()){
                            if (0==pushEntity.getOper()||1==pushEntity.getOper()){
                                sList.get(i).setIsOnOrOff(pushEntity.getOper());
                            }else if (2==pushEntity.getOper()){
                                operTips(false);
                                return;
                            }else if (3==pushEntity.getOper()){
                                operTips(true);
                                return;
                            }
                        }
                        i++;
                    }
                    // Runs after the whole list is scanned, even when no endpoint matched.
                    sAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 操作开关
     */
    private void operSwitch(int value,int endpoint){
        if (entity==null)
            return;
        // Marks the pending request as a toggle; value 1 turns the gang on and 0 turns it off.
        this.oper=1;
        DeviceControlAPI.operSwitch(this,entity.getNetaddr(),endpoint,entity.getGatewaySnid(),value,mHandler);
    }

    /**
     * 设备离线
     */
    private void operTips(boolean tag){
        // true shows the offline dialog, and false dismisses it and drops the reference.
        if (tag){
            // Keeps a second dialog from stacking on one that is already showing.
            if (alertDialog!=null){
                if (alertDialog.isShowing()) {
                    return;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Dialog);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_not_line_tip, null);
            ImageView ivLeft=(ImageView)v.findViewById(R.id.iv_left);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialog=builder.create();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Passes every key on the dialog to dialogKeyListener; returning false leaves
                    // the key to the dialog's own handling.
                    DialogOnKeyDownListener l = dialogKeyListener;
                    if (l != null) {
                        l.onKeyDownListener(keyCode, event);
                    }
                    return false;
                }
            });
            // The window is sized to the full screen and given the inflated view after show();
            // window.setContentView replaces the builder's default content.
            alertDialog.show();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wl = alertDialog.getWindow().getAttributes();
            int screenwidth = ScreenUtils.getScreenWidth(SwitchInfoActivity.this);
            int screenheight = ScreenUtils.getScreenHeight(SwitchInfoActivity.this);
            wl.width = screenwidth;
            wl.height = screenheight;
            window.setAttributes(wl);
            window.setContentView(v);
        }else {
            if (alertDialog!=null){
                alertDialog.dismiss();
                alertDialog=null;
            }
        }
    }

    /**
     * msg.what carries the result code. On success, the list is updated and an
     * UPDATE_COMMON_DEVICE_STATE event is posted with the udid, the position and operType: 3 with
     * isOnOrOff for a toggle, 1 with devName for a rename. Any other code is turned into a message
     * by ErrorCodeUtils.
     */
    private Handler mHandler=new Handler(){
      @Override
      public void handleMessage(Message msg) {
          int error=msg.what;
          if (error==HttpRequestCode.REQUEST_SUCCESS){
              CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
              Map<String,Object> map = new HashMap<>();
              map.put("udid",entity.getUdid());
              map.put("position",position);
              if (1==oper){
                  map.put("operType",3);
                  // The new value is the opposite of the state recorded at the tap: 0 becomes 1,
                  // and anything else becomes 0.
                  if (state==0){
                      sList.get(position).setIsOnOrOff(1);
                      map.put("isOnOrOff",1);
                  }else {
                      sList.get(position).setIsOnOrOff(0);
                      map.put("isOnOrOff",0);
                  }
              }else if(2==oper){
                  map.put("operType",1);
                  map.put("devName",deviceName);
                  T.show(SwitchInfoActivity.this,getString(R.string.modify_success),10);
                  sList.get(position).setDevicename(deviceName);
              }
              sAdapter.notifyDataSetChanged();
              cloudEvent.setData(map);
              // Lets other screens listening on EventBus update their copy of this device.
              EventBus.getDefault().post(cloudEvent);
          }else {
              String errorInfo=ErrorCodeUtils.getErrorCode(SwitchInfoActivity.this,error);
              T.show(SwitchInfoActivity.this,errorInfo,10);
          }
      }
    };

    /**
     * 修改设备名称
     */
    private void tipUpdateDeviceName(){
        if (sList==null)
            return;
        // An isgive of 1 blocks renaming with a toast.
        if (1==entity.getIsgive()){
            T.show(this,getString(R.string.unauthorized_modification),10);
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.item_update_name, null);
        Button btnConfim=(Button)view.findViewById(R.id.btn_confim);
        EditText editText=(EditText)view.findViewById(R.id.ed_device_name);
        //1.得到CustomDialog显示的视图
        final CustomDialog dialog = new CustomDialog(this,0,0,view,R.style.DialogTheme);//创建Dialog并设置样式主题
        dialog.setCancelable(true);//设置Dialog外部是否可点击
        //2.获得dialog的window窗口
        final Window window = dialog.getWindow();
        //3.设置window属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;//设置dialog的位置居中
        // The dialog is 80% of the screen width and 30% of its height; for example, a 1080×1920
        // screen gives 864×576.
        lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);   // 宽度
        int height = ScreenUtils.getScreenHeight(this);
        lp.height = (int) (height * 0.3);    // 高度
        //4.将属性设置给窗体
        window.setAttributes(lp);
        dialog.show();//显示对话框
        // Prefills the field with the gang's current name, or the device type name when it has
        // none.
        String currentName=sList.get(position).getDevicename();
        if(TextUtils.isEmpty(currentName)) {
            currentName=entity.getEtypename();
        }
        editText.setText(currentName);
        btnConfim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceName=editText.getText().toString();
                // An empty name shows a prompt and keeps the dialog open.
                if (TextUtils.isEmpty(deviceName)){
                    T.show(SwitchInfoActivity.this,getString(R.string.input_device_name),10);
                }else {
                    dialog.cancel();
                    // Marks the pending request as a rename; position still points at the gang
                    // chosen in updateName.
                    oper=2;
                    DeviceControlAPI.modifyDeviceName(SwitchInfoActivity.this,entity.getNetaddr(),sList.get(position).getEndpoint(),entity.getGatewaySnid(),deviceName,mHandler);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back icon in the title bar closes the screen.
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the offline dialog so its window does not outlive the activity.
        if (alertDialog!=null){
            alertDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Used by the offline dialog: only the back key acts, and it closes the activity instead of
     * just the dialog.
     */
    DialogOnKeyDownListener dialogKeyListener = new DialogOnKeyDownListener() {
        @Override
        public void onKeyDownListener(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }
    };

}
