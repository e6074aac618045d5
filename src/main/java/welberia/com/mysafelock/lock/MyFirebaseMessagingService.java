/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new registration token is written to a
 * static field on VIAMainActivity, and incoming or deleted messages are only logged. The private
 * helpers can turn each data-map value into a notification that reopens VIAMainActivity, but the
 * callbacks shown here do not call them.
 */
package welberia.com.mysafelock.lock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ed.happlyhome.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import welberia.com.general.mysafelock.lock.VIAMainActivity;

/**
 * Receives FCM callbacks: keeps the registration token for the push settings and logs messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        // The token lives in a static field so other code can read it without a reference to this
        // service; each newer token overwrites the older one.
        VIAMainActivity.fcmToken = token;
    }

    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "onDeletedMessages");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, remoteMessage.toString());
        // Only messages with a data payload get this second log line; a notification-only message
        // logs just its toString.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

    }

    /**
     * Each map entry produces its own notification showing only the value; keys appear only in the
     * log.
     */
    private void scheduleJob(Map<String, String> data) {
        for (Map.Entry<String, String> entry  : data.entrySet()) {
           Log.d(TAG, "key= " + entry.getKey() + " and value= " + entry.getValue());
            displayNotification(entry.getValue());
        }
    }

    private void handleNow() {
    }

private void displayNotification(String data) {
    Intent intent = new Intent(this, VIAMainActivity.class);
    // Together these flags bring an existing VIAMainActivity to the front and deliver the intent
    // to it, instead of stacking a new copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The cast keeps only the low 32 bits of the millisecond clock, so calls made in different
    // milliseconds get different request codes and therefore separate PendingIntents.
    int pushReceiverNotificationCode = (int) System.currentTimeMillis();
    PendingIntent pendingIntent = PendingIntent.getActivity(this, pushReceiverNotificationCode /* request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle("FCM Message")
            .setContentText(data)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);
    NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // With the fixed id 0, each new notification replaces the previous one, so a three-entry map
    // leaves only the last value on screen.
    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
}
}
