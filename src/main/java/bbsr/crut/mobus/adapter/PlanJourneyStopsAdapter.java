/*
 * Renders one row_plan_journey row per entry of keys, and each row looks up its list of legs in
 * journeys by that key. The text is the first leg's route type followed by one line per leg. When
 * scheduleLater is set, a bell is shown whose icon follows the first leg's notify flag. A tap on
 * the bell calls notifyForNotification with the first leg when the stored log-in flag is true, and
 * notLoginAlert otherwise.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import bbsr.crut.mobus.api.been.PlanJourneyRoutesModel;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceKeys;
import bbsr.crut.mobus.utils.PreferenceUtil;

/**
 * One row per journey key: its type and a line per leg. For a later departure the row has a bell,
 * which asks for an alert on the journey's first trip, or for a log-in first.
 */
public class PlanJourneyStopsAdapter extends BaseAdapter {

    public interface NotificationListener {
        void notifyForNotification(PlanJourneyRoutesModel routesModel);

        void notLoginAlert();
    }

    private final Context context;
    /**
     * A raw list whose entries are used as keys into journeys. HashMap.get matches by equals, so
     * the entries must be Integer values equal to the map's keys or the row finds no legs.
     */
    private final ArrayList keys;
    private final HashMap<Integer, ArrayList<PlanJourneyRoutesModel>> journeys;
    private final boolean scheduleLater;
    private final NotificationListener listener;

    public PlanJourneyStopsAdapter(Context context, ArrayList<PlanJourneyRoutesModel> routes, ArrayList keys,
                                   HashMap<Integer, ArrayList<PlanJourneyRoutesModel>> journeys, boolean scheduleLater,
                                   NotificationListener listener) {
        this.context = context;
        this.keys = keys;
        this.journeys = journeys;
        this.scheduleLater = scheduleLater;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public ArrayList<PlanJourneyRoutesModel> getItem(int position) {
        return journeys.get(keys.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_plan_journey, parent, false);
        final ArrayList<PlanJourneyRoutesModel> legs = getItem(position);
        // Each key's list needs at least one leg, since the heading, the bell icon and the click
        // all read element 0. For legs [A, B] the text is A's route type, then A and B on lines of
        // their own, each by its toString.
        StringBuilder text = new StringBuilder(legs.get(0).getRouteType());
        for (PlanJourneyRoutesModel leg : legs) {
            text.append('\n').append(leg);
        }
        ((TextView) row.findViewById(R.id.journeyTxt)).setText(text);
        ImageView bell = row.findViewById(R.id.notifyBtn);
        bell.setVisibility(scheduleLater ? View.VISIBLE : View.GONE);
        bell.setImageResource("1".equals(legs.get(0).getIsNotify()) ? R.drawable.ic_bell_on : R.drawable.ic_bell);
        bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log-in flag is read at tap time, not when the row is bound, so logging in
                // while the list is shown counts on the next tap.
                if (PreferenceUtil.getPref(context).getBoolean(PreferenceKeys.IS_LOGIN, false)) {
                    listener.notifyForNotification(legs.get(0));
                } else {
                    listener.notLoginAlert();
                }
            }
        });
        return row;
    }
}
