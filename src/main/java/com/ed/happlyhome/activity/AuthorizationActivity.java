/*
 * Shows the paged list of devices from DeviceAPI.getAuthorizationList in a pull-to-refresh list
 * with a swipe menu. Each row's delete item removes an authorization after a confirmation dialog,
 * and the title bar opens AddAuthorizationDeviceActivity. Replies to DeviceAPI requests arrive in
 * mHadler, which is created on the main thread. List and delete replies share that handler, so
 * operModel records which kind of request was sent last, and isSliding records whether a list
 * reply replaces seList or extends it. seList is created once and shared with the adapter, so the
 * handler updates the screen by editing seList and then calling notifyDataSetChanged. pageNum goes
 * up on pull-up and is rolled back when that page comes back empty or with an error code.
 */
package com.ed.happlyhome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.AuthorrizationDeviceAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.interfaces.IDialogCallback;
import com.ed.happlyhome.utils.CustomDialogUtils;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.OnSwipeMenuItemClickListener;
import com.widgetlibrary.pulltorefresh.library.sideslip.Openable;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenu;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuCreator;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuItem;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 授权设备
 */
public class AuthorizationActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;

    @BindView(R.id.tv_title_bar)
    TextView tvTitle;

    @BindView(R.id.iv_right)
    TextView ivRight;

    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;

    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;

    /**
     * The refreshable view inside prvMsg, set up once in showAuthorzationDevice.
     */
    private SwipeMenuRecyclerView rvSwipe;

    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * 1 means the next list reply replaces seList (first load, pull-down, return from adding); 2
     * means it is appended (pull-up).
     */
    private int isSliding = 1;

    /**
     * 1 marks the pending reply as a list page, 2 as a delete.
     */
    private int operModel = 1;

    /**
     * Row index of the pending delete; the success reply removes this index from seList.
     */
    private int position = 0;

    private List<DeviceEntity> seList;
    private AuthorrizationDeviceAdapter adapter;

    /**
     * Each pull gesture spawns a thread that only posts back to the UI thread, where the paging
     * state is set and the request is sent. Pull-down restarts at page 1; pull-up asks for the
     * next page.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSliding = 1;
                            pageNum = 1;
                            getAuthorizationList(false);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSliding = 2;
                            // Raised before the request; the handler lowers it again if the page
                            // is empty or fails. For example, pulling up from page 2 asks for page
                            // 3, and if page 3 is empty pageNum returns to 2, so the next pull-up
                            // asks for page 3 again.
                            pageNum++;
                            getAuthorizationList(false);
                        }
                    });
                }
            }).start();
        }
    };

    private AuthorrizationDeviceAdapter.ClickListener click = new AuthorrizationDeviceAdapter.ClickListener() {
        @Override
        public void OnClick(int position) {
            // Flips the row's oper flag between 1 and 0; any other value is left as it is. The
            // whole list is then redrawn.
            int oper = seList.get(position).getOper();
            if (1 == oper) {
                seList.get(position).setOper(0);
            } else if (0 == oper) {
                seList.get(position).setOper(1);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, int postion, int menuPosition) {
            closeable.smoothCloseMenu();
            // Stored in the field because the delete reply arrives later in mHadler, which removes
            // seList at this index; it must still point at the same row by then.
            AuthorizationActivity.this.position = postion;
            DeviceEntity entity = seList.get(position);
            // The dialog names the device by its device name, or by its type name when the device
            // name is empty.
            String etypename = entity.getDevicename();
            if (TextUtils.isEmpty(etypename)) {
                etypename = entity.getEtypename();
            }
            String message = String.format(getResources().getString(R.string.confirm_del), etypename);
            CustomDialogUtils.tips(AuthorizationActivity.this, getString(R.string.del_share_device), message, new IDialogCallback() {
                @Override
                public void onDismiss(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onOk(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Set just before the request, so the delete reply is read as a delete.
                    operModel = 2;
                    String url = GlobalConfig.getServiceUrl("delAuthDevice");
                    HashMap<String, Object> param = new HashMap<>();
                    // The device to delete is identified by the row's uid and udid, captured when
                    // the menu item was clicked.
                    param.put("uid", entity.getUid());
                    param.put("udid", entity.getUdid());
                    DeviceAPI.deleteAuthDevice(AuthorizationActivity.this, mHadler, url, param);
                }
            });
        }
    };

    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeMenu, int position) {
            // Every row gets one square delete item, d90 pixels wide and high.
            int width = getResources().getDimensionPixelSize(R.dimen.d90);
            SwipeMenuItem swipeMenuItem = new SwipeMenuItem(AuthorizationActivity.this).setBackgroundDrawable(R.color.left_sliding_bg_color)
                    .setImage(R.drawable.icon_delete)
                    .setTextColor(getResources().getColor(R.color.text_color_9))
                    .setText(getString(R.string.delete))
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(width);

            swipeMenu.addMenuItem(swipeMenuItem);
        }
    };

    private void getAuthorizationList(boolean isDialogShow) {
        // Every list request resets operModel, so its reply is read as a list page.
        this.operModel = 1;
        DeviceAPI.getAuthorizationList(this, mHadler, pageNum, pageSize, isDialogShow);
    }

    private void showAuthorzationDevice() {
        // Must run before the first request, since the handler writes to seList and calls the
        // adapter. The adapter keeps this same list, so seList must not be reassigned later.
        seList = new ArrayList<>();
        // BOTH enables both gestures: pull-down to reload and pull-up to load more.
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        prvMsg.setOnRefreshListener(refreshListener2);

        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(this));
        rvSwipe.setSwipeMenuItemClickListener(menuItemClickListener);
        rvSwipe.setSwipeMenuCreator(menuCreator);

        adapter = new AuthorrizationDeviceAdapter(this, seList);
        adapter.setClickListener(click);
        rvSwipe.setAdapter(adapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.authorization_device));
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setText(getString(R.string.authorization));
        ivRight.setTextColor(getResources().getColor(R.color.text_color));

        ivBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);

        GlobalApplication.getInstance().setActivity(this);

        showAuthorzationDevice();
        // Only this first load passes true; all refresh paths pass false.
        getAuthorizationList(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorization;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK reloads the list from page 1.
        if (Activity.RESULT_OK == resultCode) {
            isSliding = 1;
            pageNum = 1;
            getAuthorizationList(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;

            case R.id.iv_right:
                Intent mIntent = new Intent(AuthorizationActivity.this, AddAuthorizationDeviceActivity.class);
                startActivityForResult(mIntent, 110);
                break;
        }
    }

    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply ends the pull indicator, whether success or error, list or delete.
            prvMsg.onRefreshComplete();

            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    if (1 == operModel) {
                        if (1 == isSliding) {
                            // The list is cleared before the reply is read, so a refresh whose
                            // reply is empty or fails to parse leaves the list empty.
                            seList.clear();
                        }

                        String value = (String) msg.obj;
                        // An empty reply rolls back a pull-up page, sets the empty view from the
                        // current list and returns early.
                        if (TextUtils.isEmpty(value)) {
                            if (2 == isSliding) {
                                pageNum--;
                            }
                            llNotData.setVisibility(seList.isEmpty() ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        try {
                            // On a JSONException the error is printed and pageNum is not rolled
                            // back.
                            List<DeviceEntity> data = JSON.parseArray(value, DeviceEntity.class);
                            if (data != null && data.size() > 0) {
                                seList.addAll(data);
                            } else {
                                if (2 == isSliding) {
                                    pageNum--;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (2 == operModel) {
                        T.show(AuthorizationActivity.this, getString(R.string.del_success),  10);
                        // Removes the row stored by the swipe menu at the time of the delete
                        // request.
                        seList.remove(position);
                    }
                    if (null == seList || 1 > seList.size()) {
                        llNotData.setVisibility(View.VISIBLE);
                    } else {
                        llNotData.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                    break;
                default:
                    // Only a failed pull-up list request rolls back the page; a failed delete
                    // leaves the paging alone.
                    if (1 == operModel && 2 == isSliding) {
                        pageNum--;
                    }
                    // The error code arrives in msg.what and is turned into a message by
                    // ErrorCodeUtils.
                    String msgError = ErrorCodeUtils.getErrorCode(AuthorizationActivity.this, msg.what);
                    T.show(AuthorizationActivity.this, msgError,  10);
                    break;
            }
        }
    };
}
