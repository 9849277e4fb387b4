/*
 * Exercises the bus list that home's menu opens for the picked stop, using BusTestBase's clock,
 * stop search and loading helpers. openBusList fixes the time, picks Patia, waits for that stop's
 * trips, then presses the menu entry and checks the navigation extra. Tests tap rows and inspect
 * what gets stored. A running bus fills BusApiModel's trip info and opens the stop list. Scheduled
 * and unconfirmed buses toast, store a route id in preferences and open the timetable. A refresh
 * at a later clock shrinks the list, and opening without the extra makes the screen fetch its own
 * trips.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.tracker.AllBusList_Activity;
import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.AllStopsScheduleListActivity;
import bbsr.crut.mobus.tracker.MapActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;

/** Home's bus-list entry for the picked stop, its menu, and a tap on a bus. */
public class BusListTest extends BusTestBase {

    /** Picks Patia on home at the given time, then opens the entry. */
    private static AllBusList_Activity openBusList(String hhmm) throws Exception {
        // The clock is fixed before home opens, so every fetch in the test sees the same time.
        at(hhmm);
        MapActivity home = home();
        // Waits for the stop's trips to arrive on the board pickStop opened before the menu entry
        // is pressed.
        loaded(pickStop(home, "pati").findViewById(R.id.busListingLV));
        shadowOf(home).clickMenuItem(R.id.action_bus_list);
        AllBusList_Activity buses = next(home, AllBusList_Activity.class);
        // Coming from home is marked by this extra; the last test opens the screen without it.
        assertEquals("fromMapActivity", buses.getIntent().getStringExtra("navigation"));
        return buses;
    }

    /**
     * Waits until a start has been recorded, then consumes it, so a later call sees only the next
     * start.
     */
    private static String nextStarted(AllBusList_Activity buses) throws Exception {
        waitFor(() -> shadowOf(buses).peekNextStartedActivity() != null);
        return shadowOf(buses).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theEntryListsTheStopsBusesAndARunningOneIsFollowed() throws Exception {
        AllBusList_Activity buses = openBusList("10:45");
        ListView list = loaded(buses.findViewById(R.id.busListingLV));
        assertEquals("Patia", ((TextView) buses.findViewById(R.id.txt_toolbar_title)).getText().toString());
        assertEquals(10, list.getAdapter().getCount());
        Menu menu = ((Toolbar) buses.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_navigation).isVisible());
        assertTrue(menu.findItem(R.id.action_refresh).isVisible());

        // Row 0 is the running bus: the tap records its trip in the BusApiModel singleton, which
        // the following assertions read back.
        shadowOf(list).performItemClick(0);
        assertEquals(AllStopsListActivity.class.getName(), nextStarted(buses));
        assertEquals("Running", BusApiModel.getInstatnce().getTripInfo().getBusRunningStatus());
        assertEquals(7, BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size());
    }

    @Test
    public void scheduledAndUnconfirmedBusesOpenTheTimetableAndRefreshReloads() throws Exception {
        final AllBusList_Activity buses = openBusList("10:45");
        final ListView list = loaded(buses.findViewById(R.id.busListingLV));
        // Row 1 is scheduled at its starting point, so the tap toasts that, opens the timetable
        // and saves the route under ROUTE_ID.
        shadowOf(list).performItemClick(1);
        assertEquals(buses.getString(R.string.bus_scheduled_starting_point), ShadowToast.getTextOfLatestToast());
        assertEquals(AllStopsScheduleListActivity.class.getName(), nextStarted(buses));
        assertEquals("12", PreferenceUtil.getPref(buses).getString("ROUTE_ID", ""));

        // Row 3's status is checked first so the tap is known to take the unconfirmed branch. That
        // branch saves its route under ROUGHT_ID, not ROUTE_ID.
        assertEquals("Yet To Confirm", ((BusTripInfo) list.getAdapter().getItem(3)).getBusRunningStatus());
        shadowOf(list).performItemClick(3);
        assertEquals(buses.getString(R.string.bus_not_yet_scheduled), ShadowToast.getTextOfLatestToast());
        assertEquals(AllStopsScheduleListActivity.class.getName(), nextStarted(buses));
        assertEquals("322", PreferenceUtil.getPref(buses).getString("ROUGHT_ID", ""));

        // Moving the clock to 11:20 before refreshing changes what the fetch returns. Waiting for
        // 9 rows shows the list was rebuilt rather than the 10 old rows kept.
        at("11:20");
        shadowOf(buses).clickMenuItem(R.id.action_refresh);
        waitFor(() -> list.getAdapter().getCount() == 9);
        assertEquals(9, list.getAdapter().getCount());
    }

    /** Opened without the navigation extra while no trips are held, it keeps the trips it fetches. */
    @Test
    public void withoutTheExtraTheFetchedBusesAreListed() throws Exception {
        at("10:45");
        loaded(pickStop(home(), "pati").findViewById(R.id.busListingLV));
        // Emptying the held trips leaves the screen nothing to reuse, and building it directly
        // gives an intent without the navigation extra.
        BusApiModel.getInstatnce().getBusTripInfos().clear();
        AllBusList_Activity buses = Robolectric.buildActivity(AllBusList_Activity.class).setup().get();
        assertEquals(10, loaded(buses.findViewById(R.id.busListingLV)).getAdapter().getCount());
    }
}
