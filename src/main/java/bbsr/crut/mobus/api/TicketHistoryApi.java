/*
 * Fetches the user's ticket history by posting userid to GetTicketHistory through ApiCallListener.
 * The reply is parsed with plain Gson into PaymentDetails objects. Any parse exception, or a
 * missing reply, is reported as onLoadTicketHistoryFail.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.PaymentDetails;

/**
 * The user's tickets (GetTicketHistory).
 */
public class TicketHistoryApi {
    private final Context context;

    public TicketHistoryApi(Context context) {
        this.context = context;
    }

    public interface TicketHistoryListioner {
        void onTicketHistoryList(ArrayList<PaymentDetails> ticketHistories);

        void onLoadTicketHistoryFail();
    }

    public void ticketHistoryList(String userId, final TicketHistoryListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetTicketHistory",
                "GetTicketHistory", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<PaymentDetails> tickets;
                        try {
                            // Plain Gson without a naming policy: PaymentDetails field names must
                            // equal the reply's JSON keys, and a non-array reply throws.
                            tickets = new Gson().fromJson(response, new TypeToken<ArrayList<PaymentDetails>>() {}.getType());
                        } catch (RuntimeException e) {
                            listioner.onLoadTicketHistoryFail();
                            // Returning here keeps the line below from also reporting a list, so
                            // each reply gives one callback.
                            return;
                        }
                        listioner.onTicketHistoryList(tickets);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onLoadTicketHistoryFail();
                    }
                });
    }
}
