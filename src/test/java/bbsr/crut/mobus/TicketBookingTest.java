/*
 * Drives ticket purchase from start to end. A ticket is booked from the followed bus's stop
 * screen, and the boarding and alighting stops are chosen through StopsListActivity. The test then
 * waits for the fare and pays, which lands on the web gateway or the wallet screen. The helpers
 * book, pick and pay run in that order, since each pick hands its result back to the
 * PaymentActivity that book opened. Payment outcomes are set by marking the order in stub.data()
 * as paid, then replaying a finished gateway page or sending the verification broadcast. The tests
 * cover the QR generation limit, a payment confirmed by polling, stop-selection errors and the
 * wallet's posted form.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.service.VerifyPaymentService;
import bbsr.crut.mobus.stubs.TransitData;
import bbsr.crut.mobus.tracker.AllStopsListActivity;
import bbsr.crut.mobus.tracker.PaymentActivity;
import bbsr.crut.mobus.tracker.PaymentWebActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.StopsListActivity;
import bbsr.crut.mobus.tracker.WolletWebViewTktActivity;

/**
 * A ticket booked on the followed running bus of route 10 (at 10:45, next stop Vani Vihar),
 * logged in, paid by web gateway or wallet. The stand-in answers unpaid; a test marks a ticket paid.
 */
@Config(shadows = StubTestBase.PostingWebView.class)
public class TicketBookingTest extends BusTestBase {
    /**
     * Taps the book button on the trip screen and returns the PaymentActivity that the tap
     * started, as next gives it.
     */
    private static PaymentActivity book(AllStopsListActivity trip) {
        trip.findViewById(R.id.bookTicketBtn).performClick();
        return next(trip, PaymentActivity.class);
    }

    /** Picks the named stop in the stop list the booking screen opened, which hands it back. */
    private static void pick(PaymentActivity pay, String stop) {
        StopsListActivity list = next(pay, StopsListActivity.class);
        ListView stops = list.findViewById(R.id.stopsListView);
        for (int i = 0; i < stops.getCount(); i++) {
            // Clicks each row whose text equals the stop. A stop that is not listed clicks
            // nothing, and the assertion below then fails with the stop's name as its message.
            if (stop.equals(stops.getItemAtPosition(i).toString())) shadowOf(stops).performItemClick(i);
        }
        assertTrue(stop, list.isFinishing());
        // The list's result code and intent are fed back to the booking screen by hand, and the
        // list's starting intent tells it which request they answer.
        shadowOf(pay).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Picks the stops, waits for the fare, pays by the given method; the screen that opens. */
    private static <T extends Activity> T pay(final PaymentActivity pay, String from, String to, int method, Class<T> screen) throws Exception {
        pay.findViewById(R.id.sourceTxt).performClick();
        pick(pay, from);
        // No tap on the destination field comes first: once the boarding stop is handed back, the
        // booking screen opens the destination list itself, and this pick consumes it.
        pick(pay, to);
        // Blocks until the fare text is filled, since it only appears after both stops are chosen.
        waitFor(() -> !text(pay, R.id.fareTxt).isEmpty());
        pay.findViewById(method).performClick();
        pay.findViewById(R.id.payNowBtn).performClick();
        // The booking screen finishes after the pay tap, and only then has it started the payment
        // screen that next returns.
        waitFor(pay::isFinishing);
        return next(pay, screen);
    }

    @Test
    public void aTicketPaidByWebGatewayShowsItsQrThreeTimesAtMost() throws Exception {
        logIn();
        PaymentActivity pay = book(followRunningBus().get());
        ((TextView) pay.findViewById(R.id.passengerETxt)).setText("2");
        PaymentWebActivity web = pay(pay, "Acharya Vihar", "Patia", R.id.payUsingIciciRb, PaymentWebActivity.class);
        // The payment screen's txnId extra keys the order the service recorded, so the test reads
        // the same order the app created.
        TransitData.PassOrder order = stub.data().passOrders().get(web.getIntent().getStringExtra("txnId"));
        assertEquals(22, order.fare);

        // Marks the order paid, then reports the gateway page as finished at the redirect address
        // built from the loaded URL, which makes the screen show the confirmed ticket.
        order.paid = true;
        WebView page = web.findViewById(R.id.paymentWebview);
        shadowOf(page).getWebViewClient().onPageFinished(page, redirectOf(shadowOf(page).getLastLoadedUrl(), null));
        assertEquals("Ticket Confirmed", text(web, R.id.ticketBookStatus));
        assertEquals("Acharya Vihar", text(web, R.id.fromTxt));
        assertEquals("22", text(web, R.id.ticketPriceTxt));
        // Three generations are allowed: the toasts count 2, 1 and 0 attempts left, and the QR
        // stays visible each time. The fourth tap is refused and hides the QR.
        for (int left = 2; left >= 0; left--) {
            toast(web, R.id.generateQrBtn, left + " attempt remaining");
            assertEquals(View.VISIBLE, web.findViewById(R.id.ticketQrCode).getVisibility());
        }
        toast(web, R.id.generateQrBtn, "You has been exceeded your qr generation limit.");
        assertEquals(View.GONE, web.findViewById(R.id.ticketQrCode).getVisibility());
    }

    @Test
    public void aTicketPaidByWebGatewayAndFoundPaidByTheVerificationPollIsReportedAsIssued() throws Exception {
        logIn();
        PaymentActivity pay = book(followRunningBus().get());
        PaymentWebActivity web = pay(pay, "Vani Vihar", "Patia", R.id.payUsingIciciRb, PaymentWebActivity.class);
        // Here the page never finishes. Instead, the countdown broadcast tagged countdownRoute
        // makes the screen check the order, which is now paid, and show its success dialog.
        stub.data().passOrders().get(web.getIntent().getStringExtra("txnId")).paid = true;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(VerifyPaymentService.COUNTDOWN_BR).putExtra("countdown", "countdownRoute"));
        // The dialog appears only after the check's reply, so the test waits until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Transaction Successful", ((TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnStatus)).getText().toString());
        assertEquals("Congratulation! Your transaction has been done successfully.Enjoy your ride",
                ((TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnMessage)).getText().toString());
        // Once OK is tapped, the screen underneath shows the ticket as confirmed.
        dialog.findViewById(R.id.btn_PaymentWebActivity_OkBtn).performClick();
        assertEquals("Ticket Confirmed", text(web, R.id.ticketBookStatus));
    }

