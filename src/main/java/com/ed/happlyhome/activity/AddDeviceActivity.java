/*
 * Shows the device list passed in through the launching intent and registers a tapped device with
 * the server. initView builds the list and installs a tap listener. The listener calls
 * DeviceAPI.saveDevice with the row's MAC plus the device type held in GlobalApplication, and
 * passes the handler to receive the reply. The field positions ties a tap to its reply: it holds
 * the tapped row while a request is outstanding. The handler marks that row added and resets
 * positions to -1 on success, or just resets it on any other code. A successful save also posts an
 * UPDATE_DEVICE CloudEvent on the default EventBus.
 */
package com.ed.happlyhome.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.AddDeviceAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceInfoCacheEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.tips.NetworkUtil;
import com.ed.happlyhome.viewHolder.RecyclerViewDivider;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AddDeviceActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;

    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    private SwipeMenuRecyclerView rv_swipe;

    /**
     * The same list object is handed to the adapter, so setting a row's add flag here and then
     * calling notifyDataSetChanged updates what is shown.
     */
    private ArrayList<DeviceInfoCacheEntity> deviceList = null;
    private AddDeviceAdapter adapter;

    /**
     * Index of the row whose save request is awaiting a reply, or -1 when none is pending; while
     * it is not -1, further taps are dropped.
     */
    private int positions = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.add_device));
        ivRight.setVisibility(View.GONE);
        // Expects the intent extras to hold a serializable list under the key "list"; with no
        // extras bundle at all, this line throws a NullPointerException.
        deviceList = (ArrayList) getIntent().getExtras().getSerializable("list");

        rv_swipe = prvMsg.getRefreshableView();
        // The row gap is 10 dp converted to pixels for the screen density, and the divider draws
        // it in the violet color.
        int spacingInPixels = ScreenUtils.dip2px(this, 10);
        rv_swipe.addItemDecoration(new RecyclerViewDivider(this, RecyclerView.VERTICAL, spacingInPixels,
                ContextCompat.getColor(this, R.color.violet)));
        rv_swipe.setLayoutManager(new LinearLayoutManager(this));//默认纵向布局


        adapter = new AddDeviceAdapter(this, deviceList);
        rv_swipe.setAdapter(adapter);

        adapter.setClickListener(new AddDeviceAdapter.ClickListener() {
            @Override
            public void onClick(int i) {
                // A request is still outstanding, so this tap is ignored rather than sending a
                // second save.
                if (positions != -1) {
                    return;
                }
                DeviceInfoCacheEntity entity = deviceList.get(i);
                // Only the MAC comes from the tapped row; the type name and type id come from the
                // entity stored in GlobalApplication.
                String appDevicename = GlobalApplication.getInstance().entity.getEtypename();
                int dtid = GlobalApplication.getInstance().entity.getDtid();
                DeviceAPI.saveDevice(AddDeviceActivity.this, entity.getMac(), appDevicename, dtid, handler);
                // Kept so the success reply knows which row to mark as added. Further taps are
                // ignored until the reply arrives; offline no request is sent, so none is awaited.
                if (NetworkUtil.isNetworkAvailable(AddDeviceActivity.this)) {
                    positions = i;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // REQUEST_SUCCESS marks the pending row added; every other code is turned into text by
            // ErrorCodeUtils and shown.
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    T.show(AddDeviceActivity.this, getString(R.string.add_device_succeed), 10);

                    if(deviceList!=null){
                        // Uses the row index saved at tap time, then tells the adapter the whole
                        // list changed.
                        deviceList.get(positions).setIsAdd(1);
                        adapter.notifyDataSetChanged();
                    }
                    positions = -1;
                    // Lets EventBus subscribers know the set of devices has changed.
                    CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_DEVICE);
                    EventBus.getDefault().post(cloudEvent);
                    break;
                default:
                    // Clearing the pending index lets the user tap a row again after a failure.
                    positions = -1;
                    String s = ErrorCodeUtils.getErrorCode(AddDeviceActivity.this, msg.what);
                    T.show(AddDeviceActivity.this, s, 10);


                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
