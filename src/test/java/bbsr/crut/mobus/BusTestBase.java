package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.concurrent.Callable;

import bbsr.crut.mobus.service.RefreshViewsService;
import bbsr.crut.mobus.tracker.AllBusListActivity;
import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.MapActivity;
import bbsr.crut.mobus.tracker.R;

/**
 * Buses at a stop and followed trips: the stand-in's time, home's station search, refresh ticks.
 * Location permission is granted unless a test takes it back.
 */
public abstract class BusTestBase extends StubTestBase {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Fixes the stand-in's time at today's hh:mm. */
    protected static void at(String hhmm) {
        ZoneId zone = ZoneId.systemDefault();
        stub.data().setClock(Clock.fixed(LocalDate.now().atTime(LocalTime.parse(hhmm)).atZone(zone).toInstant(), zone));
    }

    /** Types into home's station search, picks the first suggestion and opens the board it starts. */
    protected static AllBusListActivity pickStop(MapActivity home, String text) throws Exception {
        final AutoCompleteTextView search = home.findViewById(R.id.searchStationTxt);
        search.requestFocus();
        search.setText(text);
        waitFor(search::isPopupShowing);
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        return next(home, AllBusListActivity.class);
    }

    /** Home → Patia at 10:45 → the running bus of route 10 (left its first stop at 10:30). */
    protected static ActivityController<AllStopsListActivity> followRunningBus() throws Exception {
        at("10:45");
        return Robolectric.buildActivity(AllStopsListActivity.class, tapRunningBus(pickStop(home(), "pati"))).setup();
    }

    /** Taps the board's first bus; the screen it starts, passing over any permission request. */
    protected static Intent tapRunningBus(AllBusListActivity board) throws Exception {
        shadowOf(loaded(board.findViewById(R.id.busListingLV))).performItemClick(0);
        Intent intent;
        do {
            waitFor(() -> shadowOf(board).peekNextStartedActivity() != null);
            intent = shadowOf(board).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(AllStopsListActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list once it has an adapter (the trips have arrived). */
    protected static ListView loaded(ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** One tick of the refresh service; waits until the screen shows its effect. */
    protected static void tick(Callable<Boolean> effect) throws Exception {
        ServiceController<RefreshViewsService> refresh = Robolectric.buildService(RefreshViewsService.class).create().startCommand(0, 1);
        waitFor(effect);
        refresh.destroy();
    }

    /** Whether the app has started the service since the last look. */
    protected static boolean started(Class<?> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }
}
