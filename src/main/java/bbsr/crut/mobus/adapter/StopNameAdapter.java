/*
 * Each StopsInfo in stopsInfos becomes a row_stop_name TextView showing the station name. Count,
 * item and view all read the field at call time.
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

import bbsr.crut.mobus.api.been.StopsInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * The stops of a route; the placeholder row of a collapsed list is shown in italics.
 */
public class StopNameAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Public and non-final, so assigning a new list and calling notifyDataSetChanged switches the
     * adapter to it.
     */
    public ArrayList<StopsInfo> stopsInfos;

    public StopNameAdapter(Context context, ArrayList<StopsInfo> stopsInfos) {
        this.context = context;
        this.stopsInfos = stopsInfos;
    }

    @Override
    public int getCount() {
        return stopsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return stopsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of row_stop_name is cast to TextView, so the layout must be a single TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_stop_name, parent, false));
        StopsInfo info = stopsInfos.get(position);
        row.setText(info.getStationName());
        // The typeface is reset to NORMAL when between_station is null; otherwise a recycled
        // italic row would keep its style.
        row.setTypeface(null, info.getBetween_station() != null ? Typeface.ITALIC : Typeface.NORMAL);
        return row;
    }
}
