/*
 * Shows the stops of the current trip as a list and as map markers, reading everything from the
 * shared BusApiModel singleton's track list. onCreate sets toolbar titles from preferences, makes
 * list rows open StopScheduleActivity, and requests the map asynchronously. onMapReady keeps the
 * map and, if the model already holds track entries, draws markers and fills the list. The refresh
 * menu item calls GetBusTrackDetailApi, whose listener stores the result in the model before
 * rebuilding the list and markers, so row positions and marker indexes always refer to the same
 * list. Other menu items save the trip as a favourite through BusTripIO or open a share dialog.
 */
package bbsr.crut.mobus.tracker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.adapter.StopListScheduleAdapter;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.FavorateRouteInfo;
import bbsr.crut.mobus.api.GetBusTrackDetailApi;
import bbsr.crut.mobus.api.GetRoutePointsAPI;
import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.api.been.RoutPointInfo;
import bbsr.crut.mobus.constant.io.BusTripIO;
import bbsr.crut.mobus.utils.PreferenceUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Implements OnMapReadyCallback so that it can pass itself to getMapAsync and receive the map in
 * onMapReady.
 */
public class AllStopsScheduleListActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Rows come from StopListScheduleAdapter, and a row's position is used directly as an index
     * into the model's track list.
     */
    ListView all_busStopsScheduleList;
    /**
     * Null until onMapReady runs; addLines returns early while it is null.
     */
    GoogleMap googleMap;
    /**
     * Cached so that setUpMapIfNeeded looks up the fragment and requests the map only once.
     */
    SupportMapFragment supportMapFragment;
    Typeface typefaceMedium, typefaceLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_stops_schedule_list);

        // Both typefaces are loaded from the app assets and are applied only to the two toolbar
        // titles.
        typefaceMedium = Typeface.createFromAsset(this.getAssets(), "Roboto-Medium.ttf");
        typefaceLight = Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The back arrow is tinted white with SRC_ATOP, which keeps the icon's shape and alpha
            // but replaces its colour.
            Drawable drawable = ContextCompat.getDrawable(AllStopsScheduleListActivity.this, R.drawable.ic_arrow_back);
            drawable.setColorFilter(ContextCompat.getColor(AllStopsScheduleListActivity.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            TextView toolbar_title = toolbar.findViewById(R.id.txt_toolbar_title);
            TextView toolbar_title_routeName = toolbar.findViewById(R.id.txt_toolbar_title_routename);

            toolbar_title.setTypeface(typefaceMedium);
            toolbar_title_routeName.setTypeface(typefaceLight);

            // The titles come from the "BUSNO" and "ROUTENAME" preferences, which this class never
            // writes; a missing key shows an empty title.
            String rootNo = PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("BUSNO", "");
            String routeName = PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("ROUTENAME", "");
            toolbar_title.setText(rootNo + "");
            toolbar_title_routeName.setText(routeName);

            toolbar_title.setTextSize(15);
        }

        all_busStopsScheduleList = (ListView) findViewById(R.id.all_busStopsScheduleList);
        all_busStopsScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                String locationName, busLat, busLong, currentLat, currentLng, stationId;

                // Indexing the model by position is valid because both paths that build the
                // adapter use the same list that the model holds.
                BusTrackInfo trackInfo = BusApiModel.getInstatnce().getBusTrackInfos().get(position);

                locationName = trackInfo.getLocationName();
                busLat = trackInfo.getLat();
                busLong = trackInfo.getLongi();

                currentLat = trackInfo.getCurrentLat();
                currentLng = trackInfo.getCurrentLong();

                stationId = trackInfo.getStationId();

                System.out.println("bus : " + locationName + "busLat : " + busLat + " busLongitude : " + busLong + " lat : " + currentLat + " lnng : " + currentLng + " station id : " + stationId);

                // StopScheduleActivity receives only the stationId and locationName extras; the
                // logged coordinates are not passed on.
                Intent intent = new Intent(AllStopsScheduleListActivity.this, StopScheduleActivity.class);
                intent.putExtra("stationId", stationId);
                intent.putExtra("locationName", locationName);
                startActivity(intent);
            }
        });

        // This runs after the list view is assigned, because onMapReady can set that list's
        // adapter.
        setUpMapIfNeeded();

    }

    private void setUpMapIfNeeded() {
        {
            // The null check stops repeated calls from requesting the map again.
            if (supportMapFragment == null) {
                supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map_sorcDesc);
                supportMapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Clears googleMap, which onMapReady assigns, and adds one marker per track entry; until then
     * it draws nothing. Entries are read from the model by index on each access.
     */
    private void addLines() {
        if (googleMap == null) {
            return;
        }
        // Clearing first lets a refresh redraw without leaving duplicate markers from the previous
        // load.
        googleMap.clear();

        BitmapDescriptor default_icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_location_);
        BitmapDescriptor dest_icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_stops_icon);

        // With a null or empty list the map stays cleared and the camera does not move.
        if (BusApiModel.getInstatnce().getBusTrackInfos() != null && BusApiModel.getInstatnce().getBusTrackInfos().size() != 0) {

            for (int i = 0; i < BusApiModel.getInstatnce().getBusTrackInfos().size(); i++) {

                // A coordinate that is missing or fails to parse becomes 0.
                double lattitude = 0, longtude = 0;

                try {
                    lattitude = Double.parseDouble(BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLat());
                } catch (Exception E) {
                    lattitude = 0;
                }

                try {
                    longtude = Double.parseDouble(BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLongi());
                } catch (Exception E) {
                    longtude = 0;
                }

                // A latitude and longitude that are both 0 count as "no position", and no marker
                // is added. Only when this happens to the first entry is the camera moved to a
                // fixed fallback point at zoom 8. Later entries like this are simply skipped.
                if (lattitude == 0 && longtude == 0) {
                    if (i == 0) {

                        Location defLoc = new Location("");
                        defLoc.setLatitude(19.0330);
                        defLoc.setLongitude(73.0297);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(defLoc.getLatitude(),
                                defLoc.getLongitude()), 8));
                    }
                } else {
                    LatLng stopPosition = new LatLng(lattitude, longtude);

                    // First and last stops get default_icon and middle stops get the stop icon;
                    // the first stop also centres the camera at zoom 11. Example with 5 entries:
                    // indexes 0 and 4 use default_icon and indexes 1 to 3 use ic_stops_icon. With
                    // a single entry, only the index 0 branch runs.
                    if (i == 0) {
                        googleMap.addMarker(new MarkerOptions().icon(default_icon).position(stopPosition).title(BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLocationName()));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stopPosition, 11));

                    } else if (i == BusApiModel.getInstatnce().getBusTrackInfos().size() - 1) {
                        googleMap.addMarker(new MarkerOptions().icon(default_icon).position(stopPosition).title( BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLocationName()));
                    } else {
                        BitmapDescriptor stop_icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_stops_icon);
                        googleMap.addMarker(new MarkerOptions().position(stopPosition).title(BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLocationName())
                                .icon(stop_icon)
                        );
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super.onBackPressed, so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.all_stops_menu, menu);
        MenuItem favorate_menu_item = menu.findItem(R.id.action_fav);
        // getAllreadyAvailable returns -1 when the current trip is not stored; any other value
        // shows the filled star when the menu is created.
        int storedIndex = BusTripIO.getInstance(AllStopsScheduleListActivity.this).getAllreadyAvailable(BusApiModel.getInstatnce().getTripInfo());

        if (storedIndex != -1) {
            favorate_menu_item.setIcon(getResources().getDrawable(R.drawable.ic_star_filled_icon));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // A refresh reloads the stop list and markers through bustTrackListioner.
            case R.id.action_refresh_stops:
                calllApi();
                return true;
            case R.id.action_fav:
                // The star is filled before the dialog opens; the dialog text then tells whether
                // the trip was already stored.
                item.setIcon(getResources().getDrawable(R.drawable.ic_star_filled_icon));
                showSettingsAlert();
                return true;
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;

            case R.id.action_share:
                shareRouteInfo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void calllApi() {
        // The trip's running status picks the second argument: "1" for RUNNING and SCHEDULED, "0"
        // for YET_TO_CONFIRM. Any other status sends no request, so the list stays as it was.
        if (BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.RUNNING) {
            new GetBusTrackDetailApi(AllStopsScheduleListActivity.this).executeList(((BusApiModel.getInstatnce().getTripInfo().getTripId()) + ""), "1", BusApiModel.getInstatnce().getTripInfo().getArrivalTime(), bustTrackListioner);
        } else if (BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.SCHEDULED) {
            new GetBusTrackDetailApi(AllStopsScheduleListActivity.this).executeList(((BusApiModel.getInstatnce().getTripInfo().getTripId()) + ""), "1", BusApiModel.getInstatnce().getTripInfo().getArrivalTime(), bustTrackListioner);
        } else if (BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.YET_TO_CONFIRM) {
            new GetBusTrackDetailApi(AllStopsScheduleListActivity.this).executeList(((BusApiModel.getInstatnce().getTripInfo().getTripId()) + ""), "0", BusApiModel.getInstatnce().getTripInfo().getArrivalTime(), bustTrackListioner);
        }
    }

    /**
     * Function to show favourite route in dialog
     **/
    public void showSettingsAlert() {

        // A full-screen style with a transparent window background means only the layout's own
        // drawing is visible.
        final Dialog dialog = new Dialog(AllStopsScheduleListActivity.this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_favourite);
        dialog.show();

        // The stored index is checked again each time the dialog opens, so a trip that is already
        // stored is not written a second time.
        int storedIndex = BusTripIO.getInstance(AllStopsScheduleListActivity.this).getAllreadyAvailable(BusApiModel.getInstatnce().getTripInfo());

        TextView confirm = (TextView) dialog.findViewById(R.id.dialog_textview);
        if (storedIndex != -1) {
            confirm.setText(getResources().getString(R.string.already_in_favorate_list));
        } else {
            // Saving takes two writes: the trip itself, and a FavorateRouteInfo built from the
            // search values kept in preferences.
            BusTripIO.getInstance(AllStopsScheduleListActivity.this).writeBusTripInfo(BusApiModel.getInstatnce().getTripInfo());
            String destinationId = PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("DESTINATION_ID", "");
            // desId stays 0 when the "DESTINATION_ID" preference is empty or absent.
            int desId = 0;
            if (!TextUtils.isEmpty(destinationId))
                desId = Integer.valueOf(PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("DESTINATION_ID", ""));

            System.out.println("destinationId : " + destinationId);
            FavorateRouteInfo info = new FavorateRouteInfo();
            info.setSourceStationId(Integer.valueOf(PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("SOURCE_ID", "")));
            info.setDestinationStationId(desId);
            info.setStationName(PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("STATIONNAME", ""));
            info.setLattitude(PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("CURRENT_SEARCH_LAT", ""));
            info.setLongitude(PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("CURRENT_SEARCH_LONG", ""));
            BusTripIO.getInstance(AllStopsScheduleListActivity.this).writeBusRouteId(info);
        }

        // Done only dismisses the dialog, because any save already happened when the dialog
        // opened.
        Button btnDone = (Button) dialog.findViewById(R.id.dialog_btnok);
        // if button is clicked, close the custom dialog
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Function to share route info by SMS or WhatsApp
     **/
    private void shareRouteInfo() {
        final Dialog dialog = new Dialog(AllStopsScheduleListActivity.this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share);
        dialog.show();

        TextView busDetail = (TextView) dialog.findViewById(R.id.busDetailTxt);
        TextView busNumber = (TextView) dialog.findViewById(R.id.busNumberTxt);
        TextView stationName = (TextView) dialog.findViewById(R.id.stationNameTxt);
        TextView status = (TextView) dialog.findViewById(R.id.busStatusTxt);
        TextView date = (TextView) dialog.findViewById(R.id.shareDateTxt);
        Button btnSMS = (Button) dialog.findViewById(R.id.btnSMS);
        Button btnWhatsapp = (Button) dialog.findViewById(R.id.btnWhatsapp);

        // Everything is read inside this try. If an exception occurs, the dialog stays open with
        // whichever texts were already set and with no button listeners.
        try {
            BusTripInfo info = BusApiModel.getInstatnce().getTripInfo();

            String routeNumber = info.getRouteNumber();
            String routeName = info.getRoutName();
            String busNo = info.getBusNo();
            String sourceName = PreferenceUtil.getPref(AllStopsScheduleListActivity.this).getString("STATIONNAME", "");
            String busStatus = info.getBusRunningStatus();

            Calendar cal = Calendar.getInstance();
            // The share date uses the device's default time zone and day/month/year digits
            // separated by slashes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String currentDate = sdf.format(cal.getTime());

            busDetail.setText(routeNumber + " - " + routeName);
            busNumber.setText(busNo);
            stationName.setText(sourceName);
            status.setText(busStatus);
            date.setText(currentDate);

            // The text is final so both anonymous listeners can capture it, and the same message
            // goes to either channel.
            final String shareTxt = "I am travelling in\n" + routeNumber + " - " + routeName + "\nBus Number : " + busNo + "\nStation : " + sourceName + "\nStatus : " + busStatus + "\nShared on : " + currentDate;
            System.out.println("shared text : " + shareTxt);

            btnSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // "smsto:" with no number lets the user pick the recipient, and sms_body
                        // prefills the message. Any failure to start the activity shows a toast.
                        Uri uri = Uri.parse("smsto:");
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        smsIntent.putExtra("sms_body", shareTxt);
                        startActivity(smsIntent);
                    } catch (Exception e) {
                        Toast.makeText(AllStopsScheduleListActivity.this, getResources().getString(R.string.check_your_sim), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    // setPackage limits the send intent to that single app. If the app is not
                    // installed, startActivity throws ActivityNotFoundException and a toast is
                    // shown instead.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
                    try {
                        startActivity(whatsappIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(AllStopsScheduleListActivity.this, getResources().getString(R.string.whats_app_not_install), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Storing the new list in the model first keeps row clicks and addLines, which both read the
     * model, in step with the adapter. On failure nothing changes, so the previous list and
     * markers remain.
     */
    private GetBusTrackDetailApi.BustTrackListioner bustTrackListioner = new GetBusTrackDetailApi.BustTrackListioner() {
        @Override
        public void onLoadBusTrackList(ArrayList<BusTrackInfo> busTrackInfos) {

            BusApiModel.getInstatnce().setBusTrackInfos(busTrackInfos);
            all_busStopsScheduleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            StopListScheduleAdapter adapter = new StopListScheduleAdapter(AllStopsScheduleListActivity.this, busTrackInfos);
            all_busStopsScheduleList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            addLines();

        }

        @Override
        public void onLoadFail() {
        }
    };

    /**
     * Redraws the markers from the model's track entries rather than from the route points it
     * receives; failures are ignored.
     */
    private GetRoutePointsAPI.RoutPointListioner routPointListioner = new GetRoutePointsAPI.RoutPointListioner() {
        @Override
        public void onLoadRoutPointList(LinkedList<RoutPointInfo> routPointInfos) {
            addLines();
        }

        @Override
        public void onLoadFail() {
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // UI settings are changed only on a non-null map; the field is assigned before this check
        // either way.
        if (googleMap != null) {
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);

            // On first display, entries already held by the model are drawn and listed at once.
            // Without entries, the list stays empty until a refresh loads them.
            if (BusApiModel.getInstatnce().getBusTrackInfos() != null && BusApiModel.getInstatnce().getBusTrackInfos().size() > 0) {
                addLines();
                all_busStopsScheduleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                StopListScheduleAdapter adapter = new StopListScheduleAdapter(AllStopsScheduleListActivity.this, BusApiModel.getInstatnce().getBusTrackInfos());
                all_busStopsScheduleList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }
}
