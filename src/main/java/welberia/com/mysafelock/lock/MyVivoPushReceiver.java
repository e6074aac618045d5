/*
 * Forwards vivo push callbacks to one static listener. A clicked notification yields a text
 * summary with an empty regId, and a new registration id yields an empty notification string with
 * that id. Registering replaces any earlier listener; passing null stops forwarding.
 */
package welberia.com.mysafelock.lock;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class MyVivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = MyVivoPushReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String notifyString = "通知点击 msgId " + msg.getMsgId();
        String customContentString = "customContent=" + msg.getSkipContent();

        // The summary joins the message id part and the skip content with " ;", for example msgId
        // 42 with content "x" becomes "... 42 ;customContent=x".
        notifyString = notifyString + " ;" + customContentString;
        Log.d(TAG, notifyString);
        if (vCallback != null) {
            vCallback.onVivoReceive(notifyString, "");
        }

    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        Log.d(TAG, responseString);
        if (vCallback != null) {
            vCallback.onVivoReceive("", regId);
        }
    }

    public static void registerPushCallback(VPushCallback callback) {
        vCallback = callback;
    }

    public interface VPushCallback {
        void onVivoReceive(String notification, String regId);
    }

    private static VPushCallback vCallback;

}
