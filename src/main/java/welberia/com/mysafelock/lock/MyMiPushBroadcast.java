/*
 * Bridges MiPush receiver callbacks to in-app listeners kept in a static list. A screen registers
 * with registerPushCallback, receives each event as an Intent through onMiReceive, and unregisters
 * when done. The list and its lock are static, so registration needs no receiver instance.
 * Listeners run synchronously on the callback thread while the lock is held.
 */
package welberia.com.mysafelock.lock;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import welberia.com.general.mysafelock.lock.VIAMainActivity;

/**
 * Turns every MiPush callback into an ACTION_UPDATEUI intent whose "log" extra holds the message
 * text, then passes it to all registered listeners. A successful "register" command keeps the
 * registration id for the push settings.
 */
public class MyMiPushBroadcast extends PushMessageReceiver {
    public static final String TAG = "Veyes_MyMiPushBroadcast";
    /**
     * Each callback overwrites this before using it, so it only ever holds the most recently built
     * intent.
     */
    private Intent intent;

    /**
     * Every add, remove and iteration is guarded by CALLBACK_LOCK; registerPushCallback keeps
     * duplicates out.
     */
    private static List<MPushCallback> pushCallbacks = new ArrayList<MPushCallback>();
    private static final Object CALLBACK_LOCK = new Object();


    public static final String ACTION_TOKEN = "action.updateToken";
    /**
     * Every callback here uses this one action, so listeners can tell events apart only by the
     * prefix of the "log" text.
     */
    public static final String ACTION_UPDATEUI = "action.updateUI";


    /**
     * Holding the lock while dispatching makes register or unregister calls from other threads
     * wait until all listeners have run; null entries are skipped.
     */
    private static void callBack(Intent intent) {
        synchronized (CALLBACK_LOCK) {
            for (MPushCallback m : pushCallbacks) {
                if (m != null) {
                    m.onMiReceive(intent);
                }
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG,"onCommandResult: " + message.toString());
        String command = message.getCommand();
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onCommandResult message is:"
                + message.toString());

        callBack(intent);

        // The id is taken from the first command argument, and only when the command is "register"
        // and the result code is 0. Listeners are notified before this line, so at that moment
        // miToken still holds the old value.
        if ("register".equals(command) && message.getResultCode() == 0) {
            VIAMainActivity.miToken = message.getCommandArguments().get(0);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {
        Log.d(TAG,"onNotificationMessageArrived: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageArrived message is:"
                + message.toString());

        callBack(intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
        Log.d(TAG,"onNotificationMessageClicked: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageClicked message is:"
                + message.toString());

        callBack(intent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        Log.d(TAG,"onReceivePassThroughMessage: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log",
                "onReceivePassThroughMessage message is:"
                        + message.toString());
        callBack(intent);
    }


    @Override
    public void onReceiveRegisterResult(Context context,
                                        MiPushCommandMessage message) {
        Log.d(TAG,"onReceiveRegisterResult: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceiveRegisterResult message is:"
                + message.toString());

        callBack(intent);
    }


    /**
     * contains uses equals, so a listener registered twice is stored once.
     */
    public static void registerPushCallback(MPushCallback mCallback) {
        synchronized (CALLBACK_LOCK) {
            if (!pushCallbacks.contains(mCallback)) {
                pushCallbacks.add(mCallback);
            }
        }
    }

    /**
     * Removing a listener that was never registered does nothing; because duplicates are never
     * stored, remove drops the single matching entry.
     */
    public static void unRegisterPushCallback(MPushCallback mCallback) {
        synchronized (CALLBACK_LOCK) {
            if (pushCallbacks.contains(mCallback)) {
                pushCallbacks.remove(mCallback);
            }
        }
    }

    /**
     * Implementations run on the thread that delivers the MiPush callback, with CALLBACK_LOCK
     * held.
     */
    public static interface MPushCallback {
        void onMiReceive(Intent intent);
    }
}
