/*
 * Buys passes from DigitalPassDetailsActivity while logged in, through three payment paths. With
 * the web gateway, PaymentWebActivity loads the payment page. follow() then drives its
 * WebViewClient, and statusDialog() reads the result dialog. With the wallet,
 * WolletWebViewActivity posts an encrypted form, which the PostingWebView shadow records. With the
 * in-app checkout, the checkout activity is started for a result. tick() stands in for
 * VerifyPaymentService's countdown broadcast. lastOrder() reads the stub's orders, which a test
 * can mark paid by hand. The route pass needs stations picked through station(), which retypes the
 * text until the wanted suggestion is offered.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Executors;

import bbsr.crut.mobus.service.VerifyPaymentService;
import bbsr.crut.mobus.stubs.TransitData;
import bbsr.crut.mobus.tracker.DigitalPassDetailsActivity;
import bbsr.crut.mobus.tracker.PaymentWebActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.wollet.WolletWebViewActivity;

/**
 * Home's Digital pass entry, logged in: the fare from the stand-in, the order, and payment by
 * web gateway, wallet or Razorpay. The stand-in answers unpaid; a test marks an order paid itself.
 */
@Config(shadows = StubTestBase.PostingWebView.class)
public class PassPurchaseTest extends StubTestBase {

    @Before
    public void razorpayTaskAside() {
        // Razorpay's checkout leaves an AsyncTask that never ends; it must not hold the serial executor.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
    }

    /** Logs in and opens the pass screen from home, once its pass types have come. */
    private static DigitalPassDetailsActivity openPass() throws Exception {
        logIn();
        DigitalPassDetailsActivity pass = openFromHome(R.id.action_digital_pass, DigitalPassDetailsActivity.class);
        waitForTypes(pass, R.id.passTypeSpinner);
        return pass;
    }

    private static void waitForTypes(Activity screen, int spinnerId) throws Exception {
        final Spinner spinner = screen.findViewById(spinnerId);
        // More than one entry means the pass types have arrived. Position 0 selects no pass type,
        // as the last route test shows.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
    }

    private static void pick(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        // Idling runs the selection listener, which the spinner calls through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button button(Activity screen) {
        return screen.findViewById(R.id.passInfoBtn);
    }

    /** Get Fare, then waits for the fare to show. */
    private static void getFare(final Activity screen) throws Exception {
        assertEquals(View.VISIBLE, button(screen).getVisibility());
        assertEquals("Get Fare", button(screen).getText().toString());
        button(screen).performClick();
        // The same button changes from Get Fare to Pay Now once the fare is shown, and the wait
        // watches for that.
        waitFor(() -> "Pay Now".equals(button(screen).getText().toString()));
    }

    /** The stand-in's newest pass order. */
    private static TransitData.PassOrder lastOrder() {
        TransitData.PassOrder last = null;
        // Returns null when there is no order, and otherwise the order that iteration reaches
        // last.
        for (TransitData.PassOrder p : stub.data().passOrders().values()) last = p;
        return last;
    }

    /** Buys a one-month AC general pass by debit card and returns the payment screen's controller. */
    private static ActivityController<PaymentWebActivity> generalPassByGateway() throws Exception {
        final DigitalPassDetailsActivity pass = openPass();
        // Type 1 with card payment gives a fare of 750.
        pick(pass, R.id.passTypeSpinner, 1);
        pass.findViewById(R.id.payUsingIciciRb).performClick();
        getFare(pass);
        assertEquals("750", text(pass, R.id.totalFareTxt));
        button(pass).performClick();
        // Paying finishes the pass screen. The payment screen is then built from the intent that
        // was recorded.
        waitFor(pass::isFinishing);
        Intent intent = shadowOf(pass).getNextStartedActivity();
        assertEquals(PaymentWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentWebActivity.class, intent).setup();
    }

