/*
 * Sends one feedback entry to RegisterFeedback through ApiCallListener. The reply is checked only
 * for the two known codes and is otherwise passed on unchanged. The three callbacks separate a
 * known code, unknown reply text and a missing reply.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one feedback: the user, its type, text and a Base64 photo ("" for none). The reply is
 * "200" (stored) or "201" (refused).
 */
public class RegesterFeedbackApi {
    private final Context context;

    public RegesterFeedbackApi(Context context) {
        this.context = context;
    }

    /** "200"/"201" go to onRegesterFeedbackSuccess; other reply text to ServerError; no reply to onRegesterFeedbackFail. */
    public interface RegesterFeedbackListioner {
        void onRegesterFeedbackSuccess(String response);

        void onRegesterFeedbackFail();

        void ServerError(String err);
    }

    public void executeRegesterFeedback(String userId, String feedbackType, String description, String image,
                                        final RegesterFeedbackListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("feedbacktype", feedbackType);
        params.put("description", description);
        params.put("image", image);
        String method = "RegisterFeedback";
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + method, method,
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        // Quotes are stripped only for this comparison, so both 200 and "200" (a
                        // JSON string) match; the listener still gets the reply as it came, quotes
                        // included.
                        String code = response.replace("\"", "");
                        // "201", a refusal, still goes to the success callback; the caller tells
                        // the two apart from the text.
                        if (code.equals("200") || code.equals("201")) {
                            listioner.onRegesterFeedbackSuccess(response);
                        } else {
                            // Any other text, such as an error page, reaches ServerError; a
                            // missing reply goes to onRegesterFeedbackFail instead.
                            listioner.ServerError(response);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onRegesterFeedbackFail();
                    }
                });
    }
}
