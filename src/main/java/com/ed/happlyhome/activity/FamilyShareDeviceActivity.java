/*
 * Lists the user's devices that can be shared, page by page, lets the user tick rows, and sends
 * the ticked devices' udids to the server when the title bar's right button is tapped. Pull down
 * reloads page 1 and replaces the list. Pull up asks for the next page and appends it, winding
 * pageNum back if that page is empty or fails. All replies come to mHadler, which reads operModel
 * (1 for the list, 2 for the share) to decide how to handle them. A successful share sets
 * RESULT_OK and closes the screen.
 */
package com.ed.happlyhome.activity;

import android.app.Activity;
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
import com.ed.happlyhome.adapter.DeviceShareSetAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FamilyShareDeviceActivity extends BaseActivity {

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

    private SwipeMenuRecyclerView rvSwipe;
    private DeviceShareSetAdapter adapter;
    private List<DeviceEntity> seList;
    /**
     * pageNum starts at 1 and moves by one per pull; pageSize is sent with every list request.
     */
    private int pageNum = 1;//页码
    private int pageSize = 10;//每页记录数
    private int isSliding = 1;//是否滚动标记  1：下拉 2： 上拉
    //刷新或分享操作
    private int operModel = 1;
    //记录下标
    private int positions = 0;

    /**
     * 下拉，上拉监听事件
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            // The pull callbacks start a thread that only posts back to the UI thread, so
            // isSliding, pageNum and the request are all handled on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSliding = 1;
                            // A pull down starts over from page 1; its reply then clears seList
                            // before adding rows.
                            pageNum = 1;
                            getFamilyMember(false);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSliding = 2;
                            // E.g. with page 2 loaded, pulling up asks for page 3. If that reply
                            // is empty, an error or bad JSON, the handler sets pageNum back to 2,
                            // so the next pull asks for page 3 again.
                            pageNum = pageNum + 1;
                            getFamilyMember(false);
                        }
                    });
                }
            }).start();
        }
    };
    /**
     * Tapping a row flips its oper flag between 1 (chosen) and 0; any other value is left
     * unchanged. The whole adapter is redrawn so the row shows its new state.
     */
    private DeviceShareSetAdapter.ClickListener click = new DeviceShareSetAdapter.ClickListener() {
        @Override
        public void OnClick(int position) {
            positions = position;
            int oper = (seList.get(position)).getOper();
            if (1 == oper) {
                (seList.get(position)).setOper(0);
            } else if (0 == oper) {
                (seList.get(position)).setOper(1);
            }
            adapter.notifyDataSetChanged();
        }
    };
    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every reply, success or error, ends the pull animation first, so an early return
            // below does not leave the refresh indicator running.
            prvMsg.onRefreshComplete();
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    if (1 == operModel) {
                        //设备列表
                        String result = (String) msg.obj;
                        // An empty body returns before the visibility block, so the views stay as
                        // they were.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            List<DeviceEntity> tempList = JSON.parseArray(result, DeviceEntity.class);
                            if (null != tempList && tempList.size() > 0) {
                                if (1 == isSliding) {
                                    seList.clear();
                                }
                                seList.addAll(tempList);
                                adapter.notifyDataSetChanged();
                                // A successful page then goes on to the visibility block.
                            } else {
                                if (2 == isSliding) {
                                    pageNum = pageNum - 1;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (2 == isSliding) {
                                //反向操作，以便再次点击上拉加载
                                pageNum = pageNum - 1;
                            }
                        }
                    } else if (2 == operModel) {
                        //添加共享设备
                        T.show(FamilyShareDeviceActivity.this, getString(R.string.share_success), 10);
                        // RESULT_OK tells the calling screen to reload its shared devices before
                        // this screen closes.
                        setResult(Activity.RESULT_OK,new Intent());
                        finish();
                    }

                    // Reached after a list reply with a non-empty body. With no devices, the list and
                    // the share button are hidden.
                    if (null != seList && 1 <= seList.size()) {
                        rvSwipe.setVisibility(View.VISIBLE);
                        ivRight.setVisibility(View.VISIBLE);
                        llNotData.setVisibility(View.GONE);
                    } else {
                        rvSwipe.setVisibility(View.GONE);
                        ivRight.setVisibility(View.GONE);
                        llNotData.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    // Only a failed pull-up of the list rolls pageNum back; a failed share leaves
                    // paging alone.
                    if (1 == operModel && 2 == isSliding) {
                        pageNum = pageNum - 1;
                    }
                    String msgErr = ErrorCodeUtils.getErrorCode(FamilyShareDeviceActivity.this, msg.what);
                    T.show(FamilyShareDeviceActivity.this, msgErr, 10);
                    break;
            }

        }
    };

    /**
     * 分享给Family
     */
    private void addFamilyMember(boolean before) {
        // Does nothing when the list is empty. alarmIds is sized for every row but is filled from
        // the front only with chosen rows, with t counting them.
        if (null != seList && 1 <= seList.size()) {
            int[] alarmIds = new int[seList.size()];
            boolean flags = true;
            int t = 0;
            for (DeviceEntity deviceEntity : seList) {
                if (1 == deviceEntity.getOper()) {
                    alarmIds[t] = deviceEntity.getUdid();
                    t++;
                    flags = false;
                }
            }

            // flags stays true when no row has oper 1, so a tip is shown and no request is sent.
            if (flags) {
                T.show(this, getString(R.string.tips_choose_share_device), 10);
                return;
            }

            operModel = 2;
            // The array is cut to the t filled slots; e.g. 5 rows with rows 1 and 3 chosen send an
            // array of 2 udids.
            alarmIds = Arrays.copyOf(alarmIds, t);
            DeviceAPI.addFamilyMember(this, mHadler, alarmIds, before);
        }
    }

    /**
     * 查询可分享设备列表
     */
    private void getFamilyMember(boolean before) {
        // Sets operModel to 1 before the request so the reply is parsed as a page of devices;
        // pageNum and pageSize are read at call time.
        operModel = 1;
        DeviceAPI.getFamilyMember(this, pageNum, pageSize, mHadler, before);
    }

    private void setShareDevice() {
        seList = new ArrayList<>();
        // BOTH enables pull down to reload and pull up to load more.
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        prvMsg.setOnRefreshListener(refreshListener2);
        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceShareSetAdapter(FamilyShareDeviceActivity.this, seList);
        adapter.setClickListener(click);
        rvSwipe.setAdapter(adapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.family_share_device));
        ivRight.setText(getString(R.string.share));
        // ivRight serves as the text button that sends the share.
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setTextColor(getResources().getColor(R.color.font_text_blue));
        ivBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        GlobalApplication.getInstance().setActivity(this);
        // The list and adapter are set up before the first request so the reply has a list to
        // fill. The first load passes true for before, while pulls pass false.
        setShareDevice();
        getFamilyMember(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.iv_left) {
            finish();
        }else if(i == R.id.iv_right) {
            //确认分享
            addFamilyMember(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_share_device;
    }
}
