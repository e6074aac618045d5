/*
 * Builds a list of Row objects chosen by device type, inflates each into the rows container, and
 * redraws them from mDevInfo, a JSONObject cache of device fields. The cache is filled from relay
 * replies that EventBus delivers to EventOnCloudSocketEvent. It is also written locally right
 * after each choice, so a row shows the new value before the device answers; the answer itself
 * only produces a done or failed toast. A Handler runs the wake-up Runnable, which re-posts itself
 * until onDestroy removes it, and onUserInteraction keeps the shared sLastInteract time current.
 */
package com.privaria.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.BaseActivity;
import com.privaria.camera.qrcode.MakeQrCodeActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.lock.FingerprintActivity;
import com.privaria.update.UpdateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Settings of one camera, doorbell, lock or AP box (extras "CloudDeviceInfo", "userid",
 * optional "FromCaller"). Each row sends its own relay command through CloudUtil; the current
 * values come from the device's "getdevinfo" reply, read under the same keys the setters send.
 * While the user is active here or in a sub-screen listed in sSubActivity, the device is woken
 * every 20 s.
 */
public class SettingActivity extends BaseActivity {
    private static final String TAG = "VEyes_SettingActivity";
    /**
     * Request code for the PIR period screen, matched in onActivityResult.
     */
    private static final int REQUEST_PIR_PERIOD = 1;
    private static final long WAKEUP_INTERVAL = 20 * 1000;
    /**
     * A wake-up is sent only while the last interaction is under 60 s old: 45 s after a touch it
     * is sent, and at 61 s it is skipped until the next touch.
     */
    private static final long ACTIVE_WINDOW = 60 * 1000;

    /** Screens opened from the settings; they are closed when the device is removed. */
    public static List<Activity> sSubActivity = new ArrayList<Activity>();
    /** Time of the last user interaction on the settings or one of its sub-screens. */
    public static long sLastInteract;

    private CloudDeviceInfo mDevice;
    private String mDeviceID;
    private String mUserID;
    private LinearLayout mRows;
    /**
     * Starts empty, so rows with a key show nothing until the getdevinfo reply or a local change
     * fills it.
     */
    private JSONObject mDevInfo = new JSONObject();
    /**
     * Rows in display order, walked by refreshRows.
     */
    private final List<Row> mRowList = new ArrayList<Row>();
    /**
     * Created with the activity on the main thread, so posted Runnables run on the main looper.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mWakeup = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - sLastInteract < ACTIVE_WINDOW) {
                CloudUtil.getInstance().wakeup(mDeviceID, mUserID, 30);
            }
            // Re-posted every time, idle or not; only removeCallbacks in onDestroy ends the loop.
            mHandler.postDelayed(this, WAKEUP_INTERVAL);
        }
    };

    /** One settings row: a name, a value or switch, and what a tap or toggle sends. */
    private abstract class Row {
        /**
         * String resource id, shown as the row title and as the title of the row's dialogs.
         */
        final int name;
        /**
         * Field name in mDevInfo; null for rows that read nothing from the device.
         */
        final String key;
        final boolean isSwitch;
        /**
         * Both views are set by add() before its first refresh, and toggle is only made visible
         * for switch rows.
         */
        TextView value;
        Switch toggle;

        Row(int name, String key, boolean isSwitch) {
            this.name = name;
            this.key = key;
            this.isSwitch = isSwitch;
        }

        /**
         * The default does nothing; rows override the hooks they need.
         */
        void onClick() {
        }

        void onSwitch(boolean on) {
        }

        /** Shows the value read from getdevinfo. */
        void refresh() {
        }
    }

    /** A row that picks one of several values from a list. */
    private class ChoiceRow extends Row {
        final String[] labels;
        final int[] values;

        ChoiceRow(int name, String key, String[] labels, int[] values) {
            super(name, key, false);
            this.labels = labels;
            this.values = values;
        }

        /**
         * Sends the chosen value to the device; each ChoiceRow overrides it.
         */
        void send(int v) {
        }

