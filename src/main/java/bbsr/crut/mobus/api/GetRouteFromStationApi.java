/*
 * Posts a source and destination station id to GetRouteFromStation and relays the outcome: a reply
 * reaches onSuccess unread, and a failed call reaches onFail without its reply text, so the
 * listener cannot see why it failed.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The routes running from one station to another (GetRouteFromStation); the reply text is handed
 * back as it came.
 */
public class GetRouteFromStationApi {
    private final Context context;

    public GetRouteFromStationApi(Context context) {
        this.context = context;
    }

    public interface GetRouteFromStationListioner {
        void onSuccess(String response);

        void onFail();
    }

    public void executeGetRouteFromStation(String sourceId, String destinationId, final GetRouteFromStationListioner listioner) {
        Map<String, String> params = new HashMap<>();
        // The ids are sent as given; nothing here checks that they differ or are set, so the
        // service decides what an equal or empty pair returns.
        params.put("sourceid", sourceId);
        params.put("destinationid", destinationId);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetRouteFromStation",
                "GetRouteFromStation", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        listioner.onSuccess(response);
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onFail();
                    }
                });
    }
}
