package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the service to text a sign-up OTP to a mobile number. The reply is "200" once it is texted
 * (the OTP itself goes only to the phone), or "199" when the number already has an account.
 */
public class OTPApi {
    private final Context context;

    public OTPApi(Context context) {
        this.context = context;
    }

    public interface OTPListioner {
        void onOTPSuccess(String response);

        void onOTPFail();
    }

    public void executeOTP(String mobile, final OTPListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        String method = "SendOTP";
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
