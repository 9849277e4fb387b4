/*
 * Creates an account by posting the user's details, the device id and the typed OTP to
 * UserRegistration through ApiCallListener. The reply is passed on as raw text. The only failure
 * this class reports is a missing reply.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers an account; the service checks the OTP texted to the number. Reply "198" registered,
 * "197" the email is taken, "202" the OTP is not the one texted.
 */
public class RegistrationApi {
    private final Context context;

    public RegistrationApi(Context context) {
        this.context = context;
    }

    public interface RegisterationListioner {
        void onRegisterationSuccess(String response);

        void onRegisterationFail();
    }

    public void executeRegisteration(String firstName, String lastName, String email, String password, String mobile,
            String image, String deviceId, String otp, final RegisterationListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("emailid", email);
        params.put("password", password);
        params.put("mobileno", mobile);
        params.put("image", image);
        params.put("deviceid", deviceId);
        // The OTP the user typed is sent along with the details; the service, not this class,
        // compares it with the one it texted.
        params.put("otp", otp);
        String method = "UserRegistration";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        // The reply is handed over unparsed, so refusals such as "197" and "202"
                        // arrive here too, and the caller must match each code.
                        listioner.onRegisterationSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // Fires only when ApiCallListener has no reply, never for a refusal code.
                        listioner.onRegisterationFail();
                    }
                });
    }
}
