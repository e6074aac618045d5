/*
 * Lets the user choose which push provider's token the cloud account uses. onCreate runs initView,
 * which binds the rows and click listener, before initData, which needs those views: it greys out
 * each provider whose static token in VIAMainActivity is empty, restores the last choice from the
 * default shared preferences and registers on EventBus. Row taps go through setEnable, which moves
 * the check icon, sets the global InitWelbeRia.mPushType and records pushType. Only when
 * onBackPressed runs is the chosen token, prefixed with A:, H: or M:, sent with pushTokenUpdate
 * and saved together with pushType. A disconnect or duplicate-login CloudEvent closes the screen.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.APPChannelManager;
import com.privaria.widget.dialogs.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welberia.com.general.mysafelock.lock.VIAMainActivity;
import welberia.com.general.privaria.InitWelbeRia;

public class PushManageActivity extends BaseActivity implements View.OnClickListener
{
  private static final      String         TAG              = PushManageActivity.class.getSimpleName();
  private ImageView mBack,mIvGoogle,mIvHms,mIvMi;
  private RelativeLayout mLayoutGoogle, mLayoutWx, mLayoutHms, mLayoutMi, mLayoutPushHelp;
  private TextView mTvGoogle, mTvWx, mTvHms, mTvMi;

  /**
   * Tap gates for the rows. initData always replaces these initial true values, using token
   * emptiness for the three push rows and isWXLogin for the WX row.
   */
  private boolean enableGoogle = true;
  private boolean enableHms = true;
  private boolean enableMi = true;
  /**
   * Current choice: 0 FCM, 1 HMS, 2 Mi, or -1 while setEnable has only hit its default case;
   * onBackPressed stores it as it is under pushtype.
   */
  private int pushType = -1;
  private boolean enableWx = true;

  /**
   * Must run after initView, since every branch here touches the text and icon views that initView
   * binds.
   */
  private void initData() 
  {
    // Registered here and unregistered in onDestroy; without this, EventOnCloudSocketEvent never
    // fires.
    EventBus.getDefault().register(this);
    // item_tag_font_color marks a provider whose token exists, item_value_font_color one with no
    // token; the same pattern repeats for HMS, Mi and WX.
    if (!TextUtils.isEmpty(VIAMainActivity.fcmToken)) {
      mTvGoogle.setTextColor(this.getResources().getColor(R.color.item_tag_font_color));
      enableGoogle = true;
    } else {
      mTvGoogle.setTextColor(this.getResources().getColor(R.color.item_value_font_color));
      enableGoogle = false;
    }

    if (!TextUtils.isEmpty(VIAMainActivity.hmsToken)) {
      mTvHms.setTextColor(this.getResources().getColor(R.color.item_tag_font_color));
      enableHms = true;
    } else {
      mTvHms.setTextColor(this.getResources().getColor(R.color.item_value_font_color));
      enableHms = false;
    }

    if (!TextUtils.isEmpty(VIAMainActivity.miToken)) {
      mTvMi.setTextColor(this.getResources().getColor(R.color.item_tag_font_color));
      enableMi = true;
    } else {
      mTvMi.setTextColor(this.getResources().getColor(R.color.item_value_font_color));
      enableMi = false;
    }

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String pushToken = sharedPreferences.getString("pushtoken", "");
    int type = sharedPreferences.getInt("pushtype", -1);
    // No saved type: derive it from the stored token's prefix
    if (type == -1 && !TextUtils.isEmpty(pushToken)) {
      // A saved pushtype always wins, because the prefix is read only when pushtype is -1.
      // Example: stored token H:abc gives type 1; a token starting with any other letter leaves
      // -1, so setEnable takes its default case.
      if (pushToken.startsWith("A")) {
        type = 0;
      }else if (pushToken.startsWith("H")) {
        type = 1;
      }else if (pushToken.startsWith("M")) {
        type = 2;
      }
    }
    // The enable flags are not consulted here, so a restored choice is marked even when its token
    // is now empty; onBackPressed then skips the upload for that empty token but still saves
    // pushType.
    setEnable(type);

    if (CloudConfig.curUser().isWXLogin()) {
      mTvWx.setTextColor(this.getResources().getColor(R.color.item_tag_font_color));
      enableWx = true;
    } else {
      mTvWx.setTextColor(this.getResources().getColor(R.color.item_value_font_color));
      enableWx = false;
    }
  }

  private void initView()
  {
    mBack = (ImageView) findViewById(R.id.push_manage_back);
    mLayoutGoogle = (RelativeLayout) findViewById(R.id.push_layout_google);
    mLayoutWx = (RelativeLayout) findViewById(R.id.push_layout_wx);
    mLayoutHms = (RelativeLayout) findViewById(R.id.push_layout_hms);
    mLayoutMi = (RelativeLayout) findViewById(R.id.push_layout_mi);
    mLayoutPushHelp = (RelativeLayout) findViewById(R.id.push_layout_permission_help);
    // The permission help row is hidden when APPChannelManager.bGooglePlayChannel is set, so its
    // click case cannot be reached then.
    if (APPChannelManager.bGooglePlayChannel) {
      mLayoutPushHelp.setVisibility(View.GONE);
    }
    mTvGoogle = (TextView) findViewById(R.id.push_tv_google);
    mTvWx = (TextView) findViewById(R.id.push_tv_wx);
    mTvHms = (TextView) findViewById(R.id.push_tv_hms);
    mTvMi = (TextView) findViewById(R.id.push_tv_mi);
    mIvGoogle = (ImageView) findViewById(R.id.push_iv_google);
    mIvHms = (ImageView) findViewById(R.id.push_iv_hms);
    mIvMi = (ImageView) findViewById(R.id.push_iv_mi);

    mBack.setOnClickListener(this);
    mLayoutGoogle.setOnClickListener(this);
    mLayoutWx.setOnClickListener(this);
    mLayoutHms.setOnClickListener(this);
    mLayoutMi.setOnClickListener(this);
    mLayoutPushHelp.setOnClickListener(this);
  }

  /**
   * ThreadMode.MAIN delivers on the main thread, so the toast and finish() run there. A disconnect
   * shows network_error before closing, a duplicate login closes silently, and other event types
   * are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void EventOnCloudSocketEvent(CloudEvent EventOnCloudSocketEvent)
  {
    if (EventOnCloudSocketEvent == null) {
      return;
    }
    int EventOnCloudSocketEventype = EventOnCloudSocketEvent.getType();
    switch (EventOnCloudSocketEventype) {
      case CloudEvent.DISCONNETED_TYPE:
        GlobalApplication.getInstance();
        GlobalApplication.showToast(R.string.network_error);
        finish();
        break;
      case CloudEvent.DUPLICATE_LOGIN_TYPE:
        finish();
        break;
      default:
        break;
    }

  }

  /**
   * Saving happens here, so the choice takes effect only when the user leaves by the back key, the
   * back icon or the home item. Example: pushType 1 and hmsToken xyz sends H:xyz to the cloud and
   * stores it as pushtoken; pushType -1 leaves pushtoken untouched and stores pushtype -1.
   */
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    CloudConfig.LoginUser curUser = CloudConfig.curUser();
    // The A:, H: and M: prefixes match the letters initData checks, so a later visit can recover
    // the type from the token alone.
    switch (pushType) {
      case 0:
        if (!TextUtils.isEmpty(VIAMainActivity.fcmToken)) {
          CloudUtil.getInstance().pushTokenUpdate(curUser, "A:" + VIAMainActivity.fcmToken);
          editor.putString("pushtoken", "A:" + VIAMainActivity.fcmToken);
        }
        break;
      case 1:
        if (!TextUtils.isEmpty(VIAMainActivity.hmsToken)) {
          CloudUtil.getInstance().pushTokenUpdate(curUser, "H:" + VIAMainActivity.hmsToken);
          editor.putString("pushtoken", "H:" + VIAMainActivity.hmsToken);
        }
        break;
      case 2:
        if (!TextUtils.isEmpty(VIAMainActivity.miToken)) {
          CloudUtil.getInstance().pushTokenUpdate(curUser, "M:" + VIAMainActivity.miToken);
          editor.putString("pushtoken", "M:" + VIAMainActivity.miToken);
        }
        break;
      default:
        break;
    }
    editor.putInt("pushtype", pushType);
    // commit() writes synchronously, so the values are on disk before this method returns.
    editor.commit();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId()) {
      case R.id.push_manage_back:
        onBackPressed();
        break;
      case R.id.push_layout_google:
        // Both conditions must hold: a row without a token ignores taps, and tapping the row
        // already chosen shows no toast. The HMS and Mi cases follow the same rule.
        if (enableGoogle) {
          if (pushType != 0) {
            GlobalApplication.getInstance();
            GlobalApplication.showToast(R.string.push_choose_fcm);
            setEnable(0);
          }
        }
        break;
      case R.id.push_layout_wx:
        if (enableWx) {
          // Copies a fixed text to the clipboard before the dialog opens, so it can be pasted in
          // the app that the positive button starts.
          ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          cmb.setPrimaryClip(ClipData.newPlainText(null, "VPai-Home"));

          CustomDialog.Builder tipDialog = new CustomDialog.Builder(this);
          tipDialog.setTitle(android.R.string.dialog_alert_title);
          tipDialog.setMessage(R.string.wechat_follow_tip);
          tipDialog.setPositiveButton(R.string.open_wechat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              Intent wxintent = new Intent(Intent.ACTION_MAIN);
              // The explicit ComponentName, together with FLAG_ACTIVITY_NEW_TASK, starts that
              // package's launcher activity directly.
              ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"); 
              wxintent.addCategory(Intent.CATEGORY_LAUNCHER);
              wxintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              wxintent.setComponent(cmp);
              try {
                startActivity(wxintent);
              } catch (ActivityNotFoundException e) {
                // target app not available
              }
            }
          });
          tipDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
          });
          AlertDialog tipShareDialog = tipDialog.create();
          // Tapping outside cancels the dialog; the negative button's own listener does nothing.
          tipShareDialog.setCanceledOnTouchOutside(true);
          tipShareDialog.show();
        }
        break;
      case R.id.push_layout_hms:
        if (enableHms) {
          if (pushType != 1) {
            GlobalApplication.getInstance();
            GlobalApplication.showToast(R.string.push_choose_hms);
            setEnable(1);
          }
        }
        break;
      case R.id.push_layout_mi:
        if (enableMi) {
          if (pushType != 2) {
            GlobalApplication.getInstance();
            GlobalApplication.showToast(R.string.push_choose_mi);
            setEnable(2);
          }
        }
        break;
      case R.id.push_layout_permission_help:
        // Opens PushHelpActivity, which records push_help_guide when it is created.
        startActivity(new Intent(this, PushHelpActivity.class));
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_push_manage);
    // initView must come before initData, which reads the views that initView binds.
    initView();
    initData();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * The home item goes through onBackPressed so the choice is saved; true is returned for every
   * item, including unhandled ones.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
    }
    return true;
  }

  /**
   * Maps 0 to FCM_PUSH, 1 to HMS_PUSH and 2 to MI_PUSH, showing only that row's check icon. Any
   * other value hides all three icons, sets WX_PUSH and leaves pushType as it was. The global
   * InitWelbeRia.mPushType changes at once, while the token upload waits for onBackPressed.
   */
  public void setEnable(int type)
  {
    switch (type) {
      case 0:
        mIvGoogle.setVisibility(View.VISIBLE);
        mIvHms.setVisibility(View.GONE);
        mIvMi.setVisibility(View.GONE);
        InitWelbeRia.mPushType = InitWelbeRia.PushType.FCM_PUSH;
        pushType = 0;
        break;
      case 1:
        mIvGoogle.setVisibility(View.GONE);
        mIvHms.setVisibility(View.VISIBLE);
        mIvMi.setVisibility(View.GONE);
        InitWelbeRia.mPushType = InitWelbeRia.PushType.HMS_PUSH;
        pushType = 1;
        break;
      case 2:
        mIvGoogle.setVisibility(View.GONE);
        mIvHms.setVisibility(View.GONE);
        mIvMi.setVisibility(View.VISIBLE);
        InitWelbeRia.mPushType = InitWelbeRia.PushType.MI_PUSH;
        pushType = 2;
        break;
      default:
        mIvGoogle.setVisibility(View.GONE);
        mIvHms.setVisibility(View.GONE);
        mIvMi.setVisibility(View.GONE);
        InitWelbeRia.mPushType = InitWelbeRia.PushType.WX_PUSH;
        break;
    }
  }
}
