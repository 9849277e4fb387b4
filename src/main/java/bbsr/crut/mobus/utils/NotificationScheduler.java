/*
 * Schedules, cancels and shows a daily reminder tied to one receiver class. setReminder first
 * calls cancelReminder, then re-enables the receiver component and registers a day-long inexact
 * repeating alarm whose PendingIntent targets that class. cancelReminder disables the component
 * and cancels a PendingIntent built the same way, so it matches the alarm. showNotification posts
 * a notification on the "journey_reminder" channel that opens the given activity above its parent
 * stack, and DAILY_REMINDER_REQUEST_CODE serves as every request code and as the notification id.
 */
package bbsr.crut.mobus.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import bbsr.crut.mobus.tracker.R;

import java.util.Calendar;

public class NotificationScheduler {

    /**
     * Alarm PendingIntents match on this request code together with the intent's target class, so
     * setReminder and cancelReminder must see the same value.
     */
    public static int DAILY_REMINDER_REQUEST_CODE = 101;


    /**
     * hour is on the 24-hour clock: at 18:00, asking for 9 and 0 puts the first alarm at 09:00:00
     * tomorrow, while 20 and 0 puts it at 20:00:00 today.
     */
    public static void setReminder(Context context, Class<?> cls, int hour, int minutes){
        Calendar calendar = Calendar.getInstance();
        Calendar setcalendar = Calendar.getInstance();
        setcalendar.set(Calendar.HOUR_OF_DAY, hour);
        setcalendar.set(Calendar.MINUTE, minutes);
        setcalendar.set(Calendar.SECOND, 0);

        // cancel already scheduled reminders
        cancelReminder(context,cls);

        // A time already passed today moves one day ahead, so the first trigger is not in the
        // past.
        if(setcalendar.before(calendar))
            setcalendar.add(Calendar.DATE,1);

        // Enable a receiver

        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        // Must come after cancelReminder, which disables this same component; in the other order
        // the receiver would stay disabled.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent reminderIntent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, reminderIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact, so the system may batch and shift delivery; RTC_WAKEUP counts wall-clock time
        // and wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    public static void cancelReminder(Context context,Class<?> cls)
    {
        // Disable a receiver

        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent reminderIntent = new Intent(context, cls);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, reminderIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself as well means the next getBroadcast creates a fresh
        // one.
        pendingIntent.cancel();
    }


    public static void showNotification(Context context, Class<?> cls, String title, String content)
    {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notificationIntent = new Intent(context, cls);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the parent activities declared for cls, so Back from the opened screen leads to
        // them.
        stackBuilder.addParentStack(cls);

        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent( DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_IMMUTABLE);

        // setAutoCancel(false) keeps the notification after it is tapped; the channel id must
        // equal the one created below.
        Notification notification = new NotificationCompat.Builder(context, "journey_reminder").setContentTitle(title)
                .setContentText(content).setAutoCancel(false)
                .setSound(alarmSound).setSmallIcon(R.mipmap.ic_launcher_app)
                .setContentIntent(pendingIntent).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification is shown only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("journey_reminder", "Journey reminder", NotificationManager.IMPORTANCE_DEFAULT));

        // Reusing the fixed id replaces a reminder still on screen instead of adding another.
        notificationManager.notify(DAILY_REMINDER_REQUEST_CODE, notification);
    }
}
