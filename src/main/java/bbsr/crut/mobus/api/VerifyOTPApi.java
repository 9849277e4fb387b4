/*
 * Sends a mobile number and the OTP the user typed to the VerifyOTP service method and passes the
 * outcome to a listener. executeVerifyOTP builds the form parameters and hands them to
 * ApiCallListener with the default service URL plus the method name. It then routes that call's
 * success and failure callbacks to the listener's two methods.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks an OTP texted to a mobile number; the service compares it. Reply "200" it is the one
 * texted, "202" it is not.
 */
public class VerifyOTPApi {
    private final Context context;

    public VerifyOTPApi(Context context) {
        this.context = context;
    }

    public interface VerifyOTPListioner {
        void onVerifySuccess(String response);

        void onVerifyFail();
    }

    public void executeVerifyOTP(String mobile, String otp, final VerifyOTPListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        params.put("otp", otp);
        String method = "VerifyOTP";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        // The raw reply text is passed on unparsed, so the listener must read the
                        // reply code itself.
                        listioner.onVerifySuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // The failure text and request name are dropped; the listener only learns
                        // that the call failed.
                        listioner.onVerifyFail();
                    }
                });
    }
}
