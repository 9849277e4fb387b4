/*
 * An ArrayAdapter over StopsInfo items whose row_stop_list rows all show the one stop name given
 * to the constructor, beside each item's arrival time.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.StopsInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * One stop's times on a route: a row with the stop's name and each time.
 */
public class StopScheduleAdapter extends ArrayAdapter<StopsInfo> {
    private final String locationName;

    public StopScheduleAdapter(Context context, ArrayList<StopsInfo> stopsInfos, String stationId, String locationName) {
        super(context, R.layout.row_stop_list, stopsInfos);
        // ArrayAdapter keeps the list; only the name is stored here, because every row repeats it.
        this.locationName = locationName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem comes from ArrayAdapter and reads the list given to super.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_stop_list, parent, false);
        ((TextView) row.findViewById(R.id.stopNameTxt)).setText(locationName);
        ((TextView) row.findViewById(R.id.stopTimeTxt)).setText(getItem(position).getArrivalTime());
        return row;
    }
}
