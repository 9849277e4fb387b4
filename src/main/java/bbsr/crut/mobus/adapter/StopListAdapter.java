/*
 * Binds each BusTrackInfo to a row_stop_list row with the stop name and arrival time. The
 * TripStatusListener is used only inside the constructor and is not kept. The status is therefore
 * reported once, from the list passed at that time, and not again after the list changes.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * The remaining stops of a followed trip with their times; the placeholder row of a collapsed
 * list is shown in italics. On creation it reports the trip status the first stop carries.
 */
public class StopListAdapter extends BaseAdapter {

    public interface TripStatusListener {
        void tripStatusInfo(String status);
    }

    private final Context context;
    private final ArrayList<BusTrackInfo> busTrackInfos;

    public StopListAdapter(Context context, ArrayList<BusTrackInfo> busTrackInfos, TripStatusListener listener) {
        this.context = context;
        this.busTrackInfos = busTrackInfos;
        // An empty list reports nothing; otherwise the listener must be non-null and receives the
        // first stop's status.
        if (!busTrackInfos.isEmpty()) {
            listener.tripStatusInfo(busTrackInfos.get(0).getTripStatus());
        }
    }

    @Override
    public int getCount() {
        return busTrackInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return busTrackInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_stop_list, parent, false);
        BusTrackInfo stop = busTrackInfos.get(position);
        TextView name = row.findViewById(R.id.stopNameTxt);
        name.setText(stop.getLocationName());
        // NORMAL is set explicitly for stops without between_station, since a recycled row may
        // still be italic from a placeholder.
        name.setTypeface(null, stop.getBetween_station() != null ? Typeface.ITALIC : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.stopTimeTxt)).setText(stop.getArrivalTime());
        return row;
    }
}
