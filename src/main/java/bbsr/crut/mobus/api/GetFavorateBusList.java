package bbsr.crut.mobus.api;

import android.content.Context;

/**
 * The trips due at a favourite's stop on a date: the same service call as GetDepoWiseBusList.
 */
public class GetFavorateBusList {
    private final Context context;

    public interface BusTripListioner extends GetDepoWiseBusList.BusTripListioner {
    }

    public GetFavorateBusList(Context context) {
        this.context = context;
    }

    public void executeNearByLocation(String stationId, String journeyDate, BusTripListioner listioner) {
        new GetDepoWiseBusList(context).executeNearByLocation(stationId, journeyDate, listioner);
    }
}
