package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.StationInfo;

/**
 * Station suggestions for a search field. The service has already matched the text, so the
 * filter keeps every station and positions stay those of the list given.
 */
public class CityListAdapter extends ArrayAdapter<StationInfo> {
    private final ArrayList<StationInfo> stations;

    public CityListAdapter(Context context, int resource, ArrayList<StationInfo> stations) {
        super(context, resource, stations);
        this.stations = stations;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = stations;
                results.count = stations.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
