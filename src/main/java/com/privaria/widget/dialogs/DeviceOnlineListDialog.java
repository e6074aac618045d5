/*
 * Lets the user pick one of the online devices and sends a bind request for it. onCreate inflates
 * the layout, finds the list and, in initData, sends the request for the online list and attaches
 * the adapter; results reach the dialog through setList, which refills snList and redraws. A tap
 * binds the chosen device to the current user and closes the dialog.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceOnlineListDialog extends Dialog {

    private Context context;
    private ListView listView;
    private DeviceAdapter adapter;
    /**
     * Backs the adapter; the same list object is refilled in place, so the adapter always reads
     * the latest contents.
     */
    private List<CloudDeviceInfo> snList = new ArrayList<>();

    public DeviceOnlineListDialog(Context mcontext, int theme) {
        super(mcontext, theme);
    }

    public DeviceOnlineListDialog(Context context) {
        this(context, R.style.veyes_dialog_theme);
        this.context = context;
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.device_listview);
    }

    private void initData() {
        // Only the request is sent here; the list stays empty until setList is called.
        CloudUtil.getInstance().getDeviceOnlineListReq();
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudConfig.LoginUser user = CloudConfig.curUser();
                // Uses the logged-in user's unionid and nickname with the tapped entry's serial
                // number and device id.
                CloudUtil.getInstance().bondDeviceReq(user.unionid,user.nickname
                        ,snList.get(position).getSerialnum(),snList.get(position).getDeviceid());
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_online_list);
        initView();
        initData();
    }

    /**
     * Elements must be CloudDeviceInfo, since the adapter and click handler read them as such.
     * Before onCreate the adapter is null, so the data is only stored and appears once the adapter
     * is attached.
     */
    public void setList(List snList){
        this.snList.clear();
        this.snList.addAll(snList);
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return snList != null?snList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return snList != null?snList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            DeviceHolder holder = null;
            // Rows are recycled: a new row is inflated only when no old view is passed in, and its
            // holder is kept in the tag.
            if (view == null){
                view = View.inflate(getContext(), R.layout.dialog_device_online_list_item,null);
                holder = new DeviceHolder();
                holder.snText = (TextView) view.findViewById(R.id.sn_tv);
                view.setTag(holder);
            }else {
                holder = (DeviceHolder) view.getTag();
            }
            if (snList != null){
                holder.snText.setText(snList.get(position).getSerialnum());
            }
            return view;
        }
    }

    private class DeviceHolder {
        TextView snText;
    }
}
