/*
 * Posts one "about to reach your destination" notification for each intent the service receives,
 * whatever the intent holds. The IntentService base runs onHandleIntent on a worker thread and
 * stops itself once no intents are left. sendNotification looks up the notification manager,
 * builds the alert on the "stop_notification" channel and posts it.
 */
package bbsr.crut.mobus.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.R;

public class AlarmService extends IntentService {
    /**
     * Assigned on every sendNotification call, and only that method reads it.
     */
    private NotificationManager alarmNotificationManager;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        sendNotification("You are about to reach to your destination.");
    }

    private void sendNotification(String msg) {
        Log.d("AlarmService", "Preparing to send notification...: " + msg);
        alarmNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens AllStopsListActivity, and setAutoCancel below removes the
        // notification on that same tap.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, AllStopsListActivity.class), 0);
        // The app carries no sound of its own, so the phone's notification sound plays.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder alamNotificationBuilder = new NotificationCompat.Builder(
                this, "stop_notification").setContentTitle("Stop Notification").setSmallIcon(R.drawable.notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setSound(soundUri).setAutoCancel(true).setContentIntent(contentIntent);
        // From Android 8.0 a notification is shown only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            alarmNotificationManager.createNotificationChannel(new NotificationChannel("stop_notification", "Stop Notification", NotificationManager.IMPORTANCE_DEFAULT));
        // The id is fixed at 1, so a new alert replaces one from an earlier call that is still
        // showing instead of stacking beside it.
        alarmNotificationManager.notify(1, alamNotificationBuilder.build());
        Log.d("AlarmService", "Notification sent.");
    }
}
