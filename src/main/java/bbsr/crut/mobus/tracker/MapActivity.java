/*
 * Chooses on start between the intro and the home layout: until the intro has been skipped it
 * hands over to ViewPagerActivity and closes, and otherwise it sets up the toolbar and a station
 * search field. Each typed change that is not a completion asks GetStationList for matches, and
 * one shared listener swaps in the result list and a new adapter together. A picked station or
 * favourite is written into shared preferences and BusApiModel's pass parameters with today's
 * date, the shared trip list is cleared, and the next screen is opened. The menu maps each item to
 * a screen, and the pass card item needs READ_PHONE_STATE first.
 */
package bbsr.crut.mobus.tracker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.adapter.CityListAdapter;
import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.loginType.LoginActivity;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.FavorateRouteInfo;
import bbsr.crut.mobus.api.GetStationList;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.api.been.StationInfo;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.constant.io.BusTripIO;
import bbsr.crut.mobus.utils.PreferenceKeys;
import bbsr.crut.mobus.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Home screen and launcher. The first start shows the intro pages; a station search opens the
 * buses due at the picked stop, and the menu opens the other screens.
 */
public class MapActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches to open User_Authentication once
     * READ_PHONE_STATE is granted.
     */
    private static final int PASS_CARD_PERMISSION = 9;
    private AutoCompleteTextView searchStation;
    /**
     * The suggestions shown; a pick's position indexes this list.
     */
    private ArrayList<StationInfo> stations = new ArrayList<>();

    /**
     * One listener object serves every search, so whichever result is delivered last decides the
     * list.
     */
    private final GetStationList.StationListListioner stationListListioner = new GetStationList.StationListListioner() {
        @Override
        public void onLoadStationList(ArrayList<StationInfo> stationInfos, GetStationList.CallType callType) {
            // Swapped in the same call as the adapter, so the two never disagree.
            stations = stationInfos;
            searchStation.setAdapter(new CityListAdapter(MapActivity.this, R.layout.city_list_item, stationInfos));
            // The list is opened here because results come after the typing that asked for them;
            // it opens only while the field still has focus and there is a match to show.
            if (searchStation.hasFocus() && !stationInfos.isEmpty()) {
                searchStation.showDropDown();
            }
        }

        @Override
        public void onFail() {
        }

        @Override
        public void onNoBusAvailable(String message) {
            // The message text comes from GetStationList and is shown as is.
            AppUtill.showToestMessage(MapActivity.this, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPagerActivity's Skip stores "skiped"; until then every start shows the intro pages.
        if (!TextUtils.equals(PreferenceUtil.getPref(this).getString(PreferenceKeys.SHOW_APP_INFO, ""), "skiped")) {
            startActivity(new Intent(this, ViewPagerActivity.class));
            // Finishing keeps the home screen from sitting under the intro, so Back from the intro
            // does not land here.
            finish();
            // Skips the layout and search setup, which only a start past the intro needs.
            return;
        }
        setContentView(R.layout.activity_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because a toolbar was just set as the action bar.
        getSupportActionBar().setTitle(R.string.app_name);

        searchStation = findViewById(R.id.searchStationTxt);
        // Suggestions may show after one character, matching the search that starts on any
        // non-empty text.
        searchStation.setThreshold(1);
        searchStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A pick writes the station's name into the field, which needs no new search.
                if (!searchStation.isPerformingCompletion() && s.length() > 0) {
                    // Every non-empty edit sends the whole current text; clearing the field sends
                    // nothing and leaves the last suggestions in place.
                    new GetStationList(MapActivity.this, GetStationList.CallType.FROM).executeApi(s.toString(), stationListListioner);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickStation(stations.get(position));
            }
        });
    }

    /**
     * Writes the stop and today's date where the station board reads them, and opens it.
     */
    private void pickStation(StationInfo station) {
        // Locale.US keeps the yyyy-MM-dd digits in the same form whatever the device language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // apply updates the in-memory preferences at once, so the next screen reads these values
        // even before the disk write finishes.
        PreferenceUtil.getPref(this).edit()
                .putString(PreferenceKeys.SOURCE_ID, "" + station.getStationId())
                .putString(PreferenceKeys.STATIONNAME, station.getStationName())
                .putString(PreferenceKeys.JOURNEY_DATE, today)
                .putString(PreferenceKeys.CURRENT_SEARCH_LAT, station.getLattitude())
                .putString(PreferenceKeys.CURRENT_SEARCH_LONG, station.getLongitude())
                .apply();
        // The same stop and date also go into the shared pass parameters.
        BusApiModel.getInstatnce().getPassParamiter().setStationId("" + station.getStationId());
        BusApiModel.getInstatnce().getPassParamiter().setDojDate(today);
        // The board shows the trips it already holds before it asks; another stop's must go.
        BusApiModel.getInstatnce().getBusTripInfos().clear();
        startActivity(new Intent(this, AllBusListActivity.class));
    }

    /**
     * Lists the saved favourite trips; a pick writes where FromFavorateActivity looks for the
     * trip's route (and today's date, which the stop schedules ask for) and opens it.
     */
    private void showFavourites() {
        final ArrayList<BusTripInfo> trips = BusTripIO.getInstance(this).getBusTripInfos();
        final ArrayList<FavorateRouteInfo> stops = BusTripIO.getInstance(this).getBusRouteIds();
        // Trips and stops are two lists paired by index, and only the length both cover is listed:
        // 3 trips with 2 stops show 2 entries, and each index picks from both lists.
        String[] names = new String[Math.min(trips.size(), stops.size())];
        for (int i = 0; i < names.length; i++) {
            names[i] = trips.get(i).getRouteNumber() + " - " + trips.get(i).getRoutName() + " (" + stops.get(i).getStationName() + ")";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.favourites);
        // With no entries the dialog shows this message in place of a list.
        if (names.length == 0) {
            builder.setMessage(R.string.no_favourite_trip);
        }
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is below the length of names, so it indexes both lists.
                FavorateRouteInfo stop = stops.get(which);
                PreferenceUtil.getPref(MapActivity.this).edit()
                        .putInt(PreferenceKeys.FAV_SOURCE_ID, stop.getSourceStationId())
                        .putInt(PreferenceKeys.FAV_DESCINATION_ID, stop.getDestinationStationId())
                        .putString(PreferenceKeys.FILTER_BY_ROUTE, trips.get(which).getRouteNumber())
                        .putString(PreferenceKeys.STATIONNAME, stop.getStationName())
                        .putString(PreferenceKeys.CURRENT_SEARCH_LAT, stop.getLattitude())
                        .putString(PreferenceKeys.CURRENT_SEARCH_LONG, stop.getLongitude())
                        .apply();
                // Only the date is set here; the pass parameters keep the station id that was set
                // last.
                BusApiModel.getInstatnce().getPassParamiter().setDojDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                // FromFavorateActivity shows the trips it already holds before it asks.
                BusApiModel.getInstatnce().getBusTripInfos().clear();
                startActivity(new Intent(MapActivity.this, FromFavorateActivity.class));
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_all_routes) {
            startActivity(new Intent(this, All_Routes.class));
        } else if (id == R.id.action_bus_list) {
            startActivity(new Intent(this, AllBusList_Activity.class).putExtra("navigation", "fromMapActivity"));
        } else if (id == R.id.action_favourites) {
            showFavourites();
        } else if (id == R.id.action_plan_journey) {
            startActivity(new Intent(this, SourseDestinationNavigationActivity.class));
        } else if (id == R.id.action_terms) {
            startActivity(new Intent(this, TermsConditionActivity.class)
                    .putExtra("url", ApiCallListener.methodUrl(this, "TermsCondition"))
                    .putExtra("name", getString(R.string.terms)));
        } else if (id == R.id.action_digital_pass) {
            startActivity(new Intent(this, DigitalPassDetailsActivity.class));
        } else if (id == R.id.action_my_tickets) {
            startActivity(new Intent(this, ViewTicketActivity.class));
        } else if (id == R.id.action_pass_card) {
            // User_Authentication looks the pass up only with READ_PHONE_STATE, so it is asked for here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, User_Authentication.class));
            } else {
                // The answer arrives in onRequestPermissionsResult under PASS_CARD_PERMISSION.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PASS_CARD_PERMISSION);
            }
        } else if (id == R.id.action_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.action_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.action_change_password) {
            startActivity(new Intent(this, ChangePasswordOTPActivity.class));
        } else if (id == R.id.action_announcements) {
            startActivity(new Intent(this, AnnouncementActivity.class));
        } else if (id == R.id.action_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            // Items not listed go to the superclass, whose result is returned; each handled item
            // returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, as one permission was asked; an empty result or a
        // denial opens nothing.
        if (requestCode == PASS_CARD_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, User_Authentication.class));
        }
    }
}