    @Test
    public void stopsThatLeaveNoJourneyAndAnUnpaidGatewayGiveTheCodesMessages() throws Exception {
        logIn();
        AllStopsListActivity trip = followRunningBus().get();
        PaymentActivity pay = book(trip);
        toast(pay, R.id.payNowBtn, "Please select source and destination station");
        toast(pay, R.id.destinationTxt, "Please select source station");
        pay.findViewById(R.id.sourceTxt).performClick();
        // Nandankanan is the route's last stop, so the destination list the app opens next
        // finishes at once with a toast.
        pick(pay, "Nandankanan");
        assertTrue(next(pay, StopsListActivity.class).isFinishing());
        assertEquals("From station can't be last stop.", ShadowToast.getTextOfLatestToast());
        // each new destination list starts right after the boarding stop, however often it is opened
        pay.findViewById(R.id.sourceTxt).performClick();
        pick(pay, "Vani Vihar");
        pick(pay, "Patia");
        // If each opening cut the list shorter, Acharya Vihar would be missing on the second pass
        // and pick's assertion would fail.
        for (int again = 0; again < 2; again++) {
            pay.findViewById(R.id.destinationTxt).performClick();
            pick(pay, "Acharya Vihar");
        }

        PaymentWebActivity web = pay(pay, "Vani Vihar", "Jaydev Vihar", R.id.payUsingIciciRb, PaymentWebActivity.class);
        WebView page = web.findViewById(R.id.paymentWebview);
        // This order is left unpaid, so the finished redirect gives the failure text and hides the
        // QR section.
        shadowOf(page).getWebViewClient().onPageFinished(page, redirectOf(shadowOf(page).getLastLoadedUrl(), null));
        assertEquals(FAIL_TEXT, text(web, R.id.ticketBookStatus));
        assertEquals(View.GONE, web.findViewById(R.id.generateQrLayout).getVisibility());

        // Moving the clock to 11:07 and ticking until one uncovered stop remains puts the bus at
        // its last stop. A fresh booking from the same trip screen then refuses a boarding stop.
        at("11:07");
        tick(() -> BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size() == 1);
        PaymentActivity late = book(trip);
        late.findViewById(R.id.sourceTxt).performClick();
        assertTrue(next(late, StopsListActivity.class).isFinishing());
        assertEquals("Bus reached to last stop.You can't book ticket.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWalletTicketPostsItsRequestAndIsPaidOnlyOnTheExactSuccessAddress() throws Exception {
        logIn();
        PaymentActivity pay = book(followRunningBus().get());
        WolletWebViewTktActivity wallet = pay(pay, "Vani Vihar", "KIIT Square", R.id.payUsingWolletRb, WolletWebViewTktActivity.class);
        WebView page = wallet.findViewById(R.id.wv_WolletWebViewTktActivity);
        // The shadow installed by @Config records what the wallet screen posted in postedUrl and
        // postedData.
        final PostingWebView posted = Shadow.extract(page);
        waitFor(() -> posted.postedUrl != null);
        assertEquals("https://secure.ccavenue.com/transaction/initTrans", posted.postedUrl);
        String form = new String(posted.postedData, "UTF-8");
        String txnId = "" + BusApiModel.getInstatnce().getPassengerDetails().getTransactionId();
        // The posted form must carry the app's transaction id as order_id, followed by another
        // field.
        assertTrue(form, form.contains("order_id=" + txnId + "&"));

        // The failure address is derived from the posted form, and the success address is made
        // from it by swapping FURL for SURL.
        String cancel = redirectOf(stub.baseUrl() + "WalletPayment", form);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A success address with a query string appended is not the exact success address, so the
        // switcher stays on its first child.
        client.onPageFinished(page, cancel.replace("FURL", "SURL") + "?status=paid");
        // Idling the main looper runs anything the callback posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewSwitcher) wallet.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        // The unchanged failure address shows the failure text.
        client.onPageFinished(page, cancel);
        assertEquals(FAIL_TEXT, text(wallet, R.id.ticketBookStatus));
    }
}
