/*
 * Lists a lock's users page by page in a pull-to-refresh swipe list and lets each row's note name
 * be edited. List requests and name updates both go through GatewayAPI and reply to the same
 * Handler, which uses the flag field to tell the two kinds of reply apart. Pull down reloads page
 * 1 and replaces the list; pull up fetches the next page and appends it, rolling pageNum back when
 * that page is empty or fails. Swiping a row reveals an edit item that opens a dialog; the typed
 * name is sent for that row's id and written into the local entry once the server confirms.
 */
package com.ed.happlyhome.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.LockUserManagerAdapter;
import com.ed.happlyhome.api.GatewayAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.LockUserEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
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
import java.util.List;

/**
 * 用户管理
 */
public class LockUserManagerActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;

    private SwipeMenuRecyclerView rvSwipe;
    private LockUserManagerAdapter adapter;
    /**
     * The same list instance the adapter holds, so changes here appear only after
     * notifyDataSetChanged.
     */
    private List<LockUserEntity> sList = null;
    private DeviceEntity entity;
    private Dialog dialog = null;
    /**
     * pageNum is 1-based and is advanced before a pull-up request, so it already names the page
     * being fetched.
     */
    private int pageNum = 1, pageSize = 10;
    /**
     * 1 means the reply replaces the list (first load or pull down); 2 means it is appended (pull
     * up).
     */
    private int devSliding = 1;
    // 网络标志 1 列表，2 更新
    private int flag = 1;
    /**
     * Adapter position of the row whose edit item was tapped. It picks the user id for the update
     * and the entry renamed on success.
     */
    private int operFlag = 0;
    /**
     * Name typed in the dialog, kept so the success reply can write it into the local entry.
     */
    private String noteName = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_user_manager;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        entity = (DeviceEntity) bundle.getSerializable("entity");

        ivBack.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.user_manager));

        initAdapter();
        ivBack.setOnClickListener(this);

        //userlist
        lockUserList(true);
    }

    private void initAdapter() {
        sList = new ArrayList<LockUserEntity>();
        // BOTH enables pull-down refresh and pull-up load more, both handled by refreshListener2.
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        prvMsg.setOnRefreshListener(refreshListener2);

        rvSwipe = prvMsg.getRefreshableView();

        // 使用RecyclerView。
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // 设置布局管理器。
        rvSwipe.setLayoutManager(layoutManager);

        // 添加分割线。
        int spacingInPixels = ScreenUtils.dip2px(this, 10);
        rvSwipe.addItemDecoration(new SDecoration(spacingInPixels));

        // 设置菜单Item点击监听。
        rvSwipe.setSwipeMenuItemClickListener(menuItemClickListener);

        // 设置菜单。
        rvSwipe.setSwipeMenuCreator(menuCreator);

        adapter = new LockUserManagerAdapter(this, sList);
        rvSwipe.setAdapter(adapter);
    }

    /**
     * 上拉加载下拉刷新
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            // Resets to the first page; the reply then clears sList before adding the new rows.
            devSliding = 1;
            pageNum = 1;
            lockUserList(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            // Example: with pages 1 and 2 shown, pageNum becomes 3. If page 3 comes back empty,
            // the handler drops it back to 2, so the next pull-up asks for page 3 again.
            devSliding = 2;
            pageNum++;
            lockUserList(false);
        }
    };

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, int adapterPosition, int menuPosition) {
            closeable.smoothCloseMenu();

            // The adapter position is used directly as an index into sList.
            operFlag = adapterPosition;
            updateLockName(getString(R.string.note_name));
        }
    };

    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeRightMenu, int viewType) {
            // Every row gets one square edit item, d70 wide and high; onItemClick does not read
            // menuPosition.
            int width = getResources().getDimensionPixelSize(R.dimen.d70);
            SwipeMenuItem editItem = new SwipeMenuItem(LockUserManagerActivity.this)
                    .setBackgroundDrawable(R.color.left_sliding_bg_color)
                    .setTextColor(getResources().getColor(R.color.text_color_9))
                    .setText(getString(R.string.global_str_edit))
                    .setTextSize(18)
                    .setWidth(width)
                    .setHeight(width);
            swipeRightMenu.addMenuItem(editItem);
        }
    };

    class SDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets spacing below it and only the first also gets it above, so 10dp
            // gives a single 10dp gap between rows rather than 20dp.
            outRect.bottom = spacing;

            // Add top margin only for the first item to avoid double space between items.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }

    private void lockUserList(boolean isRefresh) {
        flag = 1;
        // isRefresh is true only for the first load from initView; pulls pass false.
        GatewayAPI.lockUserList(this, pageNum, pageSize, entity.getNetaddr(), entity.getGatewaySnid(), mHandler, isRefresh);
    }

    /**
     * update
     */
    private void updateLockName(String title) {
        View updateView = LayoutInflater.from(this).inflate(R.layout.dialog_update_note, null);
        EditText et_New_Name = (EditText) updateView.findViewById(R.id.et_note);
        TextView tvTitle = (TextView) updateView.findViewById(R.id.tv_lable);
        tvTitle.setText(title);

        Button btn_Firm_Confirm = (Button) updateView.findViewById(R.id.btn_confirm);
        // A new dialog is built for each edit. The field holds only the latest one, which the
        // success reply dismisses.
        dialog = new Dialog(this, R.style.mydialog);
        dialog.setContentView(updateView);

        btn_Firm_Confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The trimmed text is sent even when it is empty; no blank or length check is made
                // here.
                noteName = et_New_Name.getText().toString().trim();
                updateLockUser(noteName);
            }
        });

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LinearLayout layout = (LinearLayout) updateView.findViewById(R.id.lLayout_bg);
        //弹出框最小高度100dp
        int minHeight = 100;
        int minHeightDp = ScreenUtils.dip2px(this, minHeight);
        //按屏幕宽度的百分比来设置弹出框的宽度
        double scale = 0.9;
        // The dialog width is 90% of the display width, e.g. 1080 px gives 972 px; its height
        // wraps the content but is at least 100dp.
        double displayWidth = manager.getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (displayWidth * scale), FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setMinimumHeight(minHeightDp);
        layout.setLayoutParams(param);
        dialog.show();
    }

    private void updateLockUser(String name) {
        flag = 2;
        // Sends the id of the user at operFlag, so sList must still hold that row when the confirm
        // button is pressed.
        GatewayAPI.updateLockUser(this, sList.get(operFlag).getId(), name, mHandler);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;

            default:
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends the pull indicator for every reply, including update replies and errors.
            prvMsg.onRefreshComplete();

            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:

                    if (1 == flag) {
                        String data = (String) msg.obj;

                        // An empty body, or a body that parses to null, undoes the pull-up page
                        // advance and leaves the list unchanged.
                        if (TextUtils.isEmpty(data)) {
                            if (2 == devSliding) {
                                pageNum--;
                            }

                            return;
                        }

                        List<LockUserEntity> lockUserEntities = JSON.parseArray(data, LockUserEntity.class);

                        if (lockUserEntities == null) {
                            if (2 == devSliding) {
                                pageNum--;
                            }

                            return;
                        }

                        // Only a refresh clears the list; a pull-up appends to the rows already
                        // shown.
                        if (1 == devSliding) {
                            sList.clear();
                        }

                        sList.addAll(lockUserEntities);
                        adapter.notifyDataSetChanged();
                    } else if (2 == flag) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        T.show(LockUserManagerActivity.this, getString(R.string.modify_success), 10);

                        // The new name is copied into the local entry instead of refetching the
                        // list.
                        LockUserEntity temp = sList.get(operFlag);
                        temp.setName(noteName);
                        adapter.notifyDataSetChanged();
                    }

                    break;

                default:
                    // A failed list page rolls back the pull-up advance. A failed update leaves
                    // the dialog open and only shows the error text mapped from msg.what.
                    if (1 == flag && 2 == devSliding) {
                        pageNum--;
                    }

                    String code = ErrorCodeUtils.getErrorCode(LockUserManagerActivity.this, msg.what);
                    T.show(LockUserManagerActivity.this, code, 10);
                    break;
            }
        }
    };
}
