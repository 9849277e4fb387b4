/*
 * Fetches the feedback a user has sent by posting userid to GetMyFeedback through ApiCallListener.
 * The reply is parsed with plain Gson into MyFeedbackInfo objects. The outcome becomes one of four
 * listener calls: a filled list, an empty list, an unparsable reply passed on verbatim, or the
 * fixed "0500" when there is no reply.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.MyFeedbackInfo;

/**
 * The feedback a user has sent. The reply is a JSON array of MyFeedbackInfo, or a code such as
 * "201" (unknown user).
 */
public class MyFeedbackApi {
    private final Context context;

    public MyFeedbackApi(Context context) {
        this.context = context;
    }

    /**
     * onMyFeedbackSuccess: a non-empty list; onCabRequestNotFound: an empty one; onMyFeedbackFail:
     * any other reply, as it came; ServerError("0500"): no reply.
     */
    public interface MyFeedbackListioner {
        void onMyFeedbackSuccess(ArrayList<MyFeedbackInfo> myFeedbackInfoArrayList);

        void onMyFeedbackFail(String error);

        void onCabRequestNotFound();

        void ServerError(String server_error);
    }

    public void executeMyFeedback(String userId, final MyFeedbackListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        String method = "GetMyFeedback";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<MyFeedbackInfo> list;
                        try {
                            // A code reply such as "201" is a JSON number, not an array, so Gson
                            // throws and the reply ends as onMyFeedbackFail("201").
                            list = new Gson().fromJson(response, new TypeToken<ArrayList<MyFeedbackInfo>>() { }.getType());
                        } catch (RuntimeException e) {
                            list = null;
                        }
                        // null has to be tested before isEmpty, which would throw on it.
                        if (list == null) {
                            listioner.onMyFeedbackFail(response);
                        } else if (list.isEmpty()) {
                            // An empty array "[]" means nothing is stored for the user and is
                            // reported apart from a failure.
                            listioner.onCabRequestNotFound();
                        } else {
                            listioner.onMyFeedbackSuccess(list);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // The fixed code "0500" replaces whatever text ApiCallListener passed, so
                        // callers match on that constant.
                        listioner.ServerError("0500");
                    }
                });
    }
}
