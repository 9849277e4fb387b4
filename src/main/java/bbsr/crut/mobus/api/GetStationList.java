/*
 * Searches stations by the text the user typed. The text is sent as stationName to GetStationList
 * through ApiCallListener. The reply is sorted into a station list, a service message or a
 * failure. The CallType fixed at construction comes back with each list, so one listener can serve
 * both the FROM and the TO field if each field uses its own GetStationList.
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

import bbsr.crut.mobus.api.been.StationInfo;
import bbsr.crut.mobus.constant.AppUtill;

/**
 * Stations whose name contains the typed text (GetStationList). The call type tells the caller
 * which of its fields asked.
 */
public class GetStationList {

    /**
     * Only echoed back in onLoadStationList; it does not change the request.
     */
    public enum CallType { FROM, TO }

    public interface StationListListioner {
        void onLoadStationList(ArrayList<StationInfo> stationInfos, CallType callType);

        void onFail();

        void onNoBusAvailable(String message);
    }

    private final Context context;
    private final CallType callType;

    public GetStationList(Context context, CallType callType) {
        this.context = context;
        this.callType = callType;
    }

    public void executeApi(String text, final StationListListioner listioner) {
        Map<String, String> params = new HashMap<>();
        params.put("stationName", text);
        new ApiCallListener(context).executeApiCall(params, ApiCallListener.DEFAULT_SERVICE_URL + "GetStationList",
                "GetStationList", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<StationInfo> list = null;
                        String message = null;
                        try {
                            // A trimmed reply starting with '[' is read as stations; anything else
                            // is read as a JSON object whose Message text says why there is no
                            // list.
                            if (response.trim().startsWith("[")) {
                                list = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                                        .fromJson(response, new TypeToken<ArrayList<StationInfo>>() {}.getType());
                            } else {
                                // getString throws when the reply is not an object or has no
                                // Message key, which leaves message null and ends in onFail.
                                message = new JSONObject(response).getString("Message");
                            }
                        } catch (Exception e) {
                            AppUtill.showLog("StationInfo reply: " + e);
                        }
                        // A list takes priority over a message; an empty array "[]" still goes to
                        // onLoadStationList, with zero stations.
                        if (list != null) {
                            listioner.onLoadStationList(list, callType);
                        } else if (message != null) {
                            listioner.onNoBusAvailable(message);
                        } else {
                            listioner.onFail();
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.onFail();
                    }
                });
    }
}
