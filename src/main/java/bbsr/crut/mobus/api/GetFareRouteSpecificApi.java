/*
 * Gets a route-specific pass fare from GetFareRouteSpecific, reusing GetFareApi's form builder and
 * reply parser so both fare calls post the same fields and accept the same replies. Unlike
 * GetFareApi it carries no pass tag, so the listener must know which request it made.
 */
package bbsr.crut.mobus.api;

import android.content.Context;

import bbsr.crut.mobus.api.been.GetFareInfo;

/**
 * The fare of a route-specific pass for the routes chosen between two stations
 * (GetFareRouteSpecific).
 */
public class GetFareRouteSpecificApi {
    private final Context context;

    public GetFareRouteSpecificApi(Context context) {
        this.context = context;
    }

    public interface GetFareRouteSpecificListioner {
        void onFareRouteSpecificList(GetFareInfo getFareInfo);

        void onLoadRouteSpecifictFareFail();

        void ServerError(String error);
    }

    public void GetRouteSpecificFareList(String serviceType, String categoryId, String frequencyId, String routeIds, String passType,
                                         String sourceId, String dropId, int paymentMethod, final GetFareRouteSpecificListioner listioner) {
        // routeIds goes into the form under the routeno key, the same slot GetFareApi uses for a
        // single route number.
        new ApiCallListener(context).executeApiCall(GetFareApi.fareForm(serviceType, categoryId, frequencyId, routeIds, passType, sourceId, dropId, paymentMethod),
                ApiCallListener.DEFAULT_SERVICE_URL + "GetFareRouteSpecific", "GetFareRouteSpecific", new ApiCallListener.ApiCallInterface() {
                    @Override
                    public void onSuccess(String response, String requestName) {
                        // parseFare returns null unless the reply text contains decFare, so an
                        // error reply ends in onLoadRouteSpecifictFareFail rather than an empty
                        // fare.
                        GetFareInfo fare = GetFareApi.parseFare(response);
                        if (fare != null) {
                            listioner.onFareRouteSpecificList(fare);
                        } else {
                            listioner.onLoadRouteSpecifictFareFail();
                        }
                    }

                    @Override
                    public void onFail(String response, String requestName) {
                        listioner.ServerError(response);
                    }
                });
    }
}
