/*
 * Sends one form field, deviceid, to the GetActivatedBookPass method through ApiCallListener and
 * passes the outcome to an UpdateUserTokenListener on the main thread.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the service for the pass card linked to a device and hands back the reply text as it came.
 */
public class ActivatedBookPassApi {
    private final Context context;

    public ActivatedBookPassApi(Context context) {
        this.context = context;
    }

    public interface UpdateUserTokenListener {
        void onSuccess(String responseString);

        void onFail();
    }

    public void executeAuthenticate(String deviceId, final UpdateUserTokenListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId);
        // The URL starts with DEFAULT_SERVICE_URL, so ApiCallListener sends it to the configured
        // service address instead when one is set.
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetActivatedBookPass",
                "GetActivatedBookPass", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // The failure text from ApiCallListener is dropped; the listener only
                        // learns that the call failed.
                        listener.onFail();
                    }
                });
    }
}
