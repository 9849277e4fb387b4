package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.GetFareInfo;

/**
 * The fare of a general or city pass (GetFare). The tag given to the constructor comes back with
 * every answer, so the caller knows which pass asked.
 */
public class GetFareApi {
    private final Context context;
    private final String passTag;

    public GetFareApi(Context context, String passTag) {
        this.context = context;
        this.passTag = passTag;
    }

    public interface GetFareListioner {
        void onTicketFareList(GetFareInfo getFareInfo, String passTag);

        void onLoadTicketFareFail(String passTag);

        void ServerError(String error, String passTag);
    }

    public void GetFareList(String serviceType, String categoryId, String frequencyId, String routeNo, String passType,
                            String sourceId, String dropId, int paymentMethod, final GetFareListioner listioner) {
        new ApiCallListener(context).executeApiCall(fareForm(serviceType, categoryId, frequencyId, routeNo, passType, sourceId, dropId, paymentMethod),
                ApiCallListener.DEFAULT_SERVICE_URL + "GetFare", "GetFare", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        GetFareInfo fare = parseFare(response);
                        if (fare != null) {
                            listioner.onTicketFareList(fare, passTag);
                        } else {
                            listioner.onLoadTicketFareFail(passTag);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.ServerError(response, passTag);
                    }
                });
    }

    /**
     * The form both fare calls post. categoryId is always "1" from the callers; its meaning is
     * inferred (a passenger category).
     */
    static Map<String, String> fareForm(String serviceType, String categoryId, String frequencyId, String routeNo,
                                        String passType, String sourceId, String dropId, int paymentMethod) {
        Map<String, String> params = new HashMap<>();
        params.put("servicetypeid", serviceType);
        params.put("categoryid", categoryId);
        params.put("frequencyid", frequencyId);
        params.put("routeno", routeNo);
        params.put("passtype", passType);
        params.put("sourceid", sourceId);
        params.put("dropid", dropId);
        params.put("paymentmethod", String.valueOf(paymentMethod));
        return params;
    }

    /**
     * The fare of a reply that carries one (decFare), else null.
     */
    static GetFareInfo parseFare(String response) {
        try {
            return response.contains("decFare") ? new Gson().fromJson(response, GetFareInfo.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
