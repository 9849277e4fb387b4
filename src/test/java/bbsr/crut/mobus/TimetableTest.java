/*
 * Walks from home to a scheduled trip's stop-by-stop timetable, from a timetable row to one stop's
 * upcoming times, and from a saved favourite back to its route's trips. timetable() fixes the
 * clock at 10:45 and reaches the trip through the Patia stop's bus list, so each test that calls
 * it starts from the same trip. openFavourite() builds on timetable() by saving that trip first.
 * Screens that fill from a reply are awaited through opened, loaded and schedule before anything
 * is read from them.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.stubs.TransitData;
import bbsr.crut.mobus.tracker.AllBusList_Activity;
import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.AllStopsScheduleListActivity;
import bbsr.crut.mobus.tracker.FromFavorateActivity;
import bbsr.crut.mobus.tracker.MapActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.StopScheduleActivity;
import bbsr.crut.mobus.utils.PreferenceUtil;

/** A trip's timetable, one stop's schedule, favourite trips. */
public class TimetableTest extends BusTestBase {

    /** The screen the given one starts once its reply is in. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        // The screen starts the next one only after its service reply arrives, so this waits for a
        // started activity before next takes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, screen);
    }

    /** Home → Patia at 10:45 → Buses at my stop → the Scheduled bus of route 10 (trip 122, from Nandankanan at 12:00). */
    private static AllStopsScheduleListActivity timetable() throws Exception {
        at("10:45");
        MapActivity home = home();
        // The Patia stop's bus list is loaded before the menu opens the list of all buses.
        loaded(pickStop(home, "pati").findViewById(R.id.busListingLV));
        shadowOf(home).clickMenuItem(R.id.action_bus_list);
        AllBusList_Activity buses = next(home, AllBusList_Activity.class);
        // Row 1 of the loaded list is tapped, and the timetable opens only after a reply, hence
        // opened.
        shadowOf(loaded(buses.findViewById(R.id.busListingLV))).performItemClick(1);
        return opened(buses, AllStopsScheduleListActivity.class);
    }

    private static Menu menu(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    private static String favouriteMessage(AllStopsScheduleListActivity trip) {
        // Runs the favourite action through the toolbar menu. The dialog is dismissed before its
        // text is read, so a later call finds its own new dialog.
        menu(trip).performIdentifierAction(R.id.action_fav, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.dialog_textview)).getText().toString();
    }

    /** The stop's schedule that a tap on the timetable's row opens. */
    private static ListView schedule(AllStopsScheduleListActivity trip, ListView stops, int row) throws Exception {
        // Counts toasts before the tap so the wait below ends either when the times load or when a
        // new toast such as "Route not found" reports none.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(stops).performItemClick(row);
        StopScheduleActivity stop = next(trip, StopScheduleActivity.class);
        ListView times = stop.findViewById(R.id.stopSchedulingList);
        waitFor(() -> times.getAdapter() != null || ShadowToast.shownToastCount() > toasts);
        return times;
    }

    private static String time(ListView list, int row) {
        // Builds the row's view straight from the adapter, so no row needs to have been laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.stopTimeTxt)).getText().toString();
    }

