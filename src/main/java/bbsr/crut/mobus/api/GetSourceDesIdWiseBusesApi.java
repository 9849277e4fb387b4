/*
 * Looks up the journeys between two stop ids that leave after a given date and time. The six
 * arguments become form parameters for a GetSourceDestinationIdWiseBuses call made through
 * ApiCallListener, and the reply text is parsed into PlanJourneyRoutesModel objects. Each reply
 * ends in one GetSourceDesBusesListioner method, chosen by whether parsing gave a filled list, an
 * empty list or nothing.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.PlanJourneyRoutesModel;
import bbsr.crut.mobus.constant.AppUtill;

/**
 * The journeys from one stop to another leaving after a time (GetSourceDestinationIdWiseBuses).
 */
public class GetSourceDesIdWiseBusesApi {
    /**
     * The only state: it is handed to a new ApiCallListener on each request, so the object keeps
     * nothing between lookups.
     */
    private final Context context;

    public interface GetSourceDesBusesListioner {
        void onLoadBusSchedule(ArrayList<PlanJourneyRoutesModel> routes);

        void onLoadFail();

        void onNoBusFound();
    }

    public GetSourceDesIdWiseBusesApi(Context context) {
        this.context = context;
    }

    /**
     * date "yyyy-MM-dd", time "H:m"; userId "-1" for a guest. An empty array is no journey;
     * anything but an array, or no answer, is a failure.
     */
    public void executeSourceDesBusesApi(String sourceId, String destinationId, String flag, String date, String time,
                                         String userId, final GetSourceDesBusesListioner listioner) {
        // The keys are the parameter names the service reads, so renaming one changes the request.
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", sourceId);
        params.put("destinationId", destinationId);
        params.put("flag", flag);
        params.put("date", date);
        params.put("time", time);
        params.put("userId", userId);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetSourceDestinationIdWiseBuses",
                "GetSourceDestinationIdWiseBuses", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<PlanJourneyRoutesModel> list = null;
                        try {
                            // UPPER_CAMEL_CASE maps a Java field such as fooBar to the JSON key
                            // FooBar, so the model's field names must match the reply's keys with
                            // the first letter lowered.
                            list = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                                    .fromJson(response, new TypeToken<ArrayList<PlanJourneyRoutesModel>>() {}.getType());
                        } catch (Exception e) {
                            // A reply that is not a JSON array, such as a bare status code, throws
                            // here; list stays null and the caller gets onLoadFail.
                            AppUtill.showLog("PlanJourneyRoutesModel reply: " + e);
                        }
                        // The null check has to come before isEmpty, which would throw on a null
                        // list.
                        if (list == null) {
                            listioner.onLoadFail();
                        } else if (list.isEmpty()) {
                            listioner.onNoBusFound();
                        } else {
                            listioner.onLoadBusSchedule(list);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // A missing reply from ApiCallListener is reported the same way as an
                        // unparsable one.
                        listioner.onLoadFail();
                    }
                });
    }
}
