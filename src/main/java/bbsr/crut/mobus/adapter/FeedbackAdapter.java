/*
 * Two-level list: each TripHistoryHeaderInfo is a group whose children are the entries of its
 * getProductList(). Group views show the complaint id in a row_feedback_group TextView. Child
 * views fill row_feedback_child, hiding the photo when there is no image address and otherwise
 * loading it with Picasso. Every lookup goes groups.get(group) and then
 * getProductList().get(child), so both counts come from the same lists the views read.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.TripHistoryHeaderInfo;
import bbsr.crut.mobus.api.been.TripHistoryItemDetail;
import bbsr.crut.mobus.tracker.R;

/**
 * My feedback: a group per complaint id, a child per entry with its date, type, text and photo.
 */
public class FeedbackAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<TripHistoryHeaderInfo> groups;

    public FeedbackAdapter(Context context, ArrayList<TripHistoryHeaderInfo> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Each group must return a non-null product list, because the count, the child lookup and the
     * child view all call size or get on it.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getProductList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getProductList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within their group, so two groups share child ids; hasStableIds
        // returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The root of row_feedback_group is cast straight to TextView, so that layout must be a
        // bare TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_feedback_group, parent, false));
        row.setText(groups.get(groupPosition).getComplainID());
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_feedback_child, parent, false);
        TripHistoryItemDetail item = groups.get(groupPosition).getProductList().get(childPosition);
        ((TextView) row.findViewById(R.id.feedbackDateTxt)).setText(item.getComplainDate());
        ((TextView) row.findViewById(R.id.feedbackTypeTxt)).setText(item.getGrievanceType());
        ((TextView) row.findViewById(R.id.feedbackDescTxt)).setText(item.getFeedDesc());
        ImageView image = row.findViewById(R.id.feedbackImage);
        // The image is hidden when the address is null or empty and shown otherwise, because a
        // recycled row may carry the previous entry's visibility.
        image.setVisibility(TextUtils.isEmpty(item.getFeedImage()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getFeedImage())) {
            Picasso.with(context).load(item.getFeedImage()).into(image);
        }
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
