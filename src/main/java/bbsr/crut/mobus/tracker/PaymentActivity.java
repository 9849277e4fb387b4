/*
 * Books a ticket on the trip held by BusApiModel in a fixed order: boarding stop, then
 * destination, then a per-passenger fare, then Pay Now. The fields source, destination,
 * boardingStops and fareInfo carry the state between these steps and the asynchronous callbacks.
 * Every new stop pick clears fareInfo, so Pay Now is refused until the fare for the current pair
 * arrives. Pay Now fixes the passenger count, total and payment method, which onBookTicket and
 * onSuccess read later. Once the booking succeeds, the ticket is saved in BusApiModel and the
 * screen hands over to the gateway page, or asks for an RSA key and opens the wallet page.
 */
package bbsr.crut.mobus.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import bbsr.crut.mobus.api.BookTicketApi;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.GetFareApi;
import bbsr.crut.mobus.api.GetRSAApi;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.api.been.GetFareInfo;
import bbsr.crut.mobus.api.been.PassengerDetails;
import bbsr.crut.mobus.api.been.RouteWiseStationList;
import bbsr.crut.mobus.api.been.WolletParametersInfo;
import bbsr.crut.mobus.enums.PaymentMethodTypeEnum;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import java.util.ArrayList;

/**
 * Books a ticket on the followed trip (BusApiModel's trip). The boarding stop and then the
 * destination are picked in StopsListActivity; the service prices the journey per passenger
 * (GetFare with pass type "0" and the trip's route id) and Pay Now books it for the passengers at
 * that fare (BookTicket). The booked ticket becomes BusApiModel's PassengerDetails, then the web
 * gateway (PaymentWebActivity) or the wallet (GetRSA, then WolletWebViewTktActivity) takes the payment.
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener, GetFareApi.GetFareListioner,
        BookTicketApi.BookTicketListioner, GetRSAApi.RSAListioner {
    /**
     * Request codes that tell onActivityResult which pick came back; any code other than
     * PICK_SOURCE is handled as the destination.
     */
    private static final int PICK_SOURCE = 1, PICK_DESTINATION = 2;
    BusTripInfo trip;
    /**
     * The destination can only be picked after source is set; onClick refuses with a toast
     * otherwise.
     */
    RouteWiseStationList source, destination;
    /** The boarding list, as StopsListActivity stored it; each destination list is made from it. */
    ArrayList<RouteWiseStationList> boardingStops;
    /**
     * Null until onTicketFareList delivers the fare for the current source and destination; payNow
     * uses it as its first check.
     */
    GetFareInfo fareInfo;
    TextView sourceTxt, destinationTxt, fareTxt;
    EditText passengerETxt;
    RadioGroup payUsingRadioGroup;
    /**
     * Set in payNow and read again in onBookTicket and onSuccess, so the saved ticket and the
     * wallet amount use the total that was booked.
     */
    int passengers, totalFare;
    /**
     * Chosen at Pay Now; it decides which branch onBookTicket takes once the booking reply
     * arrives.
     */
    boolean byWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        trip = BusApiModel.getInstatnce().getTripInfo();
        ((TextView) findViewById(R.id.tripTxt)).setText(trip.getRouteNumber() + " - " + trip.getRoutName() + "  " + trip.getBusNo());
        sourceTxt = findViewById(R.id.sourceTxt);
        destinationTxt = findViewById(R.id.destinationTxt);
        fareTxt = findViewById(R.id.fareTxt);
        passengerETxt = findViewById(R.id.passengerETxt);
        payUsingRadioGroup = findViewById(R.id.payUsingRadioGroup);
        // One listener serves all four views; in onClick, any id other than back, source or
        // destination falls through to payNow.
        for (int id : new int[]{R.id.backBtn, R.id.sourceTxt, R.id.destinationTxt, R.id.payNowBtn}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        } else if (v.getId() == R.id.sourceTxt) {
            startActivityForResult(new Intent(this, StopsListActivity.class).putExtra("key", "fromSource"), PICK_SOURCE);
        } else if (v.getId() == R.id.destinationTxt) {
            if (source == null) {
                toast("Please select source station");
                return;
            }
            // Stops up to the boarding stop are marked, so the destination list leaves them out. A
            // destination list renumbers its stops, so the boarding list is put back first.
            BusApiModel.getInstatnce().setRouteWiseStationLists(boardingStops);
            // Compared by getId, not station id: with a boarding stop of id 5, stops 1 to 5 are
            // marked and stops from 6 on are not.
            for (RouteWiseStationList stop : boardingStops) {
                stop.setPreviousSelected(stop.getId() <= source.getId());
            }
            startActivityForResult(new Intent(this, StopsListActivity.class), PICK_DESTINATION);
        } else {
            payNow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here before data is read, so the earlier stops and fare stay as
        // they were.
        if (resultCode != RESULT_OK) return;
        RouteWiseStationList stop = (RouteWiseStationList) data.getSerializableExtra("city_name");
        // Any pick invalidates the shown fare, so payNow asks for stations again until the new
        // fare arrives.
        fareInfo = null;
        fareTxt.setText("");
        if (requestCode == PICK_SOURCE) {
            source = stop;
            // Copies the list StopsListActivity left in BusApiModel right after the source pick,
            // before a destination pick can renumber it; onClick restores this copy each time.
            boardingStops = new ArrayList<>(BusApiModel.getInstatnce().getRouteWiseStationLists());
            // An old destination may lie before the new boarding stop, so it is dropped and must
            // be picked again.
            destination = null;
            sourceTxt.setText(stop.getStationName());
            destinationTxt.setText("");
            // Opens the destination picker at once, going through the same checks and stop marking
            // as a tap.
            onClick(destinationTxt);
        } else {
            destination = stop;
            destinationTxt.setText(stop.getStationName());
            // The reply comes back through onTicketFareList or one of the two failure callbacks
            // below; the fare it gives is for one passenger.
            new GetFareApi(this, "Ticket").GetFareList("0", "1", "0", "" + trip.getRoutId(), "0", source.getStationId(),
                    destination.getStationId(), 0, this);
        }
    }

    @Override
    public void onTicketFareList(GetFareInfo getFareInfo, String passTag) {
        fareInfo = getFareInfo;
        fareTxt.setText(getString(R.string.ticket_fare, getFareInfo.getDecFare()));
    }

    @Override
    public void onLoadTicketFareFail(String passTag) {
        // Both failure paths leave fareInfo null, so Pay Now keeps asking for stations.
        toast("Fare not found.");
    }

    @Override
    public void ServerError(String error, String passTag) {
        toast("Fare not found.");
    }

    private void payNow() {
        String count = passengerETxt.getText().toString().trim();
        if (fareInfo == null) {
            toast("Please select source and destination station");
        } else if (!count.matches("[1-9]")) {
            toast("Please enter 1 to 9 passengers");
        } else if (payUsingRadioGroup.getCheckedRadioButtonId() == -1) {
            toast("Please select payment method");
        } else {
            passengers = Integer.parseInt(count);
            // For example, a fare of 15 with 3 passengers gives a total of 45.
            totalFare = fareInfo.getDecFare() * passengers;
            // Any checked button other than the wallet books with the debit card payment method.
            byWallet = payUsingRadioGroup.getCheckedRadioButtonId() == R.id.payUsingWolletRb;
            new BookTicketApi(this).bookTicket(userId(), trip.getTripId(), "" + trip.getRoutId(), source.getStationId(),
                    destination.getStationId(), passengers, totalFare,
                    (byWallet ? PaymentMethodTypeEnum.Wallet : PaymentMethodTypeEnum.DebitCard).getPaymentMethod(), this);
        }
    }

    @Override
    public void onBookTicket(String transactionId, String returnUrl) {
        // Station ids are parsed to int and the transaction id to long; the passenger count is
        // padded to two digits, so 3 becomes "03".
        BusApiModel.getInstatnce().setPassengerDetails(new PassengerDetails(fareInfo.getIntServiceTypeID(),
                Integer.parseInt(source.getStationId()), Integer.parseInt(destination.getStationId()), totalFare,
                Long.parseLong(transactionId), Utils.convertToDoubleDigit(passengers), "NT", "0000000000", "0000000000",
                source.getStationName(), destination.getStationName()));
        if (byWallet) {
            // The wallet path waits for onSuccess or onFail; the amount is sent as text, e.g.
            // "45".
            new GetRSAApi(this).executeRSA(transactionId, userId(), "" + totalFare, this);
        } else {
            startActivity(new Intent(this, PaymentWebActivity.class).putExtra("paymentUrl", returnUrl).putExtra("txnId", transactionId));
            // Finishing drops this form from the back stack after the handoff, so the same booking
            // is not paid twice from here.
            finish();
        }
    }

    @Override
    public void onBookTicketFail(String message) {
        // Shows the service's own message when it sent one, and the generic one otherwise.
        toast(TextUtils.isEmpty(message) ? "Unable to book ticket. Please try again" : message);
    }

    /** The wallet fields: ErrorCode 200 with the order id and the RSA key open the wallet page. */
    @Override
    public void onSuccess(String response) {
        try {
            JSONObject o = new JSONObject(response);
            // Any other ErrorCode, a missing field or unparsable JSON ends in onFail's toast, and
            // the screen stays open.
            if (o.getInt("ErrorCode") == 200) {
                WolletParametersInfo info = new WolletParametersInfo();
                info.setAccessCode(o.getString("AccessCode"));
                info.setMerchantId(o.getString("MerchantId"));
                info.setOrderId(o.getString("OrderId"));
                info.setCurrency(o.getString("Currency"));
                info.setvResponse(o.getString("RSAKey"));
                info.setRedirectUrl(o.getString("RedirectUrl"));
                info.setCancelUrl(o.getString("CancelUrl"));
                // The amount comes from the total fixed at Pay Now, not from the reply.
                info.setAmount("" + totalFare);
                startActivity(new Intent(this, WolletWebViewTktActivity.class).putExtra("walletData", info));
                finish();
                return;
            }
        } catch (JSONException e) {
            // falls through to the message
        }
        onFail();
    }

    @Override
    public void onFail() {
        toast("Order id not found");
    }

    private String userId() {
        // Returns an empty string when no user id has been saved.
        return PreferenceUtil.getPref(this).getString("USER_ID", "");
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
