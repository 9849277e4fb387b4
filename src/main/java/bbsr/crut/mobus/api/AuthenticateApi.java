/*
 * Posts a pass number and device id to the AuthenticatePass service through a fresh
 * ApiCallListener and passes the outcome to the caller's listener: a reply becomes
 * onAuthenticateSuccess with its text unread, and a failed call becomes onAuthenticateFail with no
 * detail.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Authenticates a pass card number for a device; the reply text (with its ErrorCode) is handed
 * back as it came.
 */
public class AuthenticateApi {
    private final Context context;

    public AuthenticateApi(Context context) {
        this.context = context;
    }

    public interface UpdateUserTokenListener {
        void onAuthenticateSuccess(String responseString);

        void onAuthenticateFail();
    }

    public void executeAuthenticate(String passNo, String deviceId, final UpdateUserTokenListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("passno", passNo);
        params.put("deviceid", deviceId);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "AuthenticatePass",
                "AuthenticatePass", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        listener.onAuthenticateSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // The reply text of a failed call is dropped here, so the listener cannot
                        // tell one failure from another.
                        listener.onAuthenticateFail();
                    }
                });
    }
}
