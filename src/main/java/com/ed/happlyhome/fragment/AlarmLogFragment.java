/*
 * Shows a device's alarm log as a pull-to-refresh list that is fetched page by page through
 * DeviceControlAPI.lockLog. The device comes in through the constructor, and setupViews builds the
 * list and asks for page 1. A pull-down resets the page and a pull-up moves to the next one. Each
 * gesture sets flag, so the shared mHandler knows whether to replace or append rows when the reply
 * arrives. mHandler stops the pull animation, adds the parsed JSON to data and toggles the
 * empty-state text. It rolls pageNum back when a load-more fails or comes back empty.
 */
package com.ed.happlyhome.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.LockLogAdapter;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.LockLogEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警记录
 */
@SuppressLint("ValidFragment")
public class AlarmLogFragment extends BaseFragment {

    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.tv_not_notice)
    TextView tvNotData;
    private LockLogAdapter adapter;
    private SwipeMenuRecyclerView rView;
    private List<LockLogEntity> data;
    private DeviceEntity entity;
    /**
     * One-based page cursor. A pull-down sets it to 1 and a pull-up increments it before the
     * request goes out.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * 1 marks the pending request as a refresh, which replaces the rows. 2 marks it as a
     * load-more, which appends them. mHandler reads it when the reply arrives.
     */
    private int flag = 1;

    public AlarmLogFragment(DeviceEntity entity){
        this.entity = entity;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_lock_log, null);
    }

    @Override
    protected void setupViews(View view) {
        data = new ArrayList<>();
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        prvMsg.setOnRefreshListener(refreshListener);
        rView = prvMsg.getRefreshableView();
        // One dp converted to pixels, used as the gap between log rows by SDecoration.
        int density = ScreenUtils.dip2px(getActivity(), 1f);
        rView.addItemDecoration(new SDecoration(density));
        rView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the same data list that mHandler fills, so new rows show after
        // notifyDataSetChanged.
        adapter = new LockLogAdapter(getActivity(),data,2);
        rView.setAdapter(adapter);
        // Requests page 1 at once. flag starts at 1, so this first reply is handled as a refresh.
        lockLog(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void initData() {
    }

    private void lockLog(boolean isRefresh) {
        // With no device entity nothing is requested here.
        if(entity == null) return;
        // Sends the device's network address, endpoint and gateway id along with the paging
        // values, and passes mHandler to receive the reply.
        DeviceControlAPI.lockLog(getActivity(),entity.getNetaddr(),entity.getEndpoint(),entity.getGatewaySnid(),pageNum,pageSize,mHandler,isRefresh);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The pull animation is ended before the switch, so it stops both on success and on
            // any error code.
            prvMsg.onRefreshComplete();
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    String result = (String) msg.obj;
                    //刷新
                    if (flag == 1) {
                        data.clear();
                    }
                    //加载
                    if (TextUtils.isEmpty(result)) {
                        // An empty reply to a load-more undoes its increment. If pull-up moved
                        // pageNum from 2 to 3, it goes back to 2, so the next pull-up asks for
                        // page 3 again.
                        if (flag == 2) {
                            pageNum--;
                        }
                        adapter.notifyDataSetChanged();
                        tvNotData.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        return;
                    }
                    // Parsed with fastjson into log entries, and a null result leaves the list as
                    // it was. Inside this block the local name entity hides the device field.
                    List<LockLogEntity> entity = JSON.parseArray(result, LockLogEntity.class);
                    if (entity != null) {
                        data.addAll(entity);
                        adapter.notifyDataSetChanged();
                    }

                    // The empty-state text is shown only when no rows remain after the merge.
                    if (1 > data.size()){
                        tvNotData.setVisibility(View.VISIBLE);
                    }else {
                        tvNotData.setVisibility(View.GONE);
                    }
                    break;

                default:
                    // Any code other than success undoes a load-more's increment, so a retry asks
                    // for the same page. The message shown comes from ErrorCodeUtils.
                    if (flag == 2) {
                        pageNum--;
                    }
                    String s = ErrorCodeUtils.getErrorCode(getActivity(), msg.what);
                    T.show(getActivity(), s, 10);
                    break;
            }
        }
    };

    //上拉下拉监听
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            flag=1;
            pageNum = 1;
            lockLog(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            // Marks a load-more and advances the page. Both gestures pass true as isRefresh to
            // lockLog, and only flag tells them apart.
            flag=2;
            ++pageNum;
            lockLog(true);
        }
    };


    /**
     * Spaces rows by space pixels. Every row gets that gap below it and only the row at adapter
     * position 0 also gets it above, so a gap between two rows is never doubled.
     */
    class SDecoration extends RecyclerView.ItemDecoration {
        int space;

        public SDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.bottom = space;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }


}
