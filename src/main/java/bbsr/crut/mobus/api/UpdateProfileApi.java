/*
 * Saves the user's names, email and photo by posting them to UpdateProfile through
 * ApiCallListener. The reply is returned as raw text. Only a missing reply is reported as a
 * failure.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the user's names, email and photo (Base64, or "" to keep it). The reply is a JSON array
 * whose entry with flag 198 echoes the saved profile.
 */
public class UpdateProfileApi {
    private final Context context;

    public UpdateProfileApi(Context context) {
        this.context = context;
    }

    public interface Listioner {
        void onSuccess(String result);

        void onFail();
    }

    public void execute(String userId, String firstName, String lastName, String email, String image,
            final Listioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("emailid", email);
        // An empty string keeps the stored photo; otherwise this is the Base64 text of the new
        // one.
        params.put("image", image);
        String method = "UpdateProfile";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        // The JSON array is handed over as text; finding the entry with flag 198
                        // and reading the saved profile from it is left to the caller.
                        listioner.onSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onFail();
                    }
                });
    }
}
