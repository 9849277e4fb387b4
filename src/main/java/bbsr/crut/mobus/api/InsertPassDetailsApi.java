/*
 * Places a pass order. Ten order fields are posted as lower-case parameters to InsertPassDetails
 * through ApiCallListener, and the reply object is parsed into InsertPassDetails. A parsed order
 * that carries a pass id is handed back together with the tag given at construction. A parsed
 * reply without a pass id counts as a refusal, and a missing reply goes to ServerError.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.InsertPassDetails;

/**
 * Orders a pass (InsertPassDetails). A reply without a pass id, such as a refused order, goes to
 * onInsertPassDetailsFail; the tag given to the constructor comes back with the order.
 */
public class InsertPassDetailsApi {
    private final Context context;
    /**
     * Opaque to this class: it is stored at construction and handed back unchanged with a
     * successful order, so the caller can tell which pass request answered.
     */
    private final String passTag;

    public InsertPassDetailsApi(Context context, String passTag) {
        this.context = context;
        this.passTag = passTag;
    }

    public interface InsertPassDetailsListioner {
        void onInsertPassDetailsList(InsertPassDetails insertPassDetails, String passTag);

        void onInsertPassDetailsFail();

        void ServerError(String error);
    }

    public void InsertPassDetailsList(String userId, String serviceTypeId, String frequencyId, String fare, String validFrom,
                                      String sourceId, String dropId, String routeId, String passType, String paymentMethod,
                                      final InsertPassDetailsListioner listioner) {
        // These keys are all lower case, unlike the camel-case keys of the journey lookups; each
        // must match the service's parameter name.
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("servicetypeid", serviceTypeId);
        params.put("frequencyid", frequencyId);
        params.put("fare", fare);
        params.put("validfrom", validFrom);
        params.put("sourceid", sourceId);
        params.put("dropid", dropId);
        params.put("routeid", routeId);
        params.put("passtype", passType);
        params.put("paymentmethod", paymentMethod);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "InsertPassDetails",
                "InsertPassDetails", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        InsertPassDetails order;
                        try {
                            // Plain Gson with no naming policy, so InsertPassDetails field names
                            // must match the reply's JSON keys exactly.
                            order = new Gson().fromJson(response, InsertPassDetails.class);
                        } catch (RuntimeException e) {
                            // A reply that is not a JSON object, such as a bare code, throws
                            // JsonSyntaxException and is handled as a refused order.
                            order = null;
                        }
                        // Gson leaves a field null when its key is absent, so an object that
                        // parsed but has no pass id still goes to onInsertPassDetailsFail.
                        if (order != null && order.getPassId() != null) {
                            listioner.onInsertPassDetailsList(order, passTag);
                        } else {
                            listioner.onInsertPassDetailsFail();
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // A missing reply goes to ServerError with whatever text ApiCallListener
                        // supplied, separate from a refused order.
                        listioner.ServerError(response);
                    }
                });
    }
}
