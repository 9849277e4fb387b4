package bbsr.crut.mobus.api;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the service the outcome of a verified web-gateway payment (UpdateStatusToAVLS). The
 * answer's ErrorCode and TransactionId come back as key and value.
 */
public class UpdateStatusToAVLSApi {
    private final Context context;

    public UpdateStatusToAVLSApi(Context context) {
        this.context = context;
    }

    public interface UpdateStatusToAVLSListioner {
        void onUpdateStatusToAVLSList(String response, int key, long value);

        void onLoadUpdateStatusToAVLSFail();

        void ServerError(String error);
    }

    /**
     * The caller sends txnId, "true", the gateway's transaction id, "false" and "1"; the names of
     * the second, fourth and fifth fields are inferred.
     */
    public void UpdateStatusToAVLSList(String txnId, String status, String pgTxnId, String isRefund, String paymentMode,
                                       final UpdateStatusToAVLSListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("txnid", txnId);
        params.put("status", status);
        params.put("pgtxnid", pgTxnId);
        params.put("isrefund", isRefund);
        params.put("paymentmode", paymentMode);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "UpdateStatusToAVLS",
                "UpdateStatusToAVLS", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            listioner.onUpdateStatusToAVLSList(response, reply.getInt("ErrorCode"), reply.optLong("TransactionId"));
                        } catch (Exception e) {
                            listioner.onLoadUpdateStatusToAVLSFail();
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.ServerError(response);
                    }
                });
    }
}
