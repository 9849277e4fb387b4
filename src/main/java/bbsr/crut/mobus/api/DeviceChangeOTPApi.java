package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms the OTP texted when a user signs in on a new device; the service checks it. The reply
 * is a JSON array [{"flag", "result"}], result being the message to show.
 */
public class DeviceChangeOTPApi {
    private final Context context;

    public DeviceChangeOTPApi(Context context) {
        this.context = context;
    }

    public interface OTPListioner {
        void onOTPSuccess(String responseString);

        void onOTPFail();
    }

    public void executeOTP(int userId, String deviceId, String otp, final OTPListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", String.valueOf(userId));
        params.put("deviceid", deviceId);
        params.put("otp", otp);
        String method = "VerifyDeviceChangeOTP";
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
