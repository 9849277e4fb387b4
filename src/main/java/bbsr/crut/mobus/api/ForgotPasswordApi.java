package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for a mobile number; the service checks the OTP texted to it. Reply "200"
 * done, "201" no account has the number, "202" the OTP is not the one texted.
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

    public void executeForgotPassword(String mobile, String newPassword, String otp, final ForgotPassworListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        params.put("password", newPassword);
        params.put("otp", otp);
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
