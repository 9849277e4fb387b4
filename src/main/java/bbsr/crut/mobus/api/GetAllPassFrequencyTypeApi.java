/*
 * Fetches the pass durations from GetAllPassFrequencyType with an empty form and hands the parsed
 * list to the listener. Three outcomes are kept apart: a readable list, a reply that could not be
 * read as a list, and a failed call whose reply text is passed to ServerError.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import bbsr.crut.mobus.api.been.AllPassFrequencyType;

/**
 * The pass durations on sale (GetAllPassFrequencyType).
 */
public class GetAllPassFrequencyTypeApi {
    private final Context context;

    public GetAllPassFrequencyTypeApi(Context context) {
        this.context = context;
    }

    public interface AllPassFrequencyTypeListioner {
        void onAllPassFrequencyTypeList(ArrayList<AllPassFrequencyType> allPassFrequencyTypes);

        void onLoadAllPassFrequencyTypeFail();

        void ServerError(String error);
    }

    public void AllPassFrequencyTypeList(final AllPassFrequencyTypeListioner listioner) {
        new ApiCallListener(context).executeApiCall(new HashMap<String, String>(),
                ApiCallListener.DEFAULT_SERVICE_URL + "GetAllPassFrequencyType", "GetAllPassFrequencyType",
                new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<AllPassFrequencyType> types;
                        try {
                            // Gson throws a RuntimeException (JsonSyntaxException) on malformed
                            // JSON and returns null for an empty reply; both end as types == null.
                            types = new Gson().fromJson(response, new TypeToken<ArrayList<AllPassFrequencyType>>() {}.getType());
                        } catch (RuntimeException e) {
                            types = null;
                        }
                        // A reply of [] gives an empty list, which still counts as success, so the
                        // caller must handle zero entries.
                        if (types != null) {
                            listioner.onAllPassFrequencyTypeList(types);
                        } else {
                            listioner.onLoadAllPassFrequencyTypeFail();
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.ServerError(response);
                    }
                });
    }
}
