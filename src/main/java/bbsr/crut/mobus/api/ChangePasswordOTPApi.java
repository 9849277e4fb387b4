package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the service to text a change-password OTP to the user's own number. The reply is "200" once
 * it is texted (the OTP itself goes only to the phone), or "198" when no account has the number.
 */
public class ChangePasswordOTPApi {
    private final Context context;

    public ChangePasswordOTPApi(Context context) {
        this.context = context;
    }

    public interface ChangePasswordOTPListioner {
        void onOTPSuccess(String response);

        void onOTPFail();
    }

    public void executeChangePasswordOTP(String mobile, final ChangePasswordOTPListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        String method = "ChangePasswordOTP";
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
