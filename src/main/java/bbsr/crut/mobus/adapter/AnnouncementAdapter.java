/*
 * Fills a row_announcement row for each AnnouncementInfo in the list passed in; count, items and
 * rows all come from that one list, looked up by position. The list is held, not copied, so the
 * caller's later changes appear after notifyDataSetChanged.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.AnnouncementInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * The announcements, each with its title, date and text.
 */
public class AnnouncementAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AnnouncementInfo> announcementInfos;

    public AnnouncementAdapter(Context context, ArrayList<AnnouncementInfo> announcementInfos) {
        this.context = context;
        this.announcementInfos = announcementInfos;
    }

    @Override
    public int getCount() {
        return announcementInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return announcementInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a fresh row; a recycled one is reused, and all three text
        // fields are overwritten so no earlier announcement shows through.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_announcement, parent, false);
        AnnouncementInfo info = announcementInfos.get(position);
        ((TextView) row.findViewById(R.id.announcementTitle)).setText(info.getTitle());
        ((TextView) row.findViewById(R.id.announcementDate)).setText(info.getDate());
        ((TextView) row.findViewById(R.id.announcementMessage)).setText(info.getMessage());
        return row;
    }
}
