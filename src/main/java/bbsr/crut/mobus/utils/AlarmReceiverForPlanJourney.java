/*
 * Shows the plan-journey reminder whenever the alarm broadcast arrives, using the reminder title
 * and text strings. The notification opens SourseDestinationNavigationActivity, and the incoming
 * intent is not read.
 */
package bbsr.crut.mobus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.SourseDestinationNavigationActivity;

/**
 * The daily leave-later reminder: its notification opens the plan-journey screen.
 */
public class AlarmReceiverForPlanJourney extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationScheduler.showNotification(context, SourseDestinationNavigationActivity.class,
                context.getString(R.string.journey_reminder), context.getString(R.string.journey_reminder_text));
    }
}
