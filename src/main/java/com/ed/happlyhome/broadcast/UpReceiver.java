package com.ed.happlyhome.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Detail：用户信息更新广播, 收到后通知已设置的回调刷新界面
 */
public class UpReceiver extends BroadcastReceiver {
    private static UpdateUserInfo updateUserInfo;

    public interface UpdateUserInfo {
        void update();
    }

    public static void setUpdateUserInfo(UpdateUserInfo listener) {
        updateUserInfo = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (updateUserInfo != null) {
            updateUserInfo.update();
        }
    }
}
