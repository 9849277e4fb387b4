/*
 * Fetches the times at which buses on a route reach one stop on a date. The date and both int ids
 * are posted as strings to GetStopSchedule through ApiCallListener. The reply array is parsed into
 * StopsInfo objects. A reply that does not parse and a missing reply both end in onLoadFail.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.StopsInfo;

/**
 * One stop's times on a route on a date (GetStopSchedule): a StopsInfo for each time.
 */
public class StopScheduleApi {
    private final Context context;

    public interface StopScheduleListioner {
        void onLoadBusSchedule(ArrayList<StopsInfo> stopsInfos);

        void onLoadFail();
    }

    public StopScheduleApi(Context context) {
        this.context = context;
    }

    /**
     * dojDate is "yyyy-MM-dd". Anything but a JSON array is a failure.
     */
    public void executeStopScheduleApi(String dojDate, int stationId, int routeId, final StopScheduleListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("dojDate", dojDate);
        // The int ids become decimal strings by concatenation, e.g. stationId 12 becomes "12".
        params.put("stationId", "" + stationId);
        params.put("routeId", "" + routeId);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetStopSchedule",
                "GetStopSchedule", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<StopsInfo> list;
                        try {
                            // UPPER_CAMEL_CASE makes a Java field fooBar read the JSON key FooBar,
                            // so StopsInfo field names must follow the reply's keys.
                            list = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                                    .fromJson(response, new TypeToken<ArrayList<StopsInfo>>() {}.getType());
                        } catch (Exception e) {
                            // An object or a bare code in the reply throws here and is reported as
                            // onLoadFail.
                            list = null;
                        }
                        if (list == null) {
                            listioner.onLoadFail();
                        } else {
                            // An empty array is passed on as an empty list; there is no separate
                            // callback for a stop with no times.
                            listioner.onLoadBusSchedule(list);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onLoadFail();
                    }
                });
    }
}
