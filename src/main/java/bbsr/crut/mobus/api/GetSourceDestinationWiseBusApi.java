/*
 * Fetches the bus trips between two stops after a time on a date. The five arguments are posted to
 * GetSourceDestinationWiseBusList through ApiCallListener. The reply is parsed into BusTripInfo
 * objects only when it looks like a JSON array. Any other outcome is reported through onLoadFail.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.BusTripInfo;

/**
 * The trips from one stop to another after a time on a date (GetSourceDestinationWiseBusList).
 */
public class GetSourceDestinationWiseBusApi {
    private final Context context;

    public interface SourceDestinationWiseBusListioner {
        void onSourceDestinationWiseBusListionerList(ArrayList<BusTripInfo> busTripInfos);

        void onLoadFail();
    }

    public GetSourceDestinationWiseBusApi(Context context) {
        this.context = context;
    }

    /**
     * time is "hh:mm am|pm", journeyDate "yyyy-MM-dd"; type is passed on as the caller gives it.
     * Anything but a JSON array of trips is a failure.
     */
    public void executeSourceDestinationWiseBusList(String sourceId, String destinationId, String type, String time,
                                                    String journeyDate, final SourceDestinationWiseBusListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", sourceId);
        params.put("destinationId", destinationId);
        params.put("type", type);
        params.put("time", time);
        params.put("journeyDate", journeyDate);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetSourceDestinationWiseBusList",
                "GetSourceDestinationWiseBusList", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<BusTripInfo> list = null;
                        try {
                            // Only text that starts with '[' after trimming goes to Gson; an
                            // object or a bare code leaves list null and ends in onLoadFail
                            // without a parse being tried.
                            if (response.trim().startsWith("[")) {
                                list = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                                        .fromJson(response, new TypeToken<ArrayList<BusTripInfo>>() {}.getType());
                            }
                        } catch (Exception e) {
                            // Any parse error, such as '[' followed by malformed JSON, makes the
                            // whole reply a failure.
                            list = null;
                        }
                        if (list == null) {
                            listioner.onLoadFail();
                        } else {
                            // An empty array "[]" also lands here, as an empty list; this API has
                            // no separate no-trip callback, so the caller has to check the size.
                            listioner.onSourceDestinationWiseBusListionerList(list);
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        // A missing reply gives the same callback as a reply that could not be
                        // parsed.
                        listioner.onLoadFail();
                    }
                });
    }
}
