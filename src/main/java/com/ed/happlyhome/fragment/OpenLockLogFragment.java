/*
 * Lists a lock device's open records page by page in a pull-to-refresh list and lets the user
 * rename the name shown for a record's user. setupViews builds the list and loads page 1;
 * pull-down reloads page 1 and pull-up asks for the next page, both through lockLog. Tapping an
 * item opens a rename dialog whose confirm button calls updateNoteLockName. Both requests reply to
 * the same mHandler, which reads resData to tell a log reply from a rename reply and reads flag to
 * decide whether to replace or append.
 */
package com.ed.happlyhome.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.LockLogAdapter;
import com.ed.happlyhome.api.GatewayAPI;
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

/**开锁记录
 */
@SuppressLint("ValidFragment")
public class OpenLockLogFragment extends BaseFragment {

    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.tv_not_notice)
    TextView tvNotData;

    /**
     * Page being requested, starting at 1 with 10 rows per page; pull-up raises it before the
     * request, and the handler lowers it again when that page fails or comes back empty.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private int flag = 1;   // 刷新标志 1为下拉/2为上拉
    private int resData = 1;   //1为求取 和 2为修改
    /**
     * User id and new name of the last rename sent, kept so the handler can apply them to the list
     * once the server accepts.
     */
    private int userid;
    private String names;
    private Dialog dialog = null;
    private DeviceEntity entity;
    private LockLogAdapter adapter;
    private List<LockLogEntity> data;
    private SwipeMenuRecyclerView rView;

    /**
     * The device is passed in here, and ValidFragment lint is suppressed for this constructor;
     * with a null device no request is ever sent.
     */
    public OpenLockLogFragment(DeviceEntity entity){
        this.entity = entity;
    }

    @Override
    protected void setupViews(View v) {
        data = new ArrayList<>();
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        prvMsg.setOnRefreshListener(refreshListener);
        rView = prvMsg.getRefreshableView();
        int space = ScreenUtils.dip2px(getActivity(), 1);
        rView.addItemDecoration(new SDecoration(space));
        rView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LockLogAdapter(getActivity(), data, 1);
        adapter.setCallback(new LockLogAdapter.ClickCallback() {
            @Override
            public void callback(int position) {
                // The tapped row's user id is passed on as lockId and later sent as the userid of
                // the rename request.
                updateLockName(data.get(position).getName(), data.get(position).getUserId());
            }
        });
        rView.setAdapter(adapter);
        // Runs while flag is still 1, so the first reply clears the list and fills it.
        lockLog();
    }

    /***
     * 开锁记录
     */
    private void lockLog(){
        if (entity == null){
            return;
        }
        // Marks the pending reply as a log page for mHandler.
        resData = 1;
        GatewayAPI.lockLog(getActivity(), pageNum, pageSize, entity.getNetaddr(), entity.getEndpoint() , entity.getGatewaySnid(), mHandler);
    }

    /***
     * @param name 锁名称
     */
    private void updateLockName(String name, final int lockId){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update_note, null);
        final EditText noteEdit = (EditText) view.findViewById(R.id.et_note);
        TextView tvLabel = (TextView) view.findViewById(R.id.tv_lable);
        tvLabel.setText(getActivity().getString(R.string.note_name));
        // The current name appears only as a hint, so the field starts empty and the user must
        // type a new name.
        if (!TextUtils.isEmpty(name)){
            noteEdit.setHint(name);
        }
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        dialog = new Dialog(getActivity(), R.style.mydialog);
        dialog.setContentView(view);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noteName = noteEdit.getText().toString().trim();
                // An empty or spaces-only name shows a toast and keeps the dialog open without
                // sending a request.
                if(TextUtils.isEmpty(noteName)){
                    T.show(getActivity(), getActivity().getString(R.string.input_user_name), 3);
                    return;
                }
                T.show(getActivity(), "noteName = " + noteName, 3);
                updateNoteLockName(noteName, lockId);
            }
        });
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        int viewHeight = ScreenUtils.dip2px(getActivity(), 100);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        // The dialog body is 90% of the display width, e.g. 972 px on a 1080 px screen, and at
        // least 100 dp tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setMinimumHeight(viewHeight);
        layout.setLayoutParams(params);
        dialog.show();
    }

    /**
     * 修改电子锁名称
     * @param userid 用户ID
     * @param names 名称
     */
    private void updateNoteLockName(String names, int userid){
        if (entity == null){
            return;
        }
        // Marks the reply as a rename and keeps the id and name for the handler's success branch.
        resData = 2;
        this.userid = userid;
        this.names = names;
        GatewayAPI.updateNoteLockName(getActivity(), userid, names , entity.getNetaddr(), entity.getGatewaySnid(), mHandler);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Stops the refresh animation for every reply, whether it succeeded or not.
            prvMsg.onRefreshComplete();
            // Any code other than 200 shows a message, and a failed pull-up steps the page back.
            if (HttpRequestCode.REQUEST_SUCCESS != msg.what) {
                if (1 == resData && 2 == flag){
                    pageNum -= 1;
                }
                String error = ErrorCodeUtils.getErrorCode(getActivity(), msg.what);
                T.show(getActivity(), error, 10);
                return;
            }
            String res = (String)msg.obj;
            // Pull-down replies replace the list, while pull-up replies are added after the rows
            // already shown.
            if (1 == resData){
                if (1 == flag){
                    data.clear();
                }
                // An empty body means no more rows: a pull-up steps pageNum back, e.g. from 4 to
                // 3, so the next pull-up asks for page 4 again, and the empty hint shows if
                // nothing is listed.
                if (TextUtils.isEmpty(res)){
                    if (2 == flag){
                        pageNum -= 1;
                    }
                    adapter.notifyDataSetChanged();
                    if (1 > data.size()){
                        tvNotData.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // The body is parsed as an array of records; a null or empty result adds nothing.
                List<LockLogEntity> logEntities = JSON.parseArray(res, LockLogEntity.class);
                if (null != logEntities && logEntities.size() > 0){
                    data.addAll(logEntities);
                }
                adapter.notifyDataSetChanged();
                /**为空时显示文本提示*/
                if (1 > data.size()){
                    tvNotData.setVisibility(View.VISIBLE);
                    return;
                }
                tvNotData.setVisibility(View.GONE);
            }else if (2 == resData){
                T.show(getActivity(), getActivity().getString(R.string.modify_success), 3);
                if (dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                for (int i = 0, length = data.size(); i < length; i++){
                    int id = data.get(i).getUserId();
                    if (userid == id){
                        data.get(i).setName(names);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Each direction sets flag before lockLog so the handler knows whether to replace the list or
     * append to it.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            flag = 1;
            pageNum = 1;
            lockLog();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
            flag = 2;
            pageNum += 1;
            lockLog();
        }
    };
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_lock_log, null);
    }

    @Override
    public void initData() {}

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Gives each row a bottom gap of about 1 dp, converted by ScreenUtils.dip2px, and the first
     * row also a top gap, so rows are separated and framed evenly.
     */
    class SDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = spacing;
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = spacing;

        }
    }
}
