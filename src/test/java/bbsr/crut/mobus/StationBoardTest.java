/*
 * Checks the station board that opens when a stop is picked on home: each test sets a time with
 * at, picks a stop by typed text and reads BusTripInfo items from the board's adapter. As the time
 * moves on, fewer buses are due: 10 at 10:45, 9 at 11:20, 8 at 12:10 and 7 at 13:20. Each reload
 * comes either from tick or from RefreshViewsService. The second test covers which rows open a
 * bus's stops, and the last covers a stop with nothing due.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.service.RefreshViewsService;
import bbsr.crut.mobus.tracker.AllBusListActivity;
import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;

/** A stop picked on home, the buses due there, refreshed by each tick. */
public class StationBoardTest extends BusTestBase {

    /**
     * Adapter items are the BusTripInfo records behind each row.
     */
    private static BusTripInfo trip(ListView list, int position) {
        return (BusTripInfo) list.getAdapter().getItem(position);
    }

    @Test
    public void aPickedStopShowsItsBusesAndATickReloadsThem() throws Exception {
        at("10:45");
        AllBusListActivity board = pickStop(home(), "pati");
        final ListView list = loaded(board.findViewById(R.id.busListingLV));
        assertEquals("Patia", ((TextView) board.findViewById(R.id.titalTxt)).getText().toString());
        assertEquals(10, list.getAdapter().getCount());
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.statusTxt);
        assertEquals("Running", status.getText().toString());
        // At 10:45 the first bus is running and due at 11:02; the second is only scheduled.
        assertEquals("11:02", trip(list, 0).getArrivalTime());
        assertEquals("Scheduled", trip(list, 1).getBusRunningStatus());

        at("11:20");
        // Moving to 11:20 and ticking drops the 11:02 bus, so 12:08 is now first.
        tick(() -> list.getAdapter().getCount() == 9);
        assertEquals("12:08", trip(list, 0).getArrivalTime());
        assertEquals("Scheduled", trip(list, 0).getBusRunningStatus());

        // started again while it runs, the service goes on ticking
        at("12:10");
        // Created and started with start id 1, the service reloads the board, and the count falls
        // to 8 at 12:10.
        ServiceController<RefreshViewsService> refresh = Robolectric.buildService(RefreshViewsService.class).create().startCommand(0, 1);
        waitFor(() -> list.getAdapter().getCount() == 8);
        at("13:20");
        // A second start on the same instance, with start id 2, still reloads the board: the count
        // falls to 7 at 13:20.
        refresh.startCommand(0, 2);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals(7, list.getAdapter().getCount());
        // Destroyed here to end the service's lifecycle within this test.
        refresh.destroy();
    }

    @Test
    public void onlyAssignedAndRunningBusesOpenTheirStops() throws Exception {
        at("11:40");
        AllBusListActivity board = pickStop(home(), "pati");
        ListView list = loaded(board.findViewById(R.id.busListingLV));
        assertEquals("Assigned", trip(list, 0).getBusRunningStatus());
        assertEquals("Scheduled", trip(list, 1).getBusRunningStatus());

        // A scheduled bus has no stops to show, so tapping it starts nothing.
        shadowOf(list).performItemClick(1);
        // Waits 300 ms so that a screen started from another thread would be seen before the null
        // check.
        waitFor(() -> false, 300);
        assertNull(shadowOf(board).getNextStartedActivity());

        // Tapping the assigned bus starts AllStopsListActivity once its reply arrives.
        shadowOf(list).performItemClick(0);
        waitFor(() -> shadowOf(board).peekNextStartedActivity() != null);
        assertEquals(AllStopsListActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        // The tap stores both route values in preferences before the stops screen opens.
        assertEquals("122", PreferenceUtil.getPref(board).getString("ROUGHT_ID", ""));
        assertEquals("12", PreferenceUtil.getPref(board).getString("ROUTE_ID", ""));
        // The tap also fills the model singleton's uncovered list, with 11 entries for this bus.
        assertEquals(11, BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size());
    }

    @Test
    public void aStopWithNoBusDueShowsTheServiceMessage() throws Exception {
        // At 23:30 no bus is due at Nandankanan, so the board shows a toast naming the stop and
        // today's date instead of a list.
        at("23:30");
        pickStop(home(), "nandan");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No bus is due at Nandankanan on " + LocalDate.now() + ".", ShadowToast.getTextOfLatestToast());
    }
}
