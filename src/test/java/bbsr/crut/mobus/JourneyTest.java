/*
 * Drives the journey planner through its screens with Robolectric. plan() opens the planner from
 * the home map and fills both ends through pick(). leaveAt() and search() start a search and wait
 * until the results list holds a new adapter. row() and bell() act on freshly inflated result
 * rows. The tests cover direct and connected results before and after a swap, the refusals for
 * equal or missing ends, the daily leave-later alarm and the notification it posts, the log-in
 * gate on row alerts, and the notification AlarmService posts.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bbsr.crut.mobus.adapter.PlanJourneyStopsAdapter;
import bbsr.crut.mobus.loginType.LoginActivity;
import bbsr.crut.mobus.service.AlarmService;
import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.MapActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.SourseDestinationNavigationActivity;
import bbsr.crut.mobus.utils.NotificationScheduler;

/** Journeys between two stops picked by name, the leave-later reminder, trip alerts. */
public class JourneyTest extends BusTestBase {

    /** Home → Plan journey; each end typed in part and picked from its suggestions. */
    private static ActivityController<SourseDestinationNavigationActivity> plan(String from, String to) throws Exception {
        MapActivity home = home();
        // Robolectric only records the intent the menu item starts. The next line builds the
        // planner from that recorded intent, so the planner gets whatever extras home put in.
        shadowOf(home).clickMenuItem(R.id.action_plan_journey);
        ActivityController<SourseDestinationNavigationActivity> screen = Robolectric.buildActivity(
                SourseDestinationNavigationActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // From is committed before To is typed. The planner compares the two ends as soon as the
        // second one is picked, which the same-stop test relies on.
        pick(screen.get().findViewById(R.id.autoComTexFromLoc), from);
        pick(screen.get().findViewById(R.id.autoComTexToLoc), to);
        return screen;
    }

    /** Types the text and picks the first suggestion (Robolectric's window never shows them by itself). */
    private static void pick(final AutoCompleteTextView field, String text) throws Exception {
        field.requestFocus();
        field.setText(text);
        // Suggestions come from an adapter that may appear only after the typed text has been
        // looked up, so the test polls for it instead of reading it at once.
        waitFor(() -> field.getAdapter() != null);
        // AutoCompleteTextView.onCommitCompletion completes only while the popup is showing, so
        // the popup is opened first. The main looper is then idled so the popup finishes laying
        // out.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 makes performCompletion take the first suggestion, replace the text with it
        // and call the field's item-click listener, just as a user's pick would.
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /** Leave later at hh:mm; the list once it shows the journeys found. */
    private static ListView leaveAt(SourseDestinationNavigationActivity screen, int hour, int minute) throws Exception {
        screen.findViewById(R.id.scheduleLaterBtn).performClick();
        // The cast assumes the Schedule later click opened a TimePickerDialog as the newest
        // dialog. If any other dialog came last, the cast throws.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The dialog's OK press is what starts the search, so it is handed to search() as the
        // action that runs after the old adapter is captured.
        return search(screen, () -> picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /** Does what starts a search; the list once new results show. */
    private static ListView search(SourseDestinationNavigationActivity screen, Runnable action) throws Exception {
        final ListView list = screen.findViewById(R.id.planRouteList);
        // Completion is detected by object identity: the wait ends only when the list holds a
        // different adapter. A search that refreshed the same adapter in place would make the wait
        // time out.
        final ListAdapter before = list.getAdapter();
        action.run();
        waitFor(() -> list.getAdapter() != before);
        return list;
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so the text can be read although
        // the list was never laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.journeyTxt)).getText().toString();
    }

    private static void bell(ListView list, int position, String toast) throws Exception {
        // The bell sits on a freshly inflated row. The toast it raises is the only answer the test
        // reads.
        list.getAdapter().getView(position, null, list).findViewById(R.id.notifyBtn).performClick();
        waitForToast(toast);
    }

    @Test
    public void directAndConnectedJourneysThenSwapped() throws Exception {
        SourseDestinationNavigationActivity screen = plan("pati", "baram").get();
        // Leaving at 06:00 gives six rows. Row 0 holds a direct trip and row 3 a connected one.
        ListView list = leaveAt(screen, 6, 0);
        assertEquals(6, list.getAdapter().getCount());
        // Each row starts with its kind, then has one line per leg: route, boarding stop and time,
        // alighting stop and time, and the bus number in brackets. The connected row has two legs
        // that change buses at Jaydev Vihar.
        assertEquals("Direct\n22  Patia 09:00 → Baramunda 09:24  (OD02 EF 3302)", row(list, 0));
        assertEquals("Connected\n10  Patia 07:08 → Jaydev Vihar 07:16  (OD02 AB 1234)"
                + "\n15  Jaydev Vihar 08:15 → Baramunda 08:20  (OD02 CD 2201)", row(list, 3));

        // Swapping exchanges the two ends, so From now shows the full name that was picked for To.
        screen.findViewById(R.id.swipBtn).performClick();
        assertEquals("Baramunda", ((TextView) screen.findViewById(R.id.autoComTexFromLoc)).getText().toString());
        // The same ListView stays on screen, so the list read earlier is checked again once
        // search() has seen its adapter replaced.
        search(screen, () -> screen.findViewById(R.id.btnSearch).performClick());
        assertEquals("Direct\n22  Baramunda 07:21 → Patia 07:45  (OD02 EF 3301)", row(list, 0));
        assertEquals("Connected\n15  Baramunda 06:35 → Jaydev Vihar 06:40  (OD02 CD 2201)"
                + "\n10  Jaydev Vihar 10:54 → Patia 11:02  (OD02 AB 1235)", row(list, 3));

        // another name typed over the picked station, with no suggestion picked
        ((TextView) screen.findViewById(R.id.autoComTexFromLoc)).setText("Jaydev Vihar");
        // Typing over the field drops the picked From station, so Search refuses with the From
        // message even though the field holds a real stop name.
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter from station", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSameStopTwiceOrAMissingEndIsRefused() throws Exception {
        // Picking the same stop for both ends is refused as soon as To is picked. The To field is
        // emptied, as the next assertion checks.
        SourseDestinationNavigationActivity screen = plan("pati", "pati").get();
        assertEquals("Source and Destination can't be same", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.autoComTexToLoc)).getText().toString());
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter to station", ShadowToast.getTextOfLatestToast());
        // Each control checks the ends in its own way. Swap asks for both stations together, while
        // Schedule later names only the missing one.
        screen.findViewById(R.id.swipBtn).performClick();
        assertEquals("Please select both the from and the to station.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.scheduleLaterBtn).performClick();
        assertEquals("Please select the to station.", ShadowToast.getTextOfLatestToast());
        // After the source cross clears From, both ends are empty, and Schedule later names From.
        // From is therefore checked before To.
        screen.findViewById(R.id.crossBtnSource).performClick();
        screen.findViewById(R.id.scheduleLaterBtn).performClick();
        assertEquals("Please select the from station.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveLaterSetsADailyReminderAndNotifyMeAsksForALogInFirst() throws Exception {
        // With the clock at 10:00, a 06:00 departure has already passed today. This is why row 0
        // later answers with the past-trip toast.
        at("10:00");
        ActivityController<SourseDestinationNavigationActivity> screen = plan("pati", "baram");
        ListView list = leaveAt(screen.get(), 6, 0);

        AlarmManager alarms = (AlarmManager) screen.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The reminder repeats every AlarmManager.INTERVAL_DAY, and its first trigger, formatted
        // in local time, is 06:00, the departure time picked.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals("06:00", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(alarm.getTriggerAtMs())));
        // The alarm's PendingIntent is fired by hand and the looper idled, so its target runs now
        // and posts the reminder under DAILY_REMINDER_REQUEST_CODE.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(NotificationScheduler.DAILY_REMINDER_REQUEST_CODE);
        assertEquals("Time to leave", shadowOf(reminder).getContentTitle());
        // The notification's channel must exist, because from Android O a notification posted to a
        // missing channel is not shown.
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));
        assertEquals(SourseDestinationNavigationActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // While logged out, tapping a row's bell starts LoginActivity instead of setting an alert.
        list.getAdapter().getView(0, null, list).findViewById(R.id.notifyBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // The screen is paused, the user logs in, and the screen is resumed. Resuming is the
        // action passed to search(), because the list gets a new adapter when the screen comes
        // back.
        screen.pause();
        logIn();
        search(screen.get(), screen::resume);
        bell(list, 0, "Past Trip can not be notify.");
        bell(list, 1, "Notification alert has been set successfully.");
        // A one-element array lets the lambda keep the adapter it last read. The flag is polled
        // because the alert is saved and the list rebuilt after the toast. Each item is a list of
        // legs, and "1" on the first leg marks the alert as set.
        final PlanJourneyStopsAdapter[] shown = {null};
        waitFor(() -> "1".equals((shown[0] = (PlanJourneyStopsAdapter) list.getAdapter()).getItem(1).get(0).getIsNotify()));
        assertEquals("1", shown[0].getItem(1).get(0).getIsNotify());
    }

    @Test
    public void theStopApproachNotificationOpensTheFollowedTrip() {
        // onHandleIntent is called directly with an empty intent, so the notification is posted
        // before this call returns.
        Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The stop-approach notification is posted with id 1. Its content intent leads to
        // AllStopsListActivity, the followed-trip screen.
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals(AllStopsListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
    }
}
