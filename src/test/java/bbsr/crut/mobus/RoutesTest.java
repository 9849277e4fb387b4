/*
 * Drives the route list screen through the home menu against the TransitStub server and checks
 * what its adapter holds: each item is a list of RouteInfo that share one route number. Because
 * replies arrive on another thread, every screen is opened and then the main looper is idled until
 * its list view turns visible. The favourite star is checked across three separate activity
 * instances, so its state outlives a screen. The stops screen is reached by tapping a direction
 * name. The unnumbered-route test changes the class-wide stub data and puts it back afterwards.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import bbsr.crut.mobus.adapter.StopNameAdapter;
import bbsr.crut.mobus.api.been.RouteInfo;
import bbsr.crut.mobus.stubs.TransitData;
import bbsr.crut.mobus.tracker.All_Routes;
import bbsr.crut.mobus.tracker.All_RoutesByStops;
import bbsr.crut.mobus.tracker.NetworkPhaseActivity;
import bbsr.crut.mobus.tracker.R;

import java.util.ArrayList;

/** All routes grouped by number, route favourites, and the stops of one route. */
public class RoutesTest extends StubTestBase {

    /**
     * Opens All_Routes from home and idles the main looper, for at most ten seconds, until the
     * route list is visible; callers treat visibility as the routes being loaded.
     */
    private static All_Routes openRoutes() throws Exception {
        final All_Routes routes = openFromHome(R.id.action_all_routes, All_Routes.class);
        final ListView list = routes.findViewById(R.id.routelist);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return routes;
    }

    /** The direction rows of the group shown at the given position. */
    private static LinearLayout directions(All_Routes routes, int position) {
        ListView list = routes.findViewById(R.id.routelist);
        // Asks the adapter for a fresh row (no recycled view) instead of reading a laid-out child,
        // so the row is built for exactly this position.
        View row = list.getAdapter().getView(position, null, list);
        // Every caller also checks the toolbar title here, so a wrong screen fails before any row
        // is used.
        assertEquals(routes.getString(R.string.allroute), ((TextView) routes.findViewById(R.id.txt_toolbar_title)).getText().toString());
        return row.findViewById(R.id.directionLayout);
    }

    @Test
    public void routesAreGroupedByNumberAndAFavouriteStays() throws Exception {
        All_Routes routes = openRoutes();
        ListView list = routes.findViewById(R.id.routelist);
        // Four route-number groups come from the stub's routes.
        assertEquals(4, list.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        ArrayList<RouteInfo> first = (ArrayList<RouteInfo>) list.getAdapter().getItem(0);
        assertEquals("10", first.get(0).getRouteNo());
        assertEquals(2, first.size());
        // 0 means not a favourite; after one tap it reads 1.
        assertEquals(0, first.get(0).getFavouriteItem());

        // The tap changes the same RouteInfo object the adapter handed out, which is why first is
        // read again without reopening.
        directions(routes, 0).getChildAt(0).findViewById(R.id.favImg).performClick();
        assertEquals(1, first.get(0).getFavouriteItem());

        // A brand-new screen still reports 1 for that direction and 0 for the other, so the mark
        // is kept per direction outside the activity.
        All_Routes again = openRoutes();
        @SuppressWarnings("unchecked")
        ArrayList<RouteInfo> reread = (ArrayList<RouteInfo>) ((ListView) again.findViewById(R.id.routelist)).getAdapter().getItem(0);
        assertEquals(1, reread.get(0).getFavouriteItem());
        assertEquals(0, reread.get(1).getFavouriteItem());

        // A second tap on the new screen clears the mark, as the third screen shows.
        directions(again, 0).getChildAt(0).findViewById(R.id.favImg).performClick();
        All_Routes third = openRoutes();
        @SuppressWarnings("unchecked")
        ArrayList<RouteInfo> removed = (ArrayList<RouteInfo>) ((ListView) third.findViewById(R.id.routelist)).getAdapter().getItem(0);
        assertEquals(0, removed.get(0).getFavouriteItem());

        // The network-phase button only starts NetworkPhaseActivity; it is checked by class name,
        // not opened.
        third.findViewById(R.id.networkPhase_oneBtn).performClick();
        assertEquals(NetworkPhaseActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    /** A route that comes without a number is left out, and the others are listed. */
    @Test
    public void aRouteWithoutANumberLeavesTheOthersListed() throws Exception {
        // Route 51 has a name and two stations but no number.
        TransitData.Route unnumbered = new TransitData.Route();
        unnumbered.id = 51;
        unnumbered.name = "Depot shuttle";
        unnumbered.stations.add(1);
        unnumbered.stations.add(2);
        stub.data().routes().add(unnumbered);
        // The stub is started once per class, so the route is removed in finally; otherwise later
        // tests would see it too.
        try {
            // Still four groups: the unnumbered route adds none.
            assertEquals(4, ((ListView) openRoutes().findViewById(R.id.routelist)).getAdapter().getCount());
        } finally {
            stub.data().routes().remove(unnumbered);
        }
    }

    /** Taps the first direction of the group shown at the given position; its stops once shown. */
    private static All_RoutesByStops stopsOf(All_Routes routes, int position) throws Exception {
        // Taps the name of the first direction row; next() then fails unless that tap started
        // All_RoutesByStops.
        directions(routes, position).getChildAt(0).findViewById(R.id.routeNameTxt).performClick();
        All_RoutesByStops stops = next(routes, All_RoutesByStops.class);
        final ListView list = stops.findViewById(R.id.stoplist);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return stops;
    }

    @Test
    public void aLongRouteOpensCollapsedAShortOneWholeAndAnUnknownOneWithoutStops() throws Exception {
        All_Routes routes = openRoutes();
        All_RoutesByStops stops = stopsOf(routes, 0);
        ListView list = stops.findViewById(R.id.stoplist);
        // Route 10 shows seven rows because five middle stops are folded into one row: 11 stops
        // minus 5 plus the placeholder gives 7.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("(5 stops )", ((StopNameAdapter) list.getAdapter()).stopsInfos.get(3).getStationName());

        // Tapping the placeholder at row 3 unfolds it, giving all 11 stops.
        shadowOf(list).performItemClick(3);
        assertEquals(11, list.getAdapter().getCount());
        View collapse = stops.findViewById(R.id.collapseview);
        assertEquals(View.VISIBLE, collapse.getVisibility());
        // The collapse view folds them back to 7 and then hides itself.
        collapse.performClick();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(View.GONE, collapse.getVisibility());

        // The group at position 3 is short enough to show all four stops with no placeholder.
        ListView whole = stopsOf(routes, 3).findViewById(R.id.stoplist);
        assertEquals(4, whole.getAdapter().getCount());

        // Route id 99 is not in the stub data, so the screen gets no stops back.
        Intent unknown = new Intent(routes, All_RoutesByStops.class)
                .putExtra("routeid", "99").putExtra("routeno", "99").putExtra("routename", "Nowhere");
        All_RoutesByStops none = Robolectric.buildActivity(All_RoutesByStops.class, unknown).setup().get();
        // Nothing visible changes while the reply is pending, so this just idles the looper for
        // 500 ms.
        waitFor(() -> false, 500);
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtnostopavailable).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.stoplist).getVisibility());
    }
}
