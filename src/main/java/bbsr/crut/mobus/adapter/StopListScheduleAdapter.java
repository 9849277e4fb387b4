package bbsr.crut.mobus.adapter;

import android.content.Context;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.BusTrackInfo;

/**
 * Every stop of a trip's timetable with its time, in the rows of StopListAdapter; the trip's
 * status is not acted on here.
 */
public class StopListScheduleAdapter extends StopListAdapter {

    public StopListScheduleAdapter(Context context, ArrayList<BusTrackInfo> busTrackInfos) {
        super(context, busTrackInfos, new TripStatusListener() {
            @Override
            public void tripStatusInfo(String status) {
            }
        });
    }
}