        @Override
        void onClick() {
            new AlertDialog.Builder(SettingActivity.this).setTitle(name)
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The value is cached right after sending, so the row shows it before
                            // any reply arrives.
                            send(values[which]);
                            put(key, values[which]);
                            refresh();
                            sent();
                        }
                    }).show();
        }

        @Override
        void refresh() {
            if (!mDevInfo.has(key)) {
                return;
            }
            int v = mDevInfo.optInt(key);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == v) {
                    value.setText(labels[i]);
                    return;
                }
            }
            // A device value missing from values is shown as the raw number, e.g. 25 for the clip
            // row.
            value.setText(String.valueOf(v));
        }
    }

    /** An on/off row; the device reports it as 1/0 (or true/false) under key. */
    private abstract class SwitchRow extends Row {
        /**
         * When true, the switch shows the opposite of the stored value; for example, "mute" 1
         * leaves the sound switch off.
         */
        final boolean inverted;

        SwitchRow(int name, String key, boolean inverted) {
            super(name, key, true);
            this.inverted = inverted;
        }

        @Override
        void refresh() {
            if (!mDevInfo.has(key)) {
                return;
            }
            Object o = mDevInfo.opt(key);
            // The device may send a Boolean or a number. optInt yields 0 for anything non-numeric,
            // which reads as off.
            boolean on = o instanceof Boolean ? (Boolean) o : mDevInfo.optInt(key) != 0;
            // The listener is detached while the state is set, so a value coming from the device
            // isn't sent back as a command.
            toggle.setOnCheckedChangeListener(null);
            // inverted != on flips the state only when inverted is true.
            toggle.setChecked(inverted != on);
            toggle.setOnCheckedChangeListener(mSwitchListener);
        }
    }

    private final CompoundButton.OnCheckedChangeListener mSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is the Row set by add().
                    Row row = (Row) buttonView.getTag();
                    row.onSwitch(isChecked);
                    // Switch rows don't write mDevInfo; the switch itself already shows the new
                    // state.
                    sent();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        mDevice = (CloudDeviceInfo) getIntent().getSerializableExtra("CloudDeviceInfo");
        mUserID = getIntent().getStringExtra("userid");
        // Without a device there is nothing to show. onDestroy still runs and copes with the
        // skipped setup.
        if (mDevice == null) {
            finish();
            return;
        }
        mDeviceID = mDevice.deviceid;
        if (mUserID == null) {
            // Falls back to the stored user id, or "" if none was saved.
            mUserID = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        }
        Log.d(TAG, "settings of " + mDeviceID + " from " + getIntent().getStringExtra("FromCaller"));
        findViewById(R.id.camera_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An empty or missing name keeps the layout's title.
        if (mDevice.devicename != null && mDevice.devicename.length() > 0) {
            ((TextView) findViewById(R.id.camera_setting_title)).setText(mDevice.devicename);
        }
        mRows = (LinearLayout) findViewById(R.id.camera_setting_rows);
        buildRows();
        // Registered before the request, so the reply has a subscriber when it arrives.
        EventBus.getDefault().register(this);
        CloudUtil.getInstance().getDeviceInfo(mDeviceID);
        // Bit 0 of the debug_flag preference, which also adds the debug rows in buildRows.
        if (isDebug()) {
            CloudUtil.getInstance().getFaceServerAddr(mDeviceID);
        }
        // Counts the opening as an interaction, so the first wake-up 20 s later is sent.
        sLastInteract = System.currentTimeMillis();
        mHandler.postDelayed(mWakeup, WAKEUP_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mWakeup);
        // isRegistered covers the case where onCreate finished early without registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch, key or trackball event on this screen resets the idle timer.
        sLastInteract = System.currentTimeMillis();
    }

    private boolean isDebug() {
        return (PreferenceManager.getDefaultSharedPreferences(this).getInt("debug_flag", 0) & 1) != 0;
    }

    private void buildRows() {
        final CloudDeviceInfo d = mDevice;
        final CloudUtil cu = CloudUtil.getInstance();
        // Any device that is neither a lock nor an AP box, doorbells included, gets the camera
        // rows.
        boolean camera = !d.isLock() && !d.isApBox();

        add(new Row(R.string.camset_nick, null, false) {
            @Override
            void onClick() {
                Intent intent = new Intent(SettingActivity.this, SetNickActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }

            @Override
            void refresh() {
                // Reads mDevice rather than the cache; the UPDATEDEVICE event updates devicename
                // and redraws.
                value.setText(mDevice.devicename);
            }
        });
        if (camera) {
            add(new SwitchRow(R.string.camset_pir, "pir", false) {
                @Override
                void onSwitch(boolean on) {
                    cu.setAlarmPir(mDeviceID, on ? 1 : 0);
                }
            });
            // Clip values 5 to 30 pair index by index with the labels from seconds().
            add(new ChoiceRow(R.string.camset_pir_clip, "pirclip", seconds(5, 10, 15, 20, 30), new int[]{5, 10, 15, 20, 30}) {
                @Override
                void send(int v) {
                    cu.setAlarmDuration(mDeviceID, v);
                }
            });
            // A siren time of 0 is labelled off by seconds().
            add(new ChoiceRow(R.string.camset_siren, "siren", seconds(0, 5, 10, 30), new int[]{0, 5, 10, 30}) {
                @Override
                void send(int v) {
                    cu.setAlarmSiren(mDeviceID, v);
                }
            });
            // There is no refresh, so the row shows no value. The period string goes to
            // SetPirPeriodActivity and comes back in onActivityResult.
            add(new Row(R.string.camset_pir_period, "period", false) {
                @Override
                void onClick() {
                    Intent intent = new Intent(SettingActivity.this, SetPirPeriodActivity.class);
                    intent.putExtra("pir_period", mDevInfo.optString("period"));
                    startActivityForResult(intent, REQUEST_PIR_PERIOD);
                }
            });
            add(new SwitchRow(R.string.camset_led_green, "green", false) {
                @Override
                void onSwitch(boolean on) {
                    cu.setLedGreen(mDeviceID, on);
                }
            });
            add(new SwitchRow(R.string.camset_led_red, "red", false) {
                @Override
                void onSwitch(boolean on) {
                    cu.setLedRed(mDeviceID, on);
                }
            });
            // Inverted on "mute": the switch means sound on, and that state is what setAudio
            // receives.
            add(new SwitchRow(R.string.camset_sound, "mute", true) {
                @Override
                void onSwitch(boolean on) {
                    cu.setAudio(mDeviceID, on);
                }
            });
            // The same setAudio name, called with an int: the volume percentage from values.
            add(new ChoiceRow(R.string.camset_volume, "level", percents(), new int[]{0, 25, 50, 75, 100}) {
                @Override
                void send(int v) {
                    cu.setAudio(mDeviceID, v);
                }
            });
        }
        // A tamper switch for doorbells and locks alike.
        if (d.isDoorBell() || d.isLock()) {
            add(new SwitchRow(R.string.camset_tamper, "tamper", false) {
                @Override
                void onSwitch(boolean on) {
                    cu.setTamper(mDeviceID, on);
                }
            });
        }
        if (d.isDoorBell()) {
            // Values 1 to 5 pair with the labels made by rings().
            add(new ChoiceRow(R.string.camset_ring, "ring", rings(), new int[]{1, 2, 3, 4, 5}) {
                @Override
                void send(int v) {
                    cu.setDingDongRing(mDeviceID, v);
                }
            });
            add(new ChoiceRow(R.string.camset_ring_volume, "volume", percents(), new int[]{0, 25, 50, 75, 100}) {
                @Override
                void send(int v) {
                    cu.setDingDongVolume(mDeviceID, v);
                }
            });
        }
        if (d.isPano()) {
            // Inverted on "allday", so a stored 1 shows the switch off.
            add(new SwitchRow(R.string.camset_all_day, "allday", true) {
                @Override
                void onSwitch(boolean on) {
                    cu.setPanoAllDayRecord(mDeviceID, on);
                }
            });
        }
        if (d.isSupportOssline()) {
            add(new ChoiceRow(R.string.camset_net_line, "netline",
                    new String[]{getString(R.string.camset_line, 1), getString(R.string.camset_line, 2)}, new int[]{0, 1}) {
                @Override
                void send(int v) {
                    cu.setOSSLine(mDeviceID, v);
                }
            });
        }
        if (d.isLock()) {
            add(new SwitchRow(R.string.camset_lock_push, "openpush", false) {
                @Override
                void onSwitch(boolean on) {
                    // Sends 1 or 0. Its reply message, su-openpush, is among those toasted in
                    // EventOnCloudSocketEvent.
                    cu.setOpenPush(mDeviceID, on ? 1 : 0);
                }
            });
            add(new Row(R.string.camset_lock_manage, null, false) {
                @Override
                void onClick() {
                    Intent intent = new Intent(SettingActivity.this, FingerprintActivity.class);
                    intent.putExtra("deviceid", mDeviceID);
                    startActivity(intent);
                }
            });
        }
        add(new Row(R.string.camset_time_zone, null, false) {
            @Override
            void onClick() {
                // offset in minutes east of UTC, daylight saving included
                int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
                // Sends the local offset, e.g. 480 at UTC+8 or -300 at UTC-5; the row keeps no
                // value.
                cu.setTimeZone(mDeviceID, minutes);
                sent();
            }
        });
        if (!d.isApBox()) {
            // langs and sexes are parallel to the labels in onClick, so the picked index selects
            // both the language code and the voice.
            final String[] langs = {"en", "en", "zh", "zh", "ja", "de", "fr", "es"};
            final String[] sexes = {"female", "male", "female", "male", "female", "female", "female", "female"};
            add(new Row(R.string.camset_language, "language", false) {
                @Override
                void onClick() {
                    String[] labels = {"English (female)", "English (male)", "中文 (女声)", "中文 (男声)",
                            "日本語", "Deutsch", "Français", "Español"};
                    new AlertDialog.Builder(SettingActivity.this).setTitle(name)
                            .setItems(labels, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cu.setLanguage(mDeviceID, langs[which], sexes[which]);
                                    // The cache, and so the row, holds the code such as "zh", not
                                    // the label.
                                    put("language", langs[which]);
                                    refresh();
                                    sent();
                                }
                            }).show();
                }

                @Override
                void refresh() {
                    value.setText(mDevInfo.optString("language"));
                }
            });
        }
        // The region codes serve as both labels and values.
        final String[] regions = {"US", "EU", "JP", "TW", "CN"};
        add(new Row(R.string.camset_region, "region", false) {
            @Override
            void onClick() {
                new AlertDialog.Builder(SettingActivity.this).setTitle(name)
                        .setItems(regions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cu.setRegion(mDeviceID, regions[which]);
                                put("region", regions[which]);
                                refresh();
                                sent();
                            }
                        }).show();
            }

            @Override
            void refresh() {
                // Shows the region code from the cache, empty until it is known.
                value.setText(mDevInfo.optString("region"));
            }
        });
        if (d.isApBox()) {
            add(new Row(R.string.camset_ap_info, null, false) {
                @Override
                void onClick() {
                    // The name and password come from askNamePassword, which only calls back with
                    // a non-empty name.
                    askNamePassword(name, new NamePassword() {
                        @Override
                        public void onEntered(String ssid, String pwd) {
                            cu.setApInfo(mDeviceID, ssid, pwd);
                        }
                    });
                }
            });
            add(new Row(R.string.camset_station_info, null, false) {
                @Override
                void onClick() {
                    askNamePassword(name, new NamePassword() {
                        @Override
                        public void onEntered(String ssid, String pwd) {
                            cu.setApStationInfo(mDeviceID, ssid, pwd);
                        }
                    });
                }
            });
        } else {
            add(new Row(R.string.camset_change_wifi, null, false) {
                @Override
                void onClick() {
                    Intent intent = new Intent(SettingActivity.this, MakeQrCodeActivity.class);
                    // The extra "change_wifi" carries the device id to the QR code screen.
                    intent.putExtra("change_wifi", mDeviceID);
                    startActivity(intent);
                }
            });
        }
        // SD card rows appear only for devices reporting a card, and never for AP boxes.
        if (d.hasSDCard() && !d.isApBox()) {
            add(new Row(R.string.camset_format_sd, null, false) {
                @Override
                void onClick() {
                    // Formatting needs confirmation, while unmounting below is sent at once.
                    confirm(R.string.camset_format_sd_confirm, new Runnable() {
                        @Override
                        public void run() {
                            cu.formatSD(mDeviceID);
                            sent();
                        }
                    });
                }
            });
            add(new Row(R.string.camset_umount_sd, null, false) {
                @Override
                void onClick() {
                    cu.umountSD(mDeviceID);
                    sent();
                }
            });
        }
        add(new Row(R.string.camset_firmware, null, false) {
            @Override
            void onClick() {
                // only the owner (usertype 1) may upgrade, as in the automatic check
                if (mDevice.usertype == 1) {
                    checkFirmware();
                }
            }

            @Override
            void refresh() {
                // The firmware number comes from mDevice and is shown through versionText.
                value.setText(versionText(mDevice.firmware));
            }
        });
        if (isDebug()) {
            add(new Row(R.string.camset_face_server, null, false) {
                @Override
                void onClick() {
                    final EditText input = new EditText(SettingActivity.this);
                    input.setText(mDevInfo.optString("ip", ""));
                    new AlertDialog.Builder(SettingActivity.this).setTitle(name).setView(input)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Expects host:port. Without a ':' parts[1] throws, a
                                    // non-numeric port throws NumberFormatException, and both end
                                    // in the failed toast.
                                    String[] parts = input.getText().toString().trim().split(":");
                                    try {
                                        // sent() runs only when both parts parse.
                                        cu.setFaceServerAddr(mDeviceID, parts[0], Integer.parseInt(parts[1]));
                                        sent();
                                    } catch (RuntimeException e) {
                                        GlobalApplication.showToast(R.string.camset_failed);
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }

                @Override
                void refresh() {
                    if (mDevInfo.has("ip")) {
                        // ip and port come from the cache, which both getdevinfo and getfaceaddr
                        // replies fill.
                        value.setText(mDevInfo.optString("ip") + ":" + mDevInfo.optInt("port"));
                    }
                }
            });
            // A debug-only choice whose labels are the bare values 0 to 2.
            add(new ChoiceRow(R.string.camset_p2p, "p2p", new String[]{"0", "1", "2"}, new int[]{0, 1, 2}) {
                @Override
                void send(int v) {
                    cu.setP2P(mDeviceID, v);
                }
            });
        }
        add(new Row(R.string.camset_unbind, null, false) {
            @Override
            void onClick() {
                confirm(R.string.camset_unbind_confirm, new Runnable() {
                    @Override
                    public void run() {
                        unbind();
                    }
                });
            }
        });
    }

    private void add(final Row row) {
        // Inflated without attaching so the parent's layout params apply, then added explicitly
        // below.
        View view = LayoutInflater.from(this).inflate(R.layout.item_camera_setting, mRows, false);
        ((TextView) view.findViewById(R.id.camera_setting_row_name)).setText(row.name);
        row.value = (TextView) view.findViewById(R.id.camera_setting_row_value);
        row.toggle = (Switch) view.findViewById(R.id.camera_setting_row_switch);
        // Switch rows react only to the toggle; all other rows react to a tap on the whole row.
        if (row.isSwitch) {
            row.toggle.setVisibility(View.VISIBLE);
            row.toggle.setTag(row);
            row.toggle.setOnCheckedChangeListener(mSwitchListener);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.onClick();
                }
            });
        }
        mRows.addView(view);
        mRowList.add(row);
        // The first draw from the cache, which is still empty in onCreate, so only rows reading
        // mDevice show values then.
        row.refresh();
    }

    private void refreshRows() {
        for (Row row : mRowList) {
            // Each row decides from the cache whether it has anything to show.
            row.refresh();
        }
    }

    /**
     * JSONObject.put can throw JSONException, e.g. for a NaN or infinite number; the error is
     * logged and the value dropped.
     */
    private void put(String key, Object value) {
        try {
            mDevInfo.put(key, value);
        } catch (Exception e) {
            Log.w(TAG, "put " + key, e);
        }
    }

    /**
     * Only confirms that the command was handed over; the device's own result toast comes later
     * from the relay reply.
     */
    private void sent() {
        GlobalApplication.showToast(R.string.camset_sent);
    }

    private String[] seconds(int... values) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // 0 gets the "off" label, so seconds(0, 5) gives "off" and the 5-second label.
            labels[i] = values[i] == 0 ? getString(R.string.camset_off) : getString(R.string.camset_seconds, values[i]);
        }
        return labels;
    }

    private static String[] percents() {
        return new String[]{"0%", "25%", "50%", "75%", "100%"};
    }

    private String[] rings() {
        String[] labels = new String[5];
        // Labels are numbered from 1, matching the ring values 1 to 5.
        for (int i = 0; i < 5; i++) {
            labels[i] = getString(R.string.camset_ring_n, i + 1);
        }
        return labels;
    }

    /** Firmware number as shown elsewhere: the last three digits, e.g. 137 as "1.3.7". */
    private static String versionText(int v) {
        // Only the last three decimal digits count, e.g. 20318 gives "3.1.8".
        return (v / 100 % 10) + "." + (v / 10 % 10) + "." + (v % 10);
    }

    private void confirm(int message, final Runnable action) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action runs only on OK; Cancel just closes the dialog.
                        action.run();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private interface NamePassword {
        void onEntered(String name, String password);
    }

    private void askNamePassword(int title, final NamePassword callback) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint(R.string.camset_name);
        name.setSingleLine(true);
        final EditText pwd = new EditText(this);
        pwd.setHint(R.string.camset_password);
        pwd.setSingleLine(true);
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        box.addView(name);
        box.addView(pwd);
        new AlertDialog.Builder(this).setTitle(title).setView(box)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ssid = name.getText().toString().trim();
                        // An empty name sends nothing, and the dialog still closes.
                        if (ssid.length() == 0) {
                            return;
                        }
                        // The password is sent untrimmed and may be empty.
                        callback.onEntered(ssid, pwd.getText().toString());
                        // The sent toast follows the callback, so it appears only when a name was
                        // given.
                        sent();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Asks the firmware server about this device and opens FWUpgradeActivity if newer exists. */
    private void checkFirmware() {
        // UpdateManager checks a list; this one holds only this device.
        ArrayList<CloudDeviceInfo> list = new ArrayList<CloudDeviceInfo>(Arrays.asList(mDevice));
        new UpdateManager(getApplicationContext(), list, new UpdateManager.UMListener() {
            @Override
            public void onFinish(final boolean canupgrade, final JSONObject result) {
                // Moves the result to the main thread before touching the UI.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the check ran.
                        if (isFinishing()) {
                            return;
                        }
                        if (!canupgrade) {
                            GlobalApplication.showToast(R.string.camset_firmware_latest);
                            return;
                        }
                        Intent intent = new Intent(SettingActivity.this, FWUpgradeActivity.class);
                        intent.putExtra("fw_deviceid", mDeviceID);
                        intent.putExtra("fw_userid", mUserID);
                        // The server's version, changelog and both download URLs are handed on to
                        // FWUpgradeActivity.
                        intent.putExtra("fw_new_version", result.optInt("version"));
                        intent.putExtra("fw_current_version", versionText(mDevice.firmware));
                        intent.putExtra("fw_new_changelog", result.optString("changelog"));
                        intent.putExtra("fw_new_url", result.optString("url"));
                        intent.putExtra("fw_new_url2", result.optString("url2"));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void unbind() {
        CloudConfig.LoginUser user = CloudConfig.curUser();
        // The unbind request is sent without waiting for its outcome before the screens close.
        CloudUtil.getInstance().cancelBondDeviceReq(user.unionid, user.nickname, mDevice.serialnum, mDeviceID);
        // Iterates over a copy, so changes to sSubActivity during the finish calls can't disturb
        // the loop.
        for (Activity a : new ArrayList<Activity>(sSubActivity)) {
            a.finish();
        }
        sSubActivity.clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data updates the period.
        if (requestCode == REQUEST_PIR_PERIOD && resultCode == RESULT_OK && data != null) {
            String period = data.getStringExtra("result");
            if (period != null) {
                CloudUtil.getInstance().setPirPeriod(mDeviceID, period);
                // Cached so a later visit to the period screen starts from it; the row itself
                // shows no value.
                put("period", period);
                sent();
            }
        }
    }

    /**
     * Delivered on the main thread, so the handler may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case CloudEvent.RELAY_TYPE: {
                JSONObject jso = event.getJso();
                // Replies for other devices share this event type and are ignored by their "peer".
                if (jso == null || !mDeviceID.equals(jso.optString("peer"))) {
                    return;
                }
                String msg = jso.optString("msg");
                // Every key of the reply, msg and peer included, is merged into the cache before
                // all rows redraw.
                if ("getdevinfo".equals(msg) || "getfaceaddr".equals(msg)) {
                    java.util.Iterator<String> keys = jso.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        put(k, jso.opt(k));
                    }
                    refreshRows();
                } else if (msg.startsWith("set") || msg.equals("formatsd") || msg.equals("unmountsd")
                        || msg.equals("su-openpush")) {
                    // For command replies, result 0 shows done and anything else failed; a reply
                    // without a result key shows nothing.
                    if (jso.has("result")) {
                        GlobalApplication.showToast(jso.optInt("result") == 0
                                ? R.string.camset_done : R.string.camset_failed);
                    }
                }
                break;
            }
            case CloudEvent.UPDATEDEVICE_TYPE: {
                JSONObject jso = event.getJso();
                // An event without "deviceid" counts as this device, through the optString
                // default.
                if (jso != null && mDeviceID.equals(jso.optString("deviceid", mDeviceID))) {
                    // A missing "nick" gives an empty name.
                    mDevice.devicename = jso.optString("nick");
                    ((TextView) findViewById(R.id.camera_setting_title)).setText(mDevice.devicename);
                    refreshRows();
                }
                break;
            }
            default:
                break;
        }
    }
}
