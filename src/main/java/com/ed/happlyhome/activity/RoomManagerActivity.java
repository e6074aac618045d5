/*
 * Shows the user's rooms in a paged pull-to-refresh list, lets a row be swiped open to delete it,
 * and opens the add and edit screens. initView wires the list, adapter and listeners, then loads
 * page 1. Pull gestures set sliding and pageNum before each request, and each request's own
 * Handler sets oper before passing the reply to the shared handler. That handler merges or
 * replaces roomList, rolls back pageNum when a load-more page is empty or fails, removes the
 * deleted row, and swaps between the list and the empty view. Coming back from the add or edit
 * screen reloads from page 1.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.RoomManagerAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.entity.AllRoomEnity;
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.GlobalDialog;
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

import org.greenrobot.eventbus.EventBus;

/**
 * 房间管理Activity
 */
public class RoomManagerActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView       ivBack;
    @BindView(R.id.tv_title_bar)
    TextView        tvTitle;
    @BindView(R.id.iv_right)
    TextView        ivRight;
    @BindView(R.id.v_title_line)
    View            vLine;
    @BindView(R.id.rl_title)
    RelativeLayout  rlTitle;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.ll_not_data)
    LinearLayout    llNotData;

    /**
     * Holds the same roomList instance, so changing the list and then calling notifyDataSetChanged
     * is what refreshes the rows.
     */
    private RoomManagerAdapter                      roomAdapter;
    /**
     * The RecyclerView inside the pull-to-refresh wrapper; the swipe menu and adapter are attached
     * to it, not to the wrapper.
     */
    private SwipeMenuRecyclerView                   rvSwipe;
    private PullToRefreshBase.OnRefreshListener2    refreshListener2;

    // 添加/修改房间
    private final int   ADD_UPDATE_ROOM_RES = 1101;

    /**
     * Created in initView before the first request, and shared with the adapter.
     */
    private List<RoomEnity>     roomList = null;

    /**
     * Keeps its last value between requests; the first load runs with 0, so rows are appended to
     * the empty list without clearing it.
     */
    public int  sliding         = 0;    //0无刷新，1顶部刷新，2底部加载
    /**
     * Example: a pull-up from page 1 asks for page 2; if that page comes back empty or fails, the
     * handler sets it back to 1, so the next pull-up asks for page 2 again.
     */
    private int pageNum         = 1;    //第几页(分页用)
    private int pageSize        = 10;   //每页多少条(分页用)
    /**
     * Adapter position saved when the swipe item is tapped; used later both to read the room id
     * and to remove that row once the delete succeeds.
     */
    private int delFlag         = 0;    //删除标识
    private int oper            = 1;    //1获取房间列表，2删除房间
    /**
     * Stays -1 until a delete is confirmed; the id is then sent in the update event.
     */
    private int roomId          = -1;

    /**
     * Shared callback for both the list request and the delete request. msg.what carries the
     * result code, and oper decides how a 200 reply is read, so each request's own callback sets
     * oper when its reply arrives.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Stops the pull indicator first, so it ends on success and on error alike.
            prvMsg.onRefreshComplete();
            int result = msg.what;
            String errorMsg;
            switch (result) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    String responseData = (String) msg.obj;
                    if (1 == oper) {
                        if(null != responseData){
                            AllRoomEnity room = JSON.parseObject(responseData, AllRoomEnity.class);
                            if(null != room ){
                                // The list field is itself a JSON string, so it is parsed a second
                                // time into room entities.
                                List<RoomEnity> roomEnities = JSON.parseArray(room.getList(), RoomEnity.class);
                                // The old rows are cleared only after a reply parses to an object,
                                // so a failed top refresh keeps the current rows on screen.
                                if(1 == sliding){
                                    roomList.clear();
                                }
                                if(roomEnities != null && 0 < roomEnities.size()){
                                    roomList.addAll(roomEnities);
                                    roomAdapter.notifyDataSetChanged();
                                }else{
                                    // An empty load-more page does not count as a page, so the
                                    // earlier increment is undone.
                                    if(2 == sliding){
                                        pageNum -= 1;
                                    }
                                }
                            }else{
                                if(2 == sliding){
                                    pageNum -= 1;
                                }
                            }

                        }else{
                            if(2 == sliding){
                                pageNum -= 1;
                            }
                        }
                    } else if(2 == oper){
                        T.show(RoomManagerActivity.this,getString(R.string.del_success),10);
                        // 发送EventBus通知删除房间
                        CloudEvent event = new CloudEvent(CloudEvent.UPDATE_ROOM_DATA);
                        event.setData(roomId);
                        EventBus.getDefault().post(event);
                        // Removes by the position captured at swipe time, not by room id.
                        roomList.remove(delFlag);
                        roomAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    // Only a failed load-more request moves the page back; failed refreshes and
                    // deletes leave pageNum alone.
                    if(1 == oper && 2 == sliding){
                        pageNum -= 1;
                    }
                    errorMsg = ErrorCodeUtils.getErrorCode(RoomManagerActivity.this, result);
                    T.show(RoomManagerActivity.this, errorMsg, 10);
                    break;
            }

            // Runs after every reply, so the empty view (which also opens the add screen) appears
            // as soon as the last row is deleted or a load returns nothing.
            if(roomList == null || 1 > roomList.size()){
                llNotData.setVisibility(View.VISIBLE);
                prvMsg.setVisibility(View.GONE);
            }else{
                llNotData.setVisibility(View.GONE);
                prvMsg.setVisibility(View.VISIBLE);
            }
        }
    };

    // 获取房间列表
    private void getRoomList(boolean pro){
        // oper is shared with delete requests, so the reply callback sets it again to make the
        // shared handler read this reply as a list.
        oper = 1;
        DeviceAPI.getRoomList(this, pageNum, pageSize, new Handler(){
            @Override
            public void handleMessage(Message msg){
                oper = 1;
                handler.handleMessage(msg);
            }
        }, pro);
    }

    /**
     * 界面初始化
     */
    @Override
    protected void initView() {

        tvTitle.setText(getString(R.string.room_manager));
        ivRight.setText(getString(R.string.adds));
        ivRight.setOnClickListener(this);
        ivRight.setVisibility(View.VISIBLE);
        vLine.setVisibility(View.INVISIBLE);
        ivBack.setOnClickListener(this);
        llNotData.setOnClickListener(this);

        refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
                // Page 1 with sliding 1 makes the handler replace the list instead of appending to
                // it.
                sliding = 1;
                pageNum = 1;
                getRoomList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {
                // The page moves forward before the request; the handler undoes it on an empty
                // page or an error.
                sliding = 2;
                pageNum += 1;
                getRoomList(false);
            }
        };

        // Enables both pull-down refresh and pull-up load-more.
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        prvMsg.setOnRefreshListener(refreshListener2);
        rvSwipe = prvMsg.getRefreshableView();
        roomList = new ArrayList<RoomEnity>();
        rvSwipe.setLayoutManager(new LinearLayoutManager(this));
        // Both listeners are field initializers, so they are already set when this runs.
        rvSwipe.setSwipeMenuItemClickListener(menuItemClickListener);
        rvSwipe.setSwipeMenuCreator(swipeMenuCreator);

        roomAdapter = new RoomManagerAdapter(RoomManagerActivity.this, roomList);
        roomAdapter.setClickListener(new RoomManagerAdapter.ClickListener() {
            // 编辑房间
            @Override
            public void OnClick(int position) {
                Bundle bundle = new Bundle();
                // The edit screen receives the whole room entity plus a flag of 1 marking an
                // existing room.
                bundle.putSerializable("room", roomList.get(position));
                Intent intent = new Intent(RoomManagerActivity.this, EditRoomActivity.class);
                intent.putExtra("falg", 1); // 从已有的房间列表里面编辑房间
                intent.putExtras(bundle);
                startActivityForResult(intent,ADD_UPDATE_ROOM_RES);
            }
        });
        rvSwipe.setAdapter(roomAdapter);
        // The first load uses page 1 with sliding still 0, and passes true as the last argument,
        // as the reload after add or edit does.
        getRoomList(true);
    }

    /**
     * 获取布局ID
     *
     * @return 布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_manager;
    }

    /**
     * 处理控件被点击的事件
     *
     * @param view 被点击的View控件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_left: //左边导航按钮
                finish();
                break;
            case R.id.iv_right:// 添加房间
            case R.id.ll_not_data:
                // The add button and the empty-data area both open the add screen under the same
                // request code.
                startActivityForResult(new Intent(RoomManagerActivity.this,AddRoomActivity.class),ADD_UPDATE_ROOM_RES);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 for this request code whatever the result code, so returning without
        // saving also reloads.
        if(ADD_UPDATE_ROOM_RES == requestCode){
            sliding = 1;
            pageNum = 1;
            getRoomList(true);
        }
    }

    // 设置滑出内容
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu rightMenu, int position) {
            // The same size is used for width and height, so the delete item is square.
            int width = getResources().getDimensionPixelSize(R.dimen.d60);

            SwipeMenuItem deleteItem = new SwipeMenuItem(RoomManagerActivity.this)
                    .setBackgroundDrawable(R.color.left_sliding_bg_color)
                    .setImage(R.drawable.icon_delete)
                    .setTextColor(getResources().getColor(R.color.text_color_9))
                    .setText(getString(R.string.delete))
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(width);
            rightMenu.addMenuItem(deleteItem); // 添加右侧侧滑菜单。
        }
    };

    // 侧滑删除
    OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, int adapterPosition, int direction) {
            // 先关闭菜单
            closeable.smoothCloseMenu();
            // Saved before the dialog opens, so the confirm callback can find the row that was
            // swiped.
            delFlag = adapterPosition;
            // 删除按钮
            ConfirmListener listener = new ConfirmListener() {
                @Override
                public void isConfirm(int flag) {
                    // Only a flag of 1 sends the delete; any other value leaves the list
                    // untouched.
                    if (1 == flag) {
                        oper = 2;
                        RoomEnity room = roomList.get(delFlag);
                        roomId = room.getId();
                        DeviceAPI.deleteRoom(RoomManagerActivity.this, roomId, new Handler(){
                            @Override
                            public void handleMessage(Message msg){
                                // Set again in the reply so the shared handler treats it as a
                                // delete even if a list request changed oper in the meantime.
                                oper = 2;
                                handler.handleMessage(msg);
                            }
                        });
                    }

                }
            };
            GlobalDialog.DeleteDialog(RoomManagerActivity.this, getString(R.string.is_del_dev), listener);
        }
    };

}
