package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the password of a mobile number; the service checks the OTP texted to it. Reply "200"
 * done, "201" no account has the number, "202" the OTP is not the one texted.
 */
public class ChangePasswordApi {
    private final Context context;

    public ChangePasswordApi(Context context) {
        this.context = context;
    }

    public interface ChangePasswordListioner {
        void onChangePasswordSuccess(String response);

        void onChangePasswordFail();
    }

    public void executeForgotPassword(String mobile, String newPassword, String otp, final ChangePasswordListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        params.put("password", newPassword);
        params.put("otp", otp);
        String method = "ChangePassword";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        listioner.onChangePasswordSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onChangePasswordFail();
                    }
                });
    }
}
