/*
 * Registers a push alert for one trip between two stops. tripId, userId, the FCM token, both stop
 * ids and the device id are posted to InsertMobileNotifyData through ApiCallListener. The reply
 * text is not parsed. The listener gets it trimmed and must compare it with codes such as "200" or
 * "201" itself.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a push alert on a trip of a journey (InsertMobileNotifyData). Reply "200" set, "201"
 * the trip has already passed the stop.
 */
public class InsertMobileNotifyDataApi {
    private final Context context;

    public interface UpdateUserTokenListener {
        void onSuccess(String status);

        void onFail();
    }

    public InsertMobileNotifyDataApi(Context context) {
        this.context = context;
    }

    public void executeAuthenticate(String tripId, String userId, String fcmToken, String sourceId, String destinationId,
                                    String deviceId, final UpdateUserTokenListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("tripId", tripId);
        params.put("userId", userId);
        params.put("fcmToken", fcmToken);
        params.put("sourceId", sourceId);
        params.put("destinationId", destinationId);
        params.put("deviceId", deviceId);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "InsertMobileNotifyData",
                "InsertMobileNotifyData", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        // trim drops surrounding whitespace, e.g. "200\r\n" becomes "200", so a
                        // plain string comparison by the caller matches.
                        listener.onSuccess(response.trim());
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // Only a missing reply comes here; "201" is not a failure to this class
                        // and arrives through onSuccess.
                        listener.onFail();
                    }
                });
    }
}
