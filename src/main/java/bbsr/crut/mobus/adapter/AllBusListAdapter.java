/*
 * Binds each BusTripInfo of a caller-owned list to a row_all_bus row with five text fields.
 * getCount, getItem and getView all index the same list, so the list size sets the row count and a
 * row's position is its index in that list.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * The trips due at a stop: route, bus, time at the stop and status. It reads the list it was
 * given on every call, so a refilled list shows after notifyDataSetChanged.
 */
public class AllBusListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<BusTripInfo> busTripInfos;

    public AllBusListAdapter(Context context, ArrayList<BusTripInfo> busTripInfos) {
        this.context = context;
        this.busTripInfos = busTripInfos;
    }

    @Override
    public int getCount() {
        return busTripInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return busTripInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is reordered; nothing here reports
        // stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new row. A recycled row already has the row_all_bus
        // fields, and every field is rewritten below, so nothing of the previous trip stays on it.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_all_bus, parent, false);
        BusTripInfo trip = busTripInfos.get(position);
        ((TextView) row.findViewById(R.id.routeNoTxt)).setText(trip.getRouteNumber());
        ((TextView) row.findViewById(R.id.routeNameTxt)).setText(trip.getRoutName());
        ((TextView) row.findViewById(R.id.busNoTxt)).setText(trip.getBusNo());
        ((TextView) row.findViewById(R.id.arrivalTimeTxt)).setText(trip.getArrivalTime());
        ((TextView) row.findViewById(R.id.statusTxt)).setText(trip.getBusRunningStatus());
        return row;
    }
}
