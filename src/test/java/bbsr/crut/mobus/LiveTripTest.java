/*
 * Follows a running bus on AllStopsListActivity and checks what the trip screen shows and does.
 * The tests cover the collapsed list of remaining stops and how it changes as the clock advances,
 * and the user's position that LocationService saves in preferences. They also cover share,
 * favourite and booking from the trip screen, and how the screen registers and drops its
 * RefreshViewsService countdown receiver across pause and resume. The last test checks the GPS Not
 * Enabled dialog once location access has been refused. countdownReceivers() counts registered
 * receivers by their filter action, so the checks are relative to whatever else is registered.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.constant.io.BusTripIO;
import bbsr.crut.mobus.service.LocationService;
import bbsr.crut.mobus.service.RefreshViewsService;
import bbsr.crut.mobus.tracker.AllBusListActivity;
import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;

/** A followed trip: remaining stops, refresh, own position, favourite, share, booking. */
public class LiveTripTest extends BusTestBase {

    private static String stopName(ListView stops, int position) {
        // Every adapter item is a BusTrackInfo. The collapsed row is one too, and its location
        // name carries the hidden-stop count.
        return ((BusTrackInfo) stops.getAdapter().getItem(position)).getLocationName();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aRunningBusShowsItsRemainingStopsCollapsedAndTheUsersPosition() throws Exception {
        AllStopsListActivity trip = followRunningBus().get();
        final ListView stops = trip.findViewById(R.id.stopsListingLV);
        // Five rows show, and row 2 stands for three hidden stops. Clicking it replaces that one
        // row with the three stops: 5 - 1 + 3 = 7.
        assertEquals(5, stops.getAdapter().getCount());
        assertEquals("Vani Vihar", stopName(stops, 0));
        assertEquals("(3 stops )", stopName(stops, 2));
        shadowOf(stops).performItemClick(2);
        assertEquals(7, stops.getAdapter().getCount());
        View collapse = trip.findViewById(R.id.collapseview);
        assertEquals(View.VISIBLE, collapse.getVisibility());
        // The collapse view folds the three stops back into one row, giving 5 again.
        collapse.performClick();
        assertEquals(5, stops.getAdapter().getCount());

        // At 10:50 the bus has passed one more stop. Vani Vihar leaves the top, Acharya Vihar
        // becomes row 0, and the hidden count falls from 3 to 2.
        at("10:50");
        tick(() -> "(2 stops )".equals(stopName(stops, 2)));
        assertEquals("Acharya Vihar", stopName(stops, 0));

        // The trip screen starts LocationService. Robolectric does not run started services, so
        // the test builds and starts its own instance.
        assertTrue(started(LocationService.class));
        ServiceController<LocationService> gps = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.3);
        fix.setLongitude(85.83);
        fix.setTime(System.currentTimeMillis());
        // A simulated GPS fix is sent to the LocationManager. The service saves latitude and
        // longitude as strings under TEMP_LAT and TEMP_LONG. The save is awaited because it does
        // not happen inside simulateLocation.
        shadowOf(trip.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> "20.3".equals(PreferenceUtil.getPref(trip).getString("TEMP_LAT", "")));
        assertEquals("85.83", PreferenceUtil.getPref(trip).getString("TEMP_LONG", ""));
        // The service is destroyed so that it stops listening for fixes.
        gps.destroy();
    }

    @Test
    public void theTripIsSharedFavouredAndBookedOnlyWhenLoggedIn() throws Exception {
        AllStopsListActivity trip = followRunningBus().get();
        Menu menu = ((Toolbar) trip.findViewById(R.id.toolbar)).getMenu();
        // Share opens a dialog that lists the route, the bus number, the current station and the
        // bus status.
        menu.performIdentifierAction(R.id.action_share, 0);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("10 - Lingaraj Temple - Nandankanan", text(share, R.id.busDetailTxt));
        assertEquals("OD02 AB 1235", text(share, R.id.busNumberTxt));
        assertEquals("Patia", text(share, R.id.stationNameTxt));
        assertEquals("Running", text(share, R.id.busStatusTxt));
        share.dismiss();

        menu.performIdentifierAction(R.id.action_fav, 0);
        // getAllFaourite returns -1 while trip 11 is not a favourite, so any other value shows the
        // star press stored it.
        assertNotEquals(-1, BusTripIO.getInstance(trip).getAllFaourite(11));
        // A second trip screen starts with the filled star, and pressing its star removes the
        // favourite again.
        AllStopsListActivity again = Robolectric.buildActivity(AllStopsListActivity.class).setup().get();
        Menu againMenu = ((Toolbar) again.findViewById(R.id.toolbar)).getMenu();
        assertEquals(R.drawable.ic_star_filled_icon, shadowOf(againMenu.findItem(R.id.action_fav).getIcon()).getCreatedFromResId());
        againMenu.performIdentifierAction(R.id.action_fav, 0);
        assertEquals(-1, BusTripIO.getInstance(trip).getAllFaourite(11));

        // While logged out, Book ticket is refused with a toast.
        trip.findViewById(R.id.bookTicketBtn).performClick();
        assertEquals("To book ticket,login first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreenHearsTicksOnlyWhileShownAndClosesWithItsTrip() throws Exception {
        ActivityController<AllStopsListActivity> controller = followRunningBus();
        Application app = RuntimeEnvironment.getApplication();
        // The counts are relative. Pausing drops exactly one countdown receiver and resuming adds
        // exactly one back, so receivers registered by others do not affect the check.
        int listening = countdownReceivers(app);
        controller.pause();
        assertEquals(listening - 1, countdownReceivers(app));
        controller.resume();
        assertEquals(listening, countdownReceivers(app));

        AllStopsListActivity trip = controller.get();
        // At 11:30 the followed trip has ended. The next tick finishes the screen with the Trip
        // closed toast.
        at("11:30");
        tick(trip::isFinishing);
        assertTrue(trip.isFinishing());
        assertEquals("Trip closed", ShadowToast.getTextOfLatestToast());
    }

    private static int countdownReceivers(Application app) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(RefreshViewsService.COUNTDOWN_BR)) n++;
        }
        return n;
    }

    /** Each screen records the request under both keys, so its next start tells a lasting refusal. */
    @Test
    public void aRefusalAskedBeforeShowsTheGpsNotEnabledDialog() throws Exception {
        // Both location permissions are refused before any screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        at("10:45");
        AllBusListActivity board = pickStop(home(), "pati");
        // The bus board built on the previous line asked for permission. The second board finds
        // that request recorded and, still refused, shows GPS Not Enabled.
        Robolectric.buildActivity(AllBusListActivity.class).setup();
        Dialog boardAsked = ShadowDialog.getLatestDialog();
        assertEquals("GPS Not Enabled", text(boardAsked, androidx.appcompat.R.id.alertTitle));

        // Clearing permissionStatus erases the board's record. The first stops screen can then
        // only ask, so the newest dialog is still the board's. The second stops screen finds its
        // own record and shows a new GPS Not Enabled dialog.
        board.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE).edit().clear().commit();
        Intent follow = tapRunningBus(board);
        Robolectric.buildActivity(AllStopsListActivity.class, follow).setup();
        assertSame(boardAsked, ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(AllStopsListActivity.class, follow).setup();
        assertNotSame(boardAsked, ShadowDialog.getLatestDialog());
        assertEquals("GPS Not Enabled", text(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle));
    }
}
