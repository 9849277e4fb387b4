/*
 * Rows come from a map of route number to its RouteInfo directions. The key list is fixed when the
 * adapter is made, and each row_route_name row gets the number and one row_route_direction view
 * per direction. Tapping a direction's name calls onclick with it. Tapping its star flips the
 * favourite flag on that RouteInfo, redraws the star and then calls SetFav.
 */
package bbsr.crut.mobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import bbsr.crut.mobus.api.been.RouteInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * One row per route number, listing each direction with its favourite star.
 */
public class RouteNameAdapter extends BaseAdapter {

    public interface FavItemClick {
        void SetFav(RouteInfo routeInfo);

        void onclick(RouteInfo info);
    }

    private final Context context;
    private final ArrayList<String> routeNumbers;
    private final Map<String, ArrayList<RouteInfo>> routes;
    private final FavItemClick favItemClick;

    public RouteNameAdapter(Context context, Map<String, ArrayList<RouteInfo>> routes, FavItemClick favItemClick) {
        this.context = context;
        this.routes = routes;
        // A snapshot of the keys, in the order the map iterates them; route numbers added to the
        // map later get no row.
        this.routeNumbers = new ArrayList<>(routes.keySet());
        this.favItemClick = favItemClick;
    }

    @Override
    public int getCount() {
        return routeNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return routes.get(routeNumbers.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = convertView != null ? convertView : inflater.inflate(R.layout.row_route_name, parent, false);
        ((TextView) row.findViewById(R.id.routeNoTxt)).setText(routeNumbers.get(position));
        LinearLayout directionLayout = row.findViewById(R.id.directionLayout);
        // Clearing first is needed because a recycled row still holds the previous route's
        // direction views, which would otherwise stay above this route's.
        directionLayout.removeAllViews();
        for (final RouteInfo info : routes.get(routeNumbers.get(position))) {
            View direction = inflater.inflate(R.layout.row_route_direction, directionLayout, false);
            TextView name = direction.findViewById(R.id.routeNameTxt);
            name.setText(info.getFromStationName() + " - " + info.getToStationName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favItemClick.onclick(info);
                }
            });
            final ImageView star = direction.findViewById(R.id.favImg);
            star.setImageResource(info.getFavouriteItem() == 1 ? R.drawable.ic_star_filled_icon : R.drawable.ic_fav_icon);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1 becomes 0 and any other value becomes 1. For example, 0 turns to 1, the
                    // filled star is drawn, and SetFav receives the RouteInfo already changed.
                    info.setFavouriteItem(info.getFavouriteItem() == 1 ? 0 : 1);
                    star.setImageResource(info.getFavouriteItem() == 1 ? R.drawable.ic_star_filled_icon : R.drawable.ic_fav_icon);
                    favItemClick.SetFav(info);
                }
            });
            directionLayout.addView(direction);
        }
        return row;
    }
}
