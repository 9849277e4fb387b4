package bbsr.crut.mobus.adapter;

import android.content.Context;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.BusTripInfo;

/**
 * A favourite's trips, in the rows of AllBusListAdapter.
 */
public class SourceDescStopsAdapter extends AllBusListAdapter {

    public SourceDescStopsAdapter(Context context, ArrayList<BusTripInfo> busTripInfos) {
        super(context, busTripInfos);
    }
}