    /** Saves the timetable's trip as a favourite, then home → Favourites → it. */
    private static FromFavorateActivity openFavourite() throws Exception {
        favouriteMessage(timetable());
        MapActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_favourites);
        AlertDialog favourites = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("10 - Nandankanan - Lingaraj Temple (Patia)", favourites.getListView().getAdapter().getItem(0));
        shadowOf(favourites.getListView()).performItemClick(0);
        return next(home, FromFavorateActivity.class);
    }

    @Test
    public void aScheduledTripShowsItsTimetableWhichRefreshesAndIsSavedOnce() throws Exception {
        AllStopsScheduleListActivity trip = timetable();
        assertEquals("10", ((TextView) trip.findViewById(R.id.txt_toolbar_title)).getText().toString());
        ListView stops = trip.findViewById(R.id.all_busStopsScheduleList);
        // The stop list is checked only after the refresh action has run and loaded has waited for
        // it.
        menu(trip).performIdentifierAction(R.id.action_refresh_stops, 0);
        loaded(stops);
        assertEquals(11, stops.getAdapter().getCount());
        assertEquals("Nandankanan", ((BusTrackInfo) stops.getAdapter().getItem(0)).getLocationName());
        assertEquals("12:00", time(stops, 0));
        assertEquals("12:40", time(stops, 10));

        // The first save gives the confirmation and the second gives the already-saved message, so
        // the same trip is stored only once.
        assertEquals(trip.getString(R.string.requested_route_set_as), favouriteMessage(trip));
        assertEquals(trip.getString(R.string.already_in_favorate_list), favouriteMessage(trip));
    }

    /** Times still to come today, on the trip's route only; none left, or a screen without its trip, ends politely. */
    @Test
    public void aStopsScheduleListsTheRoutesTimesStillToCome() throws Exception {
        AllStopsScheduleListActivity trip = timetable();
        ListView stops = trip.findViewById(R.id.all_busStopsScheduleList);
        menu(trip).performIdentifierAction(R.id.action_refresh_stops, 0);
        loaded(stops);
        // Row 0 is Nandankanan, whose schedule lists three departures still to come today, from
        // 12:00 to 21:00.
        ListView times = schedule(trip, stops, 0);
        assertEquals(3, times.getAdapter().getCount());
        assertEquals("Nandankanan", ((TextView) times.getAdapter().getView(0, null, times).findViewById(R.id.stopNameTxt)).getText().toString());
        assertEquals("12:00", time(times, 0));
        assertEquals("21:00", time(times, 2));

        // At 21:20 the last listed time, 21:00, has passed. No adapter is set, and a toast reports
        // the route as not found.
        at("21:20");
        assertNull(schedule(trip, stops, 0).getAdapter());
        assertEquals("Route not found", ShadowToast.getTextOfLatestToast());

        // With no trip info held, StopScheduleActivity finishes as soon as it is set up.
        BusApiModel.getInstatnce().setTripInfo(null);
        assertTrue(Robolectric.buildActivity(StopScheduleActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aFavouriteFromHomeListsItsRoutesTripsAndOneIsFollowed() throws Exception {
        FromFavorateActivity favourite = openFavourite();
        assertEquals("Patia", ((TextView) favourite.findViewById(R.id.titalTxt)).getText().toString());
        ListView trips = loaded(favourite.findViewById(R.id.sorcDescStopsList));
        assertEquals(6, trips.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("10", ((BusTripInfo) trips.getAdapter().getItem(i)).getRouteNumber());
        }
        assertEquals("Running", ((BusTripInfo) trips.getAdapter().getItem(0)).getBusRunningStatus());
        shadowOf(trips).performItemClick(0);
        opened(favourite, AllStopsListActivity.class);
        // Following the running first trip makes trip 112 the current trip, not the saved
        // timetable's trip 122.
        assertEquals("112", BusApiModel.getInstatnce().getTripInfo().getTripId());
    }

    /** A favourite saved with a destination lists the trips between its stops from now on (a late trip added, whatever the hour), before its map is ready. */
    @Test
    public void aFavouriteWithADestinationListsTheTripsToItFromNow() throws Exception {
        // Storing DESTINATION_ID before the favourite opens is what makes it list the trips
        // between its two stops.
        PreferenceUtil.getPref(RuntimeEnvironment.getApplication()).edit().putString("DESTINATION_ID", "10").apply();
        TransitData.Trip late = new TransitData.Trip();
        late.id = 119;
        late.routeId = 11;
        late.departure = "23:51";
        late.minutesBetweenStops = 1;
        // Trip 119 is added to the data the service reads, so it must appear among the listed
        // trips.
        stub.data().trips().add(late);
        try {
            ListView trips = loaded(openFavourite().findViewById(R.id.sorcDescStopsList));
            boolean listed = false;
            for (int i = 0; i < trips.getAdapter().getCount(); i++) {
                BusTripInfo each = (BusTripInfo) trips.getAdapter().getItem(i);
                assertEquals(11, each.getRoutId());
                listed |= "119".equals(each.getTripId());
            }
            assertTrue(listed);
        } finally {
            // The trip is removed even when an assertion fails, leaving the data as it was before.
            stub.data().trips().remove(late);
        }
    }
}
