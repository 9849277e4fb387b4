/*
 * Posts a stop id and journey date to GetDepoWiseBusList and sorts the reply into three listener
 * calls by its shape. A reply starting with [ is parsed as trips, any other reply is read as an
 * object for its Message, and every parse error is logged and ends as a load failure.
 * GetFavorateBusList sends its calls through this same method.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.constant.AppUtill;

/**
 * The trips due at a stop on a date (GetDepoWiseBusList).
 */
public class GetDepoWiseBusList {
    private final Context context;

    public interface BusTripListioner {
        void onLoadBusTrip(ArrayList<BusTripInfo> busTripInfos);

        void onLoadFail();

        /**
         * The service's message when no bus is due at the stop.
         */
        void onNoBusFound(String message);
    }

    public GetDepoWiseBusList(Context context) {
        this.context = context;
    }

    /**
     * journeyDate is "yyyy-MM-dd". A JSON array is the trips; an object carries the service's
     * Message; anything else, or no answer, is a failure.
     */
    public void executeNearByLocation(String stationId, String journeyDate, final BusTripListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("stationId", stationId);
        params.put("journeyDate", journeyDate);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetDepoWiseBusList",
                "GetDepoWiseBusList", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<BusTripInfo> list = null;
                        String message = null;
                        try {
                            // Leading whitespace is trimmed before the check, so "  [...]" still
                            // counts as a list; a null reply throws here and is caught below as a
                            // failure.
                            if (response.trim().startsWith("[")) {
                                list = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                                        .fromJson(response, new TypeToken<ArrayList<BusTripInfo>>() {}.getType());
                            } else {
                                // getString throws when Message is absent, so an object without
                                // it, or a reply that is not JSON at all, ends in onLoadFail.
                                message = new JSONObject(response).getString("Message");
                            }
                        } catch (Exception e) {
                            AppUtill.showLog("BusTripInfo reply: " + e);
                        }
                        // Only one branch above runs, so list and message are never both set. A
                        // reply of [] reaches onLoadBusTrip with an empty list, not onNoBusFound.
                        if (list != null) {
                            listioner.onLoadBusTrip(list);
                        } else if (message != null) {
                            listioner.onNoBusFound(message);
                        } else {
                            listioner.onLoadFail();
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onLoadFail();
                    }
                });
    }
}
