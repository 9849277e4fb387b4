/*
 * Shows the buses for one station as a list and as markers on a Google map, and opens a stop list
 * for the bus the user taps. The trip list lives in the BusApiModel singleton. loadripAdapter
 * shows that list, or fetches it through GetDepoWiseBusList and comes back to itself through
 * busTripListioner. A row tap stores the chosen trip in BusApiModel and in preferences and sets
 * flag. calllApi then fetches the stop track, and bustTrackListioner uses flag to pick the next
 * screen. Separately, onMapReady leads to setUpMap and then addNearByLocation, which draws the
 * markers from the same stored trip list.
 */
package bbsr.crut.mobus.tracker;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.adapter.AllBusListAdapter;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.GetBusTrackDetailApi;
import bbsr.crut.mobus.api.GetDepoWiseBusList;
import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.constant.InternetReachability;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.utils.PreferenceUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class AllBusList_Activity extends AppCompatActivity implements OnMapReadyCallback {


    private final int REQUEST_CODE_ASK_PERMISSIONS=123;

    /**
     * Filled from the "navigation" intent extra. It decides whether a fetched list replaces the
     * stored one and whether the navigation and refresh menu items are shown.
     */
    String fromString = "";
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    protected static final String TAG = "MainActivity";
    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;
    protected Location  mCurrentLocationTemp;


    private ListView lsBusTrip;
    /**
     * Set to false for "Scheduled" and "Yet To Confirm" rows and to true for "Running" rows. The
     * row tap sets it before calllApi runs, so bustTrackListioner reads the value for the row just
     * tapped.
     */
    boolean flag = false;//Mange Nearest Stops clickflag for schadule,Non-shadule bus
    DatabaseHandler databaseH;
    boolean languageType = false;
    SupportMapFragment supportMapFragment;
    private ImageView img_home;
    GoogleMap mMap;
    private Location currLoc;
    Marker mPerson;
    MarkerOptions options;
    /**
     * Stores the full stop list, then keeps a second list of the stops whose covered status equals
     * "notcovered", ignoring case. For example, 5 stops with 2 marked "NotCovered" give an
     * uncovered list of 2. Both lists are stored before the next activity starts, so that screen
     * can read them from BusApiModel.
     */
    private GetBusTrackDetailApi.BustTrackListioner bustTrackListioner = new GetBusTrackDetailApi.BustTrackListioner() {
        @Override
        public void onLoadBusTrackList(ArrayList<BusTrackInfo> busTrackInfos) {
            ArrayList<BusTrackInfo> uncoveredList = new ArrayList<>();
            BusApiModel.getInstatnce().setBusTrackInfos(busTrackInfos);
            for(int j = 0 ; j< busTrackInfos.size() ; j++){
                if(busTrackInfos.get(j).getCoveredStatus().equalsIgnoreCase("notcovered")){
                    uncoveredList.add(busTrackInfos.get(j));
                }
            }
            BusApiModel.getInstatnce().setBusTrackInfosUnCovered(uncoveredList);
            if (!flag) {
                Intent intent = new Intent(AllBusList_Activity.this, AllStopsScheduleListActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(AllBusList_Activity.this, AllStopsListActivity.class);
                startActivity(intent);
            }
        }

        // On failure nothing is stored and no screen opens, so the user stays on this list.
        @Override
        public void onLoadFail() {

        }
    };

    /**
     * Stores the fetched trips in BusApiModel when opened "fromMapActivity" or when it holds none.
     * Otherwise loadripAdapter reads the list BusApiModel already holds.
     */
    private GetDepoWiseBusList.BusTripListioner busTripListioner = new GetDepoWiseBusList.BusTripListioner() {
        @Override
        public void onLoadBusTrip(ArrayList<BusTripInfo> busTripInfos) {
            // A null or empty result only shows the no_trip toast and leaves the stored list as it
            // was.
            if (busTripInfos != null && busTripInfos.size() != 0) {
                // In every other case a list that is already stored is kept, and the new result is
                // dropped.
                if (TextUtils.equals(fromString, "fromMapActivity") || BusApiModel.getInstatnce().getBusTripInfos().size() == 0) {
                    BusApiModel.getInstatnce().setBusTripInfos(busTripInfos);
                }
                // At this point the stored list is not empty: it was either just set from a
                // non-empty result or already had items. So loadripAdapter takes its adapter
                // branch and does not start another fetch.
                loadripAdapter();
            } else {
                AppUtill.showToestMessage(AllBusList_Activity.this, getResources().getString(R.string.no_trip));
            }
        }

        @Override
        public void onNoBusFound(String mesage) {
            AppUtill.showToestMessage(AllBusList_Activity.this, mesage);
        }

        @Override
        public void onLoadFail() {

        }
    };

    /**
     * creates an view schadule,Non-shadule bus using adapter.
     */
    private void loadripAdapter() {
        // With no stored trips, this fetches them. The fetch's callback calls back into this
        // method, which then builds the adapter from the list the callback stored.
        if (BusApiModel.getInstatnce().getBusTripInfos() != null && BusApiModel.getInstatnce().getBusTripInfos().size() != 0) {
            lsBusTrip.setVisibility(View.VISIBLE);
            // The adapter gets the same list object that the row click listener indexes, so row
            // position i matches trip i.
            AllBusListAdapter adptTripList = new AllBusListAdapter(this, BusApiModel.getInstatnce().getBusTripInfos());
            lsBusTrip.setAdapter(adptTripList);
            adptTripList.notifyDataSetChanged();
        } else {
            calllApiBusList();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_bus_list_);
        // This must run after setContentView, because the map fragment is looked up by id in that
        // layout.
        setUpMapIfNeeded();
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            TextView txt_toolbar_title = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
            img_home = (ImageView) toolbar.findViewById(R.id.toolbar_home);
            // The title is the station name saved under STATIONNAME, or blank if none was saved.
            txt_toolbar_title.setText(PreferenceUtil.getPref(this).getString("STATIONNAME", "") + "");
            txt_toolbar_title.setTextSize(15);

        }
        Bundle extras = getIntent().getExtras();
        if (!(extras == null)) {
            fromString = extras.getString("navigation");
        }
        lsBusTrip = (ListView) this.findViewById(R.id.busListingLV);

        databaseH = new DatabaseHandler(this);

        // Each of the three status branches stores the tapped trip as the current trip and saves
        // its route number and name under BUSNO and ROUTENAME before calling calllApi. A status
        // other than these three does nothing.
        lsBusTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a connection only the no-internet toast appears, and no selection is
                // stored.
                if (InternetReachability.hasConnection(AllBusList_Activity.this)) {
                    if (TextUtils.equals(BusApiModel.getInstatnce().getBusTripInfos().get(i).getBusRunningStatus(), "Scheduled")) {
                        Toast.makeText(AllBusList_Activity.this, "" + getResources().getString(R.string.bus_scheduled_starting_point), Toast.LENGTH_SHORT).show();
                        flag = false;
                        BusApiModel.getInstatnce().setTripInfo((BusApiModel.getInstatnce().getBusTripInfos().get(i)));
                        PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("BUSNO", BusApiModel.getInstatnce().getBusTripInfos().get(i).getRouteNumber() + "").apply();
                        PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ROUTENAME", BusApiModel.getInstatnce().getBusTripInfos().get(i).getRoutName() + "").apply();
                        calllApi();
                    } else if (TextUtils.equals(BusApiModel.getInstatnce().getBusTripInfos().get(i).getBusRunningStatus(), "Yet To Confirm")) {
                        Toast.makeText(AllBusList_Activity.this, "" + getResources().getString(R.string.bus_not_yet_scheduled), Toast.LENGTH_SHORT).show();
                        flag = false;
                        BusApiModel.getInstatnce().setTripInfo((BusApiModel.getInstatnce().getBusTripInfos().get(i)));
                        PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("BUSNO", BusApiModel.getInstatnce().getBusTripInfos().get(i).getRouteNumber() + "").apply();
                        PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ROUTENAME", BusApiModel.getInstatnce().getBusTripInfos().get(i).getRoutName() + "").apply();
                        calllApi();
                    } else if (TextUtils.equals(BusApiModel.getInstatnce().getBusTripInfos().get(i).getBusRunningStatus(), "Running")) {
                        flag = true;
                        BusApiModel.getInstatnce().setTripInfo((BusApiModel.getInstatnce().getBusTripInfos().get(i)));
                        PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("BUSNO", BusApiModel.getInstatnce().getBusTripInfos().get(i).getRouteNumber() + "").apply();
                        PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ROUTENAME", BusApiModel.getInstatnce().getBusTripInfos().get(i).getRoutName() + "").apply();
                        calllApi();
                    }

                } else {
                    InternetReachability.showToestMessageNoInterNetConnection(AllBusList_Activity.this);
                }
            }
        });
        // This runs last, after lsBusTrip and its click listener are set, because the adapter
        // branch and the fetch callback both need the list view.
        loadripAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the map fragment and requests the map if it has not been set up yet.
     */
    private void setUpMapIfNeeded() {

        // The null check means the map is requested once per activity instance, however often this
        // is called.
        if (supportMapFragment == null) {
            supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_all_bus);
            supportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        setUpMap();
    }

    /**
     * When currLoc is known, its coordinates are saved as strings under CURRENT_LOCATION_LAT and
     * CURRENT_LOCATION_LONG, and a "You are here" marker is added. Otherwise the camera moves to
     * fixed fallback coordinates. Either way the zoom is 13.
     */
    private void setUpMap() {
        if (currLoc != null) {


            PreferenceUtil.getPref(this).edit().putString("CURRENT_LOCATION_LAT", currLoc.getLatitude() + "").apply();
            PreferenceUtil.getPref(this).edit().putString("CURRENT_LOCATION_LONG", currLoc.getLongitude() + "").apply();
            MarkerOptions options = new MarkerOptions().position(new LatLng(currLoc.getLatitude(), currLoc.getLongitude())).title("You are here");
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_position));
            mMap.addMarker(options).showInfoWindow();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mCurrentLocationTemp.getLatitude(), mCurrentLocationTemp.getLongitude()), 13.0F));
        } else {
            Location defaultLocation = new Location("");
            defaultLocation.setLatitude(19.033);
            defaultLocation.setLongitude(73.0297);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude()), 13.0F));
        }
        // addNearByLocation clears the map first. It may then move the camera again, to the first
        // running bus at zoom 10.
        addNearByLocation(BusApiModel.getInstatnce().getBusTripInfos());
    }

    /**
     * Moves the existing mPerson marker to mCurrentLocation, and does nothing while that location
     * is null.
     */
    private void updateUserLocation() {
        if (mCurrentLocation != null) {
            mPerson.setPosition(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        }
    }

    private void addNearByLocation(ArrayList<BusTripInfo> busTripInfos) {
        if (mMap != null) {
            // Clearing removes every marker drawn earlier, including the one from setUpMap, so
            // each call redraws the whole set.
            mMap.clear();
        }



        // Any exception here, such as one caused by no known location, is caught. This way the bus
        // markers are still drawn without the "You are here" marker.
        try {
            MarkerOptions options = new MarkerOptions().position(new LatLng(currLoc.getLatitude(), currLoc.getLongitude())).title("You are here");
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_position));
            mMap.addMarker(options).showInfoWindow();
        } catch (Exception e) {

        }
        if (busTripInfos != null && busTripInfos.size() != 0) {
            // the camera moves only to the first running bus
            boolean focus=false;
            for (int j = 0; j < busTripInfos.size(); j++) {
                double nearByLat = 0;
                double nearByLong = 0;
                try {
                    // Scheduled and unconfirmed buses have no position to plot, so they are
                    // skipped. The check ignores case, and every other status gets a marker.
                    if (busTripInfos.get(j).getBusRunningStatus().equalsIgnoreCase("Scheduled")||busTripInfos.get(j).getBusRunningStatus().equalsIgnoreCase("Yet To Confirm")) {
                        continue;
                    }
                    // If either coordinate fails to parse, the exception is caught for this bus
                    // only. No marker is drawn for it, and the loop goes on with the next bus.
                    nearByLat = Double.parseDouble(busTripInfos.get(j).getLattitude());
                    nearByLong = Double.parseDouble(busTripInfos.get(j).getLongitude());
                    MarkerOptions options = new MarkerOptions().position(new LatLng(nearByLat, nearByLong)).title(busTripInfos.get(j).getRoutName());
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_));
                    mMap.addMarker(options);
                    // Zoom 10 is wider than the zoom of 13 used in setUpMap, so the view shows
                    // more of the area around the bus.
                    if(!focus){
                        focus=true;
                        try {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(nearByLat, nearByLong), 10.0F));
                        } catch (Exception ex) {

                        }
                    }

                } catch (Exception e) {

                }
            }
            // The station marker uses the search coordinates saved under CURRENT_SEARCH_LAT and
            // CURRENT_SEARCH_LONG and is drawn only when the list has trips. The map shows one
            // info window at a time, so the one opened here, last, is the one left open.
            MarkerOptions options = new MarkerOptions().position(new LatLng(Double.valueOf(PreferenceUtil.getPref(this).getString("CURRENT_SEARCH_LAT", "")), Double.valueOf(PreferenceUtil.getPref(this).getString("CURRENT_SEARCH_LONG", "")))).title(PreferenceUtil.getPref(this).getString("STATIONNAME", ""));
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.uncheck));
            mMap.addMarker(options).showInfoWindow();
        }
    }


    /**
     * The station id and journey date come from the pass parameters in BusApiModel. Only when both
     * are empty are SOURCE_ID and JOURNEY_DATE read from preferences instead. For example, station
     * "12" with an empty date is sent unchanged as "12" and "".
     */
    private void calllApiBusList() {
        String bustation = BusApiModel.getInstatnce().getPassParamiter().getStationId() + "";
        String bustripDate = BusApiModel.getInstatnce().getPassParamiter().getDojDate();
        if (TextUtils.isEmpty(bustation) && TextUtils.isEmpty(bustripDate)) {
            bustation = PreferenceUtil.getPref(this).getString("SOURCE_ID", "");
            bustripDate = PreferenceUtil.getPref(this).getString("JOURNEY_DATE", "");
            new GetDepoWiseBusList(AllBusList_Activity.this).executeNearByLocation(bustation, bustripDate, busTripListioner);

        } else {
            new GetDepoWiseBusList(AllBusList_Activity.this).executeNearByLocation("" + bustation, bustripDate, busTripListioner);
        }
    }


    /**
     * RUNNING and SCHEDULED trips save ROUGHT_ID, ARRIVAL_TIME and ROUTE_ID, then request the
     * track with "1". YET_TO_CONFIRM trips save only ROUGHT_ID and ARRIVAL_TIME and send "0". Any
     * other type makes no request, so the screen does not change.
     */
    private void calllApi() {
        if (BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.RUNNING
                || BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.SCHEDULED) {

            PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ROUGHT_ID", "" + BusApiModel.getInstatnce().getTripInfo().getTripId()).apply();
            PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ARRIVAL_TIME", "" + BusApiModel.getInstatnce().getTripInfo().getArrivalTime()).apply();
            PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ROUTE_ID", "" + BusApiModel.getInstatnce().getTripInfo().getRoutId()).apply();
            new GetBusTrackDetailApi(AllBusList_Activity.this).executeList("" + BusApiModel.getInstatnce().getTripInfo().getTripId(), "1", BusApiModel.getInstatnce().getTripInfo().getArrivalTime(), bustTrackListioner);
        } else if (BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.YET_TO_CONFIRM) {
            PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ROUGHT_ID", "" + BusApiModel.getInstatnce().getTripInfo().getTripId()).apply();
            PreferenceUtil.getPref(AllBusList_Activity.this).edit().putString("ARRIVAL_TIME", "" + BusApiModel.getInstatnce().getTripInfo().getArrivalTime()).apply();
            new GetBusTrackDetailApi(AllBusList_Activity.this).executeList("" + BusApiModel.getInstatnce().getTripInfo().getTripId(), "0", BusApiModel.getInstatnce().getTripInfo().getArrivalTime(), bustTrackListioner);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.all_bus_menu, menu);


        MenuItem navigationItem = menu.findItem(R.id.action_navigation);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        // Because && binds tighter than ||, both items become visible when the screen was opened
        // with "fromMapActivity" or with "fromRouteFavorate". Otherwise both are hidden.
        if (!TextUtils.isEmpty(fromString) && TextUtils.equals(fromString, "fromMapActivity") || TextUtils.equals(fromString, "fromRouteFavorate")) {
            navigationItem.setVisible(true);
            refreshItem.setVisible(true);
        }else {
            navigationItem.setVisible(false);
            refreshItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow runs the normal back handling and then finishes this activity.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            // This opens the navigation screen and finishes this activity, so Back from that
            // screen does not return here.
            case R.id.action_navigation:
                Intent intent = new Intent(this, SourseDestinationNavigationActivity.class);
                startActivity(intent);
                finish();
                return true;
            // Refresh fetches the trips again. The callback replaces the stored list only when the
            // screen came "fromMapActivity" or the stored list is empty, and then redraws the
            // adapter.
            case R.id.action_refresh:
                calllApiBusList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
