/*
 * Shows each RouteFromStationList as a row_route_check CheckBox labelled with its number and name
 * through the route_no_name format. The box shows the route's stored isChecked state and reports
 * user changes through the optional CheckedChangeListener. The adapter never writes that state
 * back, so the receiver has to update the route or a rebound row reverts.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.RouteFromStationList;
import bbsr.crut.mobus.tracker.R;

/**
 * The routes between two stations, one check box each; a change is reported with its position.
 */
public class RouteListAdapter extends BaseAdapter {
    private final ArrayList<RouteFromStationList> routes;
    private final Context context;
    /**
     * Optional; while it is null, check changes are simply not reported.
     */
    private CheckedChangeListener listener;

    public interface CheckedChangeListener {
        void onCheckedChange(int position, boolean isChecked);
    }

    public RouteListAdapter(ArrayList<RouteFromStationList> routes, Context context) {
        this.routes = routes;
        this.context = context;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() { return routes.size(); }

    @Override
    public Object getItem(int position) { return routes.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox box = (CheckBox) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_route_check, parent, false));
        RouteFromStationList route = routes.get(position);
        // A recycled row drops its old listener before it shows this route's state.
        box.setOnCheckedChangeListener(null);
        box.setText(context.getString(R.string.route_no_name, route.getRouteNo(), route.getRouteName()));
        // No listener is attached at this point, so setting the stored state reports no change;
        // only a later user toggle reaches onCheckedChange.
        box.setChecked(route.isChecked());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the one bound to this view now, since the listener is replaced on
                // every bind.
                if (listener != null) listener.onCheckedChange(position, isChecked);
            }
        });
        return box;
    }
}
