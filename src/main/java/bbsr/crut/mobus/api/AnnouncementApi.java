/*
 * Posts an empty form to GetAnnouncement through ApiCallListener, parses the reply with Gson on
 * the main thread, and reports the list or a failure to an AnnounceListioner.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import bbsr.crut.mobus.api.been.AnnouncementInfo;

/**
 * The service's announcements. The reply is a JSON array of AnnouncementInfo.
 */
public class AnnouncementApi {
    private final Context context;

    public AnnouncementApi(Context context) {
        this.context = context;
    }

    /** onLoadAnnoundce gets the list (possibly empty); no reply or an unreadable one is onLoadFail. */
    public interface AnnounceListioner {
        void onLoadAnnoundce(ArrayList<AnnouncementInfo> announcementInfo);

        void onLoadFail();
    }

    public void executeServiceTypeList(final AnnounceListioner listioner) {
        String method = "GetAnnouncement";
        // The method name is used both as the URL suffix and as the request name that
        // ApiCallListener echoes back.
        new ApiCallListener(context).executeApiCall(new HashMap<String, String>(), ApiCallListener.DEFAULT_SERVICE_URL + method,
                method, new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        ArrayList<AnnouncementInfo> list;
                        try {
                            // Gson throws JsonSyntaxException, a RuntimeException, for malformed
                            // JSON and returns null for an empty reply; both cases end up as null
                            // here.
                            list = new Gson().fromJson(response, new TypeToken<ArrayList<AnnouncementInfo>>() { }.getType());
                        } catch (RuntimeException e) {
                            list = null;
                        }
                        // A reply of "[]" gives an empty list through onLoadAnnoundce, while an
                        // empty or malformed reply goes to onLoadFail.
                        if (list != null) {
                            listioner.onLoadAnnoundce(list);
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
