/*
 * Checks a web-gateway payment by posting its txnid to VerifyICICIPayment through ApiCallListener.
 * A non-empty reply is handed back as raw text for the caller to parse. An empty reply and a
 * missing reply go to two different callbacks.
 */
package bbsr.crut.mobus.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the service whether a web-gateway payment went through (VerifyICICIPayment). The reply,
 * "status=<X>&ezpaytranid=<id>&...", is handed back as it came; an empty one is a failure.
 */
public class VerifyICICIPaymentApi {
    private final Context context;

    public VerifyICICIPaymentApi(Context context) {
        this.context = context;
    }

    public interface VerifyICICIPaymentListioner {
        void onVerifyICICIPaymentList(String response);

        void onVerifyICICIPaymentFail();

        void onServerError(String error);
    }

    public void verifyPaymentResponse(String txnId, final VerifyICICIPaymentListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("txnid", txnId);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "VerifyICICIPayment",
                "VerifyICICIPayment", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        // TextUtils.isEmpty is true for both null and "", so either one counts as
                        // a failed check rather than a reply.
                        if (TextUtils.isEmpty(response)) {
                            listioner.onVerifyICICIPaymentFail();
                        } else {
                            // Nothing is parsed here; the caller splits the &-separated key=value
                            // pairs to read status and ezpaytranid.
                            listioner.onVerifyICICIPaymentList(response);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // A missing reply goes here with ApiCallListener's text, separate from an
                        // empty one.
                        listioner.onServerError(response);
                    }
                });
    }
}
