/*
 * Posts a pass id, user id and amount to GetRSA; a reply goes to the listener's onSuccess and a
 * failed call to onFail with its reply dropped. Nothing in the reply is read or checked here, so
 * the caller alone parses the checkout fields and key.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet checkout fields and RSA key for a pass order (GetRSA); the reply text is handed back
 * as it came.
 */
public class GetRSAApi {
    private final Context context;

    public GetRSAApi(Context context) {
        this.context = context;
    }

    public interface RSAListioner {
        void onSuccess(String response);

        void onFail();
    }

    public void executeRSA(String passId, String userId, String amount, final RSAListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("passid", passId);
        params.put("userid", userId);
        // The amount is sent exactly as the caller formats it, with no conversion or check here.
        params.put("amount", amount);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetRSA", "GetRSA",
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        listioner.onSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onFail();
                    }
                });
    }
}
