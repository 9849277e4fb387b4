package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for a mobile number. Reply "200" done, "201" no account has the number.
 */
public class ForgotPasswordApi {
    private final Context context;

    public ForgotPasswordApi(Context context) {
        this.context = context;
    }

    public interface ForgotPassworListioner {
        void onSuccess(String status);

        void onFail();
    }

    public void executeForgotPassword(String mobile, String newPassword, final ForgotPassworListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        params.put("password", newPassword);
        String method = "ForgotPassword";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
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
