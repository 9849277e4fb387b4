/*
 * Posts a trip booking to the BookTicket service and turns its JSON reply into one of two listener
 * calls. The three numeric arguments are sent as decimal strings, and the reply is read only
 * inside onSuccess, so any parse error ends as a failure with an empty message rather than
 * reaching the caller.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Books a ticket on a trip (BookTicket): ErrorCode 200 brings its transaction id and the payment
 * page; any other reply goes to onBookTicketFail with the service's message ("" when none).
 */
public class BookTicketApi {
    private final Context context;

    public BookTicketApi(Context context) {
        this.context = context;
    }

    public interface BookTicketListioner {
        void onBookTicket(String transactionId, String returnUrl);

        void onBookTicketFail(String message);
    }

    public void bookTicket(String userId, String tripId, String routeId, String sourceId, String dropId, int passengers,
                           int fare, int paymentMethod, final BookTicketListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("tripid", tripId);
        params.put("routeid", routeId);
        params.put("sourceid", sourceId);
        params.put("dropid", dropId);
        params.put("passengers", String.valueOf(passengers));
        params.put("fare", String.valueOf(fare));
        params.put("paymentmethod", String.valueOf(paymentMethod));
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "BookTicket", "BookTicket",
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        try {
                            JSONObject o = new JSONObject(response);
                            // ErrorCode must be present and readable as an int; a reply with no
                            // ErrorCode, or one that is not a JSON object, throws and lands in the
                            // catch below.
                            if (o.getInt("ErrorCode") == 200) {
                                // Both fields are required on success: if either is absent
                                // getString throws, so a 200 reply without TransactionId goes to
                                // onBookTicketFail("").
                                listioner.onBookTicket(o.getString("TransactionId"), o.getString("ReturnURL"));
                            } else {
                                listioner.onBookTicketFail(o.optString("Message"));
                            }
                        } catch (JSONException e) {
                            listioner.onBookTicketFail("");
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // Transport failures carry no message, the same as unreadable replies.
                        listioner.onBookTicketFail("");
                    }
                });
    }
}
