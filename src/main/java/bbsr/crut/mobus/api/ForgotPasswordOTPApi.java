package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the service to text a password-reset OTP. The reply is "200" once it is texted (the OTP
 * itself goes only to the phone), or "198" when no account has the number.
 */
public class ForgotPasswordOTPApi {
    private final Context context;

    public ForgotPasswordOTPApi(Context context) {
        this.context = context;
    }

    public interface OTPListioner {
        void onOTPSuccess(String otp);

        void onOTPFail();
    }

    public void executeOTP(String mobile, final OTPListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        String method = "ForgotPasswordOTP";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        listioner.onOTPSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onOTPFail();
                    }
                });
    }
}
