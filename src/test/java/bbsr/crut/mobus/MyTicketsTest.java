/*
 * Checks Home's My tickets for the logged-in user. tickets() opens the list from home and waits
 * for an exact row count, and open() taps a row and takes the ShowTicketActivity it starts. The
 * tests cover the limit on how often a valid ticket's QR code is shown, the absence of a QR code
 * on used and expired tickets, the messages shown when logged out or offline, and tickets shown
 * from the local database with the network gone.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.ShowTicketActivity;
import bbsr.crut.mobus.tracker.ViewTicketActivity;

/**
 * Home's My tickets: the stand-in's tickets of the logged-in user (a valid one, a used one,
 * an expired one), kept for offline use; one ticket with its QR code, at most three times.
 */
public class MyTicketsTest extends StubTestBase {

    /** Opens My tickets and waits for the given number of rows. */
    private static ViewTicketActivity tickets(final int rows) throws Exception {
        final ViewTicketActivity screen = openFromHome(R.id.action_my_tickets, ViewTicketActivity.class);
        final ListView list = screen.findViewById(R.id.viewTicketList);
        // The row count must match exactly, so a list that is still filling does not end the wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return screen;
    }

    private static ShowTicketActivity open(ViewTicketActivity screen, int row) {
        ListView list = screen.findViewById(R.id.viewTicketList);
        // The row is freshly inflated and clicked directly, so the list never needs to be laid
        // out.
        list.getAdapter().getView(row, null, list).performClick();
        return next(screen, ShowTicketActivity.class);
    }

    @Test
    public void myTicketsListsTheUsersTicketsAndOpensOneWithItsQrThreeTimesAtMost() throws Exception {
        logIn();
        ViewTicketActivity screen = tickets(3);
        // The loop opens the valid ticket four times (left = 2, 1, 0, -1). The first three opens
        // show the QR code with 2, 1 and 0 attempts remaining. The fourth hides the code and shows
        // the limit message.
        for (int left = 2; left >= -1; left--) {
            ShowTicketActivity ticket = open(screen, 0);
            assertEquals("Rasulgarh to Patia", text(ticket, R.id.txtTicketStations));
            assertEquals("Valid", text(ticket, R.id.txtTicketStatus));
            assertEquals(left >= 0 ? View.VISIBLE : View.GONE, ticket.findViewById(R.id.ticketQrCode).getVisibility());
            assertEquals(left >= 0 ? left + " attempt remaining" : "You has been exceeded your qr generation limit.",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void usedAndExpiredTicketsHaveNoQr() throws Exception {
        logIn();
        ViewTicketActivity screen = tickets(3);
        String[] status = {"Used", "Expired"};
        // Rows 1 and 2 map to status[0] ("Used") and status[1] ("Expired"). Both rows keep the QR
        // view gone.
        for (int row = 1; row < 3; row++) {
            ShowTicketActivity ticket = open(screen, row);
            assertEquals(status[row - 1], text(ticket, R.id.txtTicketStatus));
            assertEquals(View.GONE, ticket.findViewById(R.id.ticketQrCode).getVisibility());
        }
    }

    @Test
    public void loggedOutTheScreenAsksToLogInAndOfflineItShowsTheStoredTickets() throws Exception {
        // While logged out, the screen shows the log-in message in its empty-list text.
        assertEquals("Please login first to see ticket", text(openFromHome(R.id.action_my_tickets, ViewTicketActivity.class), R.id.txtNoDataFound));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The earlier NetworkInfo is kept
        // so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Please connect to internet and try again", text(openFromHome(R.id.action_my_tickets, ViewTicketActivity.class), R.id.txtNoDataFound));

        shadowOf(cm).setActiveNetworkInfo(online);
        logIn();
        tickets(3);
        final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The test waits until all three tickets for user "1" are stored locally before going
        // offline. Otherwise the offline list could be short and tickets(3) would time out.
        waitFor(() -> db.getTicketCounts("1") == 3);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the list is rebuilt from the database with all three rows, and row 2 is the
        // expired ticket.
        ShowTicketActivity stored = open(tickets(3), 2);
        assertEquals("Khandagiri to Vani Vihar", text(stored, R.id.txtTicketStations));
        assertEquals("Expired", text(stored, R.id.txtTicketStatus));
    }
}
