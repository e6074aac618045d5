package zxing.ZXingHelper.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ed.happlyhome.activity.AddDeviceActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceInfoCacheEntity;
import com.ed.happlyhome.entity.DeviceTypeEntity;

import java.util.ArrayList;

/**
 * The smart-home scanner: the same ZXing scanner as the camera module's, started from the device
 * type screen (extra "type" when a gateway type was chosen). The scanned code is the device's mac
 * and goes to AddDeviceActivity as a one-entry "list", to be registered under the type chosen in
 * GlobalApplication's entity. Without a chosen type the text is only shown.
 */
public class CaptureActivity extends com.mysafelock.zxing.scan.activity.CaptureActivity {

    @Override
    protected void onScanned(String text) {
        DeviceTypeEntity typeEntity = GlobalApplication.getInstance().entity;
        if (typeEntity == null) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        int type = getIntent().getIntExtra("type", typeEntity.getType());
        ArrayList<DeviceInfoCacheEntity> list = new ArrayList<>();
        list.add(new DeviceInfoCacheEntity(text, "", typeEntity.getEtypename(), type));
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
