/*
 * Posts a trip id, its running status and an arrival time to GetBusTrackDetail and parses the
 * reply into BusTrackInfo stops for the listener. Any parse problem and any failed call both end
 * in onLoadFail, so the listener sees only a list or a plain failure.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.BusTrackInfo;

/**
 * The stops of one trip with the bus's progress along them (GetBusTrackDetail).
 */
public class GetBusTrackDetailApi {
    private final Context context;

    public interface BustTrackListioner {
        void onLoadBusTrackList(ArrayList<BusTrackInfo> busTrackInfos);

        void onLoadFail();
    }

    public GetBusTrackDetailApi(Context context) {
        this.context = context;
    }

    /**
     * status is "1" for a running trip, "0" for one not yet running; the list passed on is never
     * null.
     */
    public void executeList(String tripId, String status, String arrivalTime, final BustTrackListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("tripId", tripId);
        params.put("tripStatus", status);
        params.put("arrivalTime", arrivalTime);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetBusTrackDetail",
                "GetBusTrackDetail", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<BusTrackInfo> stops;
                        try {
                            // UPPER_CAMEL_CASE maps a Java field such as tripId to the JSON key
                            // TripId, so the service's capitalised keys fill the fields.
                            stops = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                                    .fromJson(response, new TypeToken<ArrayList<BusTrackInfo>>() {}.getType());
                        } catch (Exception e) {
                            stops = null;
                        }
                        // Gson also yields null for an empty reply, which this check sends to
                        // onLoadFail; an empty array [] still passes as an empty list.
                        if (stops == null) {
                            listioner.onLoadFail();
                        } else {
                            listioner.onLoadBusTrackList(stops);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onLoadFail();
                    }
                });
    }
}
