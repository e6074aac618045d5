/*
 * Lets the user pick devices to add to a room and returns the picks to the calling screen. The
 * caller passes the room "id" and, in "elist", the devices already in that room. Each onStart()
 * asks DeviceAPI for a page of the user's devices. The Handler parses the JSON reply, drops
 * devices whose udid matches an elist entry and refreshes the list. Tapping a row flips its oper
 * mark, and Save sends rows with oper 1 back as "deviceList" with RESULT_OK.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.RoomDeviceAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

public class AddRoomDeciceActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * Shared by reference with RoomDeviceAdapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<DeviceEntity> list=null;
    private RoomDeviceAdapter adapter;
    private int id=0;
    private int pageNum=1;
    private int pageSize=10;
    /**
     * Chooses how a successful reply is read: 0 parses a device list and 1 shows an add-success
     * toast.
     */
    private int flag=0;
    private ArrayList<DeviceEntity> dList=null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initView() {

        id =getIntent().getIntExtra("id",0);
        // Devices already in the room; when null or empty, every fetched device is listed.
        dList= (ArrayList<DeviceEntity>) getIntent().getExtras().getSerializable("elist");

        ivBack.setOnClickListener(this);

        tvTitle.setText(getString(R.string.add_room_device));

        ivRight.setVisibility(View.VISIBLE);
        ivRight.setText(getString(R.string.save));
        ivRight.setOnClickListener(this);
        ivRight.setTextColor(getResources().getColor(R.color.font_text_blue));

        list=new ArrayList<>();

        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RoomDeviceAdapter(this, list);

        adapter.setClickListener(new RoomDeviceAdapter.ClickListener() {
            @Override
            public void OnClick(int position) {

                // oper works as a selection mark: 0 becomes 1, and any other value becomes 0.
                if (list.get(position).getOper()==0){
                    list.get(position).setOper(1);
                }else{
                    list.get(position).setOper(0);
                }
                adapter.notifyDataSetChanged();
            }
        });
        rvSwipe.setAdapter(adapter);



    }

    /**
     * Created during construction, so it delivers results on the UI thread and may touch views
     * directly; msg.what carries the status code and msg.obj the JSON body.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int code=msg.what;

            if (code!=HttpRequestCode.REQUEST_SUCCESS){
                // A failed request only shows a localized message and leaves the list as it was.
                String error= ErrorCodeUtils.getErrorCode(AddRoomDeciceActivity.this,msg.what);
                T.show(AddRoomDeciceActivity.this,error,10);
            }else{
                if (flag==0){
                    String result= (String) msg.obj;
                    if (!TextUtils.isEmpty(result)){
                        List<DeviceEntity> list1=JSON.parseArray(result, DeviceEntity.class);
                        // An empty array leaves the current list untouched rather than clearing
                        // it.
                        if (list1!=null&&list1.size()>0){
                            list.clear();
                            if (dList!=null&&dList.size()>0){//过滤相同的房间设备
                                // A fetched device is kept only if no elist entry has an equal
                                // udid: fetched udids 1, 2, 3 with elist holding 2 leaves 1 and 3.
                                for (DeviceEntity e1:list1){
                                    boolean is=true;
                                    for (DeviceEntity e2:dList){
                                        if (e1.getUdid()==e2.getUdid()){
                                            is=false;
                                        }
                                    }

                                    if (is){
                                        list.add(e1);
                                    }
                                }
                            }else {
                                list.addAll(list1);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    if (1==flag){
                        T.show(AddRoomDeciceActivity.this,getString(R.string.add_success),10);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                // With nothing loaded there is nothing to save, so the tap is ignored silently.
                if (list==null||list.size()==0){
                    return;
                }

                ArrayList<DeviceEntity> list1=new ArrayList<>();

                for (DeviceEntity e1:list){
                    if (1==e1.getOper()){
                        list1.add(e1);
                    }
                }

                // With no selection a toast is shown and the screen stays open.
                if (list1.size()==0){
                    T.show(AddRoomDeciceActivity.this,getString(R.string.select_device),1);
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Only the selected entries go back, and the caller reads them from the result
                // intent's "deviceList" extra.
                bundle.putSerializable("deviceList", list1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen fetches again and replaces the
        // entries with freshly parsed ones.
        DeviceAPI.getUserDeviceList(AddRoomDeciceActivity.this,pageNum,pageSize,handler);
    }
}
