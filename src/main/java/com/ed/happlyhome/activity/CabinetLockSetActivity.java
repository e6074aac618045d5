/*
 * Shows one lock's name with rename and log entries. A rename goes through a dialog: the trimmed
 * name is kept in newName and sent with the lock's netaddr, endpoint and gateway snid. Only on a
 * success reply is it copied into the entity and the label and posted on the EventBus, so other
 * screens can update the device. The log entry forwards the same extras that opened this screen.
 */
package com.ed.happlyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.toast.T;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 柜锁设置: for the cabinet lock in the extra "entity" (SmartLockActivity's extras): rename it
 * (updateDeviceName, then CloudEvent 1009 as SmartLockActivity posts it) and open its unlock log.
 */
public class CabinetLockSetActivity extends BaseActivity {
    private DeviceEntity entity;
    /**
     * Kept so it can be passed unchanged to the log screen, which therefore receives the same
     * "entity" extra.
     */
    private Bundle bundle;
    private TextView tvName;
    /**
     * Holds the name last sent; the Handler reads it, so a reply is applied with the most recent
     * name entered.
     */
    private String newName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cabinet_lock_set;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getString(R.string.sdk_cabinet_lock_settings));

        bundle = getIntent().getExtras();
        if (bundle != null)
            entity = (DeviceEntity) bundle.getSerializable("entity");
        // Without a device nothing below can work, so the screen closes at once; the return leaves
        // tvName and the click listeners unset.
        if (entity == null) {
            T.showLong(this, getString(R.string.request_parameter_error));
            finish();
            return;
        }
        tvName = findViewById(R.id.tv_sdk_name);
        tvName.setText(entity.getDevicename());
        findViewById(R.id.tv_sdk_rename).setOnClickListener(this);
        findViewById(R.id.tv_sdk_log).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_sdk_rename:
                rename();
                break;
            case R.id.tv_sdk_log:
                // Reaching here means entity was found, so bundle is non-null and the log screen
                // gets the extras.
                pageSwitch(LockLogActivity.class, bundle, false);
                break;
            default:
                break;
        }
    }

    private void rename() {
        final EditText etName = new EditText(this);
        etName.setText(entity.getDevicename());
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_lock_name))
                .setView(etName)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = etName.getText().toString().trim();
                        // An empty name only shows the prompt text again; the dialog closes
                        // anyway, so the user must open it once more.
                        if (TextUtils.isEmpty(name)) {
                            T.show(CabinetLockSetActivity.this, getString(R.string.update_lock_name), 10);
                            return;
                        }
                        newName = name;
                        DeviceControlAPI.modifyDeviceName(CabinetLockSetActivity.this, entity.getNetaddr(),
                                entity.getEndpoint(), entity.getGatewaySnid(), name, mHandler);
                    }
                })
                .show();
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed rename leaves the entity, the label and other screens unchanged.
            if (HttpRequestCode.REQUEST_SUCCESS != msg.what)
                return;
            T.show(CabinetLockSetActivity.this, getString(R.string.modify_success), 10);
            entity.setDevicename(newName);
            tvName.setText(newName);
            // Payload for event subscribers: the device udid, operType set to 1, and the new name
            // under devName.
            Map<String, Object> mp = new HashMap<>();
            mp.put("udid", entity.getUdid());
            mp.put("operType", 1);
            mp.put("devName", newName);
            CloudEvent msgEvent = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
            msgEvent.setData(mp);
            EventBus.getDefault().post(msgEvent);
        }
    };
}
