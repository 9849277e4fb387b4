/*
 * Drives the Announcements screen opened from home's menu and checks what it shows in each
 * outcome. open() starts the screen through openFromHome and waits until it settles, and shown()
 * reads back the no-data message. One test checks that the loaded list has three rows and the
 * expected first title. The other checks, in turn, that an empty announcement list, a service that
 * gives no reply and a device with no network each give a different message.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.stubs.TransitData;
import bbsr.crut.mobus.tracker.AnnouncementActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;

/** Home's Announcements entry. */
public class AnnouncementsTest extends StubTestBase {

    /**
     * The screen settles in one of two states: the list gets an adapter, or the no-data text
     * becomes visible. Waiting on the adapter alone would never be satisfied when nothing is
     * found.
     */
    private static AnnouncementActivity open() throws Exception {
        AnnouncementActivity screen = openFromHome(R.id.action_announcements, AnnouncementActivity.class);
        waitFor(() -> ((ListView) screen.findViewById(R.id.announcementListview)).getAdapter() != null
                || screen.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Returns null while the no-data text is hidden, so a test can tell "no message shown" apart
     * from a message with empty text.
     */
    private static String shown(AnnouncementActivity screen) {
        TextView none = screen.findViewById(R.id.txtNoDataFound);
        return none.getVisibility() == View.VISIBLE ? none.getText().toString() : null;
    }

    @Test
    public void homeListsTheAnnouncements() throws Exception {
        ListView list = open().findViewById(R.id.announcementListview);
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so the title can be read
        // without laying the list out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Route 10 diverted near Rasulgarh", ((TextView) first.findViewById(R.id.announcementTitle)).getText().toString());
    }

    @Test
    public void noneOfflineAndNoReplyEachSayTheirOwn() throws Exception {
        // The list is copied before clearing because clear() empties the shared data itself. The
        // finally block puts the items back even if the assertion fails, so the later steps still
        // have announcements.
        List<TransitData.Announcement> kept = new ArrayList<>(stub.data().announcements());
        stub.data().announcements().clear();
        try {
            AnnouncementActivity screen = open();
            assertEquals(screen.getString(R.string.no_annoucement_found), shown(screen));
        } finally {
            stub.data().announcements().addAll(kept);
        }

        // Repoints the saved service URL so the request gets no reply; the screen must then show
        // the not-loaded message instead of the empty one.
        PreferenceUtil.getPref(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiCallListener.SERVICE_URL, "http://127.0.0.1:9/TransistService.asmx/").apply();
        AnnouncementActivity unreachable = open();
        assertEquals(unreachable.getString(R.string.announcements_not_loaded), shown(unreachable));

        // With no active network the screen only toasts and never reveals the no-data text. It is
        // opened with openFromHome rather than open(), because open() would wait for a list or
        // message that never comes.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AnnouncementActivity offline = openFromHome(R.id.action_announcements, AnnouncementActivity.class);
        assertEquals(offline.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shown(offline));
    }
}
