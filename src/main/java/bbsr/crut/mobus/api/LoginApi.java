package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.LoginUserInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * Signs in with mobile number, password and this device's id. The reply is a JSON array of
 * LoginUserInfo; its (userId, otpIs) pair says how the sign-in went.
 */
public class LoginApi {
    private final Context context;

    public LoginApi(Context context) {
        this.context = context;
    }

    /**
     * onLoginSuccess gets a non-empty list; anything else is onLoginFail with the message to show.
     * No reply of the service is known to mean activateIMEI, so it is not called.
     */
    public interface LoginListioner {
        void onLoginSuccess(ArrayList<LoginUserInfo> loginUserInfo);

        void onLoginFail(String message);

        void activateIMEI(String imei);
    }

    public void executeLogin(String mobile, String password, String deviceId, final LoginListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileno", mobile);
        params.put("password", password);
        params.put("deviceid", deviceId);
        String method = "UserLogin";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<LoginUserInfo> list = null;
                        try {
                            list = new Gson().fromJson(response,
                                    new TypeToken<ArrayList<LoginUserInfo>>() { }.getType());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        if (list != null && !list.isEmpty()) {
                            listioner.onLoginSuccess(list);
                        } else {
                            listioner.onLoginFail(context.getString(R.string.login_fail));
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onLoginFail(context.getString(R.string.login_fail));
                    }
                });
    }
}