    /** The browser follows a redirect: the app lets it load the address once, then the page finishes. */
    private static void follow(WebView web, String url) {
        String loaded = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A false return lets the WebView load the address itself. The unchanged last-loaded URL
        // shows that the app did not call loadUrl. onPageFinished with the redirect address is
        // then what the app reacts to.
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        assertEquals("the app leaves the redirect to the browser, loading nothing itself", loaded, shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog statusDialog(String title, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no status dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnStatus)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnMessage)).getText().toString());
        return dialog;
    }

    /** A tick of VerifyPaymentService's timer, as it broadcasts it. */
    private static void tick() {
        // The extra value is the one VerifyPaymentService's countdown broadcast carries.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(VerifyPaymentService.COUNTDOWN_BR).putExtra("countdown", "countdownRoute"));
    }

    @Test
    public void aGeneralPassPaidByWebGatewayOpensThePaymentPageWhoseFailureRedirectShowsTheFailureDialog() throws Exception {
        PaymentWebActivity pay = generalPassByGateway().get();
        TransitData.PassOrder order = lastOrder();
        assertEquals(750, order.fare);
        assertEquals("1", order.userId);
        WebView web = pay.findViewById(R.id.paymentWebview);
        // The payment page is the base URL plus PassPayment?PassId= and the order's pass id.
        String page = stub.baseUrl() + "PassPayment?PassId=" + order.passId;
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // The order is unpaid, so the redirect leads to the failure dialog, and its OK button
        // closes the payment screen.
        follow(web, redirectOf(page, null));
        statusDialog("Transaction Fail", FAIL_TEXT).findViewById(R.id.btn_PaymentWebActivity_OkBtn).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theVerificationPollShowsSuccessOnlyOnceTheOrderIsPaidAndSendsTheStatusUpdate() throws Exception {
        ActivityController<PaymentWebActivity> controller = generalPassByGateway();
        PaymentWebActivity pay = controller.get();
        // Opening the payment screen starts VerifyPaymentService. Robolectric only records that
        // start.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VerifyPaymentService.class.getName(), service.getComponent().getClassName());
        TransitData.PassOrder order = lastOrder();

        // The receiver is registered while the screen is shown, once, and not while it is paused.
        controller.pause();
        // Paused, the screen has no countdown receiver. Resumed, it has exactly one, so resuming
        // again does not register a second one.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(VerifyPaymentService.COUNTDOWN_BR)).size());
        controller.resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(VerifyPaymentService.COUNTDOWN_BR)).size());

        // A tick for an unpaid order must show nothing. The wait's condition is never true, so the
        // check for a dialog comes only after the wait has run out.
        tick();
        waitFor(() -> false, 1500);
        assertNull("unpaid, yet a dialog", ShadowDialog.getLatestDialog());
        // While unpaid, Back asks for confirmation, and No keeps the screen open.
        pay.onBackPressed();
        assertFalse("Back asks before cancelling", pay.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_PaymentWebActivity_NoBtn).performClick();

        // The stub's order is marked paid directly, so the next tick's check finds it paid.
        order.paid = true;
        tick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        statusDialog("Transaction Successful", "Congratulation! Your transaction has been done successfully.Enjoy your ride");
        // After success, a status update is posted with status "true" and a pgtxnid of "EZ"
        // followed by the pass id.
        waitFor(() -> order.statusUpdate != null);
        assertEquals("true", order.statusUpdate.get("status"));
        assertEquals("EZ" + order.passId, order.statusUpdate.get("pgtxnid"));
        // Once the pass is paid, Back closes the screen at once.
        pay.onBackPressed();
        assertTrue("a paid pass still asks to cancel", pay.isFinishing());
    }

    @Test
    public void aCityPassPaidByWalletPostsTheRequestEncryptedWithTheStandInsKey() throws Exception {
        final DigitalPassDetailsActivity pass = openPass();
        // City pass: type at position 2, Non AC service, paid by wallet. The fare is 1000, and the
        // order records pass type 2.
        pass.findViewById(R.id.bhuvCityPassRadio).performClick();
        waitForTypes(pass, R.id.passTypeBhuvSpinner);
        pick(pass, R.id.passTypeBhuvSpinner, 2);
        pass.findViewById(R.id.nonAcServiceTypeBhuvRadio).performClick();
        pass.findViewById(R.id.payUsingWolletBhuvRb).performClick();
        getFare(pass);
        assertEquals("1000", text(pass, R.id.totalFareBhuvTxt));
        button(pass).performClick();
        waitFor(pass::isFinishing);
        final WolletWebViewActivity wallet = next(pass, WolletWebViewActivity.class);
        TransitData.PassOrder order = lastOrder();
        assertEquals(2, order.passType);

        WebView web = wallet.findViewById(R.id.wv_WolletWebViewActivity);
        // Shadow.extract returns the PostingWebView shadow installed by @Config, which records the
        // URL and the bytes given to postUrl.
        final PostingWebView posted = Shadow.extract(web);
        waitFor(() -> posted.postedUrl != null);
        assertEquals("https://secure.ccavenue.com/transaction/initTrans", posted.postedUrl);
        String form = new String(posted.postedData, "UTF-8");
        // The form is made of key=value pairs joined by "&". Requiring "&" after the id checks the
        // whole id, not just a prefix of a longer one.
        assertTrue(form, form.contains("order_id=" + order.passId + "&"));
        assertTrue(form, form.contains("&cancel_url=https://api.busapp.example/MWallet/FURL&"));

        // The stand-in plays the gateway: it decrypts the request and, unpaid, sends the browser to the cancel address.
        String target = redirectOf(stub.baseUrl() + "WalletPayment", form);
        // The app is told that the page finished at the cancel address, and it shows the failure
        // dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, target);
        statusDialog("Transaction Fail", FAIL_TEXT);
    }

    /** Types into a station field and picks the suggestion with that name. */
    private static void station(Activity screen, int fieldId, String typed, String name) throws Exception {
        final AutoCompleteTextView field = screen.findViewById(fieldId);
        field.setText(typed);
        // Picked as soon as it is offered. The search the last pick started (for the whole name) may
        // answer after this one and replace the list, so the text is typed again while it is missing.
        final boolean[] picked = {false};
        // While no suggestion has been picked, the text is typed again every 1000 ms. Each retype
        // starts a new search, whose answer replaces the suggestions.
        final long[] typedAt = {System.currentTimeMillis()};
        waitFor(() -> {
            if (!picked[0] && System.currentTimeMillis() - typedAt[0] > 1000) {
                field.setText(typed);
                typedAt[0] = System.currentTimeMillis();
            }
            // Suggestions are matched by their toString value. The loop stops at the first match,
            // so the first suggestion with that name is picked.
            for (int i = 0; !picked[0] && field.getAdapter() != null && i < field.getAdapter().getCount(); i++) {
                if (name.equals(field.getAdapter().getItem(i).toString())) {
                    // The listener gets null for the AdapterView and the view, and the position as
                    // both position and id. This works only while the listener reads just the
                    // position or id.
                    field.getOnItemClickListener().onItemClick(null, null, i, i);
                    picked[0] = true;
                }
            }
            return picked[0];
        });
        assertTrue("no suggestion " + name, picked[0]);
    }

    /** Get routes, then checks the first route offered and confirms. */
    private static void chooseFirstRoute(Activity screen) throws Exception {
        // Get routes opens a dialog whose list holds the routes between the two stations.
        screen.findViewById(R.id.getRouteLayout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog routes = ShadowDialog.getLatestDialog();
        ListView list = routes.findViewById(R.id.recycler_route);
        assertEquals("only the routes a pass can be had for", 1, list.getAdapter().getCount());
        // The first route's row is checked, then OK confirms it.
        list.getAdapter().getView(0, null, list).performClick();
        routes.findViewById(R.id.okBtn).performClick();
    }

    private static DigitalPassDetailsActivity routePass() throws Exception {
        DigitalPassDetailsActivity pass = openPass();
        // The route-specific radio shows that form, whose own pass-type spinner must fill before
        // use.
        pass.findViewById(R.id.routespecificPassRadio).performClick();
        waitForTypes(pass, R.id.passTypeRouteSpinner);
        return pass;
    }

    @Test
    public void aRoutePassByRazorpayOpensTheCheckoutForTheOrderAndACancelIsReported() throws Exception {
        final DigitalPassDetailsActivity pass = routePass();
        // Kalpana Square to Rasulgarh offers route 10. Type 1 with the in-app checkout gives a
        // fare of 300.
        station(pass, R.id.autoComTexFromLoc, "Kalp", "Kalpana Square");
        station(pass, R.id.autoComTexToLoc, "Rasul", "Rasulgarh");
        chooseFirstRoute(pass);
        assertEquals("10", text(pass, R.id.routeNumberTxt));
        pick(pass, R.id.passTypeRouteSpinner, 1);
        pass.findViewById(R.id.payUsingRozarpayRouteSpecificRb).performClick();
        getFare(pass);
        assertEquals("300", text(pass, R.id.totalFareRouteSpecificTxt));
        button(pass).performClick();
        final Intent[] checkout = new Intent[1];
        waitFor(() -> {
            // Every intent started for a result is drained, and the checkout one is kept, so other
            // intents started before it do not hide it.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(pass).getNextStartedActivityForResult()) != null; ) {
                if ("com.razorpay.CheckoutActivity".equals(r.intent.getComponent().getClassName())) checkout[0] = r.intent;
            }
            return checkout[0] != null;
        });

        TransitData.PassOrder order = lastOrder();
        assertEquals(3, order.passType);
        // The order stores the route id "11", while the screen shows route number "10".
        assertEquals("the order names its routes by id, as the fare did", "11", order.routeIds);
        JSONObject options = new JSONObject(checkout[0].getStringExtra("OPTIONS"));
        assertEquals(order.pgOrderId, options.getString("order_id"));
        // The amount is in the smallest currency unit: a fare of 300 × 100 = 30000.
        assertEquals(30000, options.getInt("amount"));
        assertEquals("9437000001", options.getJSONObject("prefill").getString("contact"));

        // A cancelled checkout result is sent back to the pass screen. It shows the cancellation
        // dialog and keeps the screen open.
        shadowOf(pass).receiveResult(checkout[0], Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Payment Cancelled by user", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(pass.isFinishing());
    }

    @Test
    public void eachMissingOrWrongRouteFieldGivesTheCodesMessage() throws Exception {
        final DigitalPassDetailsActivity pass = routePass();
        // Get routes names the first problem it finds, in this order: no source, no destination,
        // the same station at both ends, and a source typed but not picked.
        toast(pass, R.id.getRouteLayout, "Please select your source station.");
        station(pass, R.id.autoComTexFromLoc, "Kalp", "Kalpana Square");
        toast(pass, R.id.getRouteLayout, "Please select your destination station.");
        station(pass, R.id.autoComTexToLoc, "Kalp", "Kalpana Square");
        toast(pass, R.id.getRouteLayout, "From and To station can't be same.");
        station(pass, R.id.autoComTexToLoc, "Rasul", "Rasulgarh");
        ((TextView) pass.findViewById(R.id.autoComTexFromLoc)).setText("Kalpana");
        toast(pass, R.id.getRouteLayout, "Please select proper source station");
        station(pass, R.id.autoComTexFromLoc, "Nandan", "Nandankanan");
        station(pass, R.id.autoComTexToLoc, "Khanda", "Khandagiri");
        // The route look-up answers later, so old toasts are cleared and the test waits for any
        // new one. Nandankanan to Khandagiri has no route.
        ShadowToast.reset();
        pass.findViewById(R.id.getRouteLayout).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No routes available.", ShadowToast.getTextOfLatestToast());

        station(pass, R.id.autoComTexFromLoc, "Kalp", "Kalpana Square");
        station(pass, R.id.autoComTexToLoc, "Rasul", "Rasulgarh");
        chooseFirstRoute(pass);
        pick(pass, R.id.passTypeRouteSpinner, 1);
        pass.findViewById(R.id.payUsingIciciRouteSpecificRb).performClick();
        assertEquals(View.VISIBLE, button(pass).getVisibility());
        // Emptying a station field leaves Get Fare shown; its click names what is missing.
        ((TextView) pass.findViewById(R.id.autoComTexToLoc)).setText("");
        toast(pass, R.id.passInfoBtn, "Please select destination station");
        ((TextView) pass.findViewById(R.id.autoComTexFromLoc)).setText("");
        toast(pass, R.id.passInfoBtn, "Please select source station");
        // Picking a station again clears the routes after the button check.
        station(pass, R.id.autoComTexFromLoc, "Kalp", "Kalpana Square");
        station(pass, R.id.autoComTexToLoc, "Rasul", "Rasulgarh");
        // Picking the stations again has emptied the route number. Get Fare then asks for routes.
        assertEquals("", text(pass, R.id.routeNumberTxt));
        toast(pass, R.id.passInfoBtn, "Please select routes");
        // The date and pass type are never empty on screen; the click still checks them.
        chooseFirstRoute(pass);
        ((TextView) pass.findViewById(R.id.activateRouteTxtBtn)).setText("");
        toast(pass, R.id.passInfoBtn, "Please select select pass from date");
        ((TextView) pass.findViewById(R.id.activateRouteTxtBtn)).setText("01-01-2030");
        // Position 0 hides the button, but a click on it still reports the missing pass type.
        pick(pass, R.id.passTypeRouteSpinner, 0);
        assertEquals(View.GONE, button(pass).getVisibility());
        toast(pass, R.id.passInfoBtn, "Please select pass type");
    }

    @Test
    public void noStartBeforeTodayCanBePickedAndAChangedServiceTypeAsksForANewFare() throws Exception {
        final DigitalPassDetailsActivity pass = openPass();
        // Only the hour and minute are zeroed, so the lower bound lies a few seconds after
        // midnight. Each of the three date pickers must have its minimum date between that bound
        // and now.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        for (int date : new int[]{R.id.activateTxtBtn, R.id.activateTxtBhuvBtn, R.id.activateRouteTxtBtn}) {
            pass.findViewById(date).performClick();
            long min = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate();
            assertTrue(min >= today.getTimeInMillis() && min <= System.currentTimeMillis());
            ShadowDialog.getLatestDialog().dismiss();
        }

        // The general pass: no pass type, no Get Fare; a new service type drops the fare shown.
        pass.findViewById(R.id.payUsingIciciRb).performClick();
        // With a payment method but no pass type chosen, Get Fare stays hidden.
        assertEquals(View.GONE, button(pass).getVisibility());
        // Type 3 as AC costs 4000. Switching to Non AC hides the fare and turns the button back
        // into Get Fare. The new fare is 2400.
        pick(pass, R.id.passTypeSpinner, 3);
        getFare(pass);
        assertEquals("4000", text(pass, R.id.totalFareTxt));
        pass.findViewById(R.id.nonAcServiceTypeRadio).performClick();
        assertEquals("Get Fare", button(pass).getText().toString());
        assertEquals(View.GONE, pass.findViewById(R.id.fareDetailLayout).getVisibility());
        getFare(pass);
        assertEquals("2400", text(pass, R.id.totalFareTxt));
    }
}
