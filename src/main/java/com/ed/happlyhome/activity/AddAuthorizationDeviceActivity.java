/*
 * Loads a list of devices into a simple text list, then lets the user pick one and enter an
 * account to authorize on it. One Handler serves both network calls, and operModel, set just
 * before each call, tells it whether a reply is the list or the authorization result. The list
 * reply fills dList and the parallel row labels, and a successful authorization reports RESULT_OK
 * and finishes.
 */
package com.ed.happlyhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.entity.AuthorizationDeviceEntity;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加授权设备: lists the user's own devices (myDevice, as the family-share picker does); tapping one asks
 * for an account and authorizes it (addDeviceAuthoriz). Success returns RESULT_OK, on which
 * AuthorizationActivity reloads its list.
 */
public class AddAuthorizationDeviceActivity extends BaseActivity {
    /**
     * At most this many entries are requested, all in one page, so no further pages are ever
     * fetched.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Kept in the same order as rows, so a tapped row's position indexes the matching device here.
     */
    private final List<AuthorizationDeviceEntity> dList = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;
    // 1 = device list request, 2 = authorization request: tells mHandler which reply it holds.
    private int operModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_authorization_device;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getString(R.string.authorization_device));

        ListView lvList = findViewById(R.id.lv_sdk_list);
        tvEmpty = findViewById(R.id.tv_sdk_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askAccount(dList.get(position));
            }
        });

        // Must be set before the call so the Handler reads the reply as the device list.
        operModel = 1;
        DeviceAPI.getFamilyMember(this, 1, PAGE_SIZE, mHandler, true);
    }

    private void askAccount(final AuthorizationDeviceEntity device) {
        final EditText etAccount = new EditText(this);
        etAccount.setHint(getString(R.string.sdk_authorize_account_hint));
        etAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this)
                .setTitle(device.getDevicename())
                .setView(etAccount)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String account = etAccount.getText().toString().trim();
                        // The dialog still closes after OK, so an empty account only shows the
                        // message and the user has to tap the device again.
                        if (TextUtils.isEmpty(account)) {
                            T.show(AddAuthorizationDeviceActivity.this, getString(R.string.enter_account), 10);
                            return;
                        }
                        // Set before the request so the Handler treats the reply as an
                        // authorization result.
                        operModel = 2;
                        DeviceAPI.addDeviceAuthoriz(AddAuthorizationDeviceActivity.this, device.getUdid(), account, mHandler);
                    }
                })
                .show();
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On failure the data is left as it was; only a failed list load refreshes the empty
            // text, and a failed authorization shows nothing.
            if (HttpRequestCode.REQUEST_SUCCESS != msg.what) {
                if (1 == operModel)
                    showEmpty();
                return;
            }
            if (1 == operModel) {
                // Both lists are cleared first so a reload replaces the old entries; if the JSON
                // is empty, null or unparsable, the list ends up empty and the empty text shows.
                dList.clear();
                rows.clear();
                String value = (String) msg.obj;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        List<AuthorizationDeviceEntity> data = JSON.parseArray(value, AuthorizationDeviceEntity.class);
                        if (data != null)
                            dList.addAll(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Label example: devicename "Door" with etypename "Lock" gives "Door  (Lock)"; a
                // null etypename gives just "Door".
                for (AuthorizationDeviceEntity d : dList)
                    rows.add(d.getDevicename() + (d.getEtypename() == null ? "" : "  (" + d.getEtypename() + ")"));
                adapter.notifyDataSetChanged();
                showEmpty();
            } else {
                T.show(AddAuthorizationDeviceActivity.this, getString(R.string.equipment_authorized), 10);
                // RESULT_OK tells the calling screen that an authorization was added.
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Shows the empty text only while dList has no entries, so an earlier list that survived a
     * failed reload keeps it hidden.
     */
    private void showEmpty() {
        tvEmpty.setText(getString(R.string.data_empty));
        tvEmpty.setVisibility(dList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_left)
            finish();
    }
}
