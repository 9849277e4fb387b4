package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.RouteWiseStationList;
import bbsr.crut.mobus.tracker.R;

/**
 * The stops a ticket can be booked from or to, by name.
 */
public class StopsNameAdapter extends ArrayAdapter<RouteWiseStationList> {
    public StopsNameAdapter(Context context, ArrayList<RouteWiseStationList> stops) {
        super(context, R.layout.row_stop_name, R.id.stopNameTxt, stops);
    }
}
