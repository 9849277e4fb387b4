/*
 * Lets a rider choose a source and destination station, search the buses between them for now or a
 * chosen time, list the resulting routes, and register a notification for one trip. Stations come
 * from launch or notification extras, or from typing: each text change calls GetStationList, whose
 * result fills the matching field's dropdown, and a pick from it stores a StationInfo in
 * sourceLocation or destinationLocation. searchRoute sends both station ids, today's date,
 * selectedTime and userId to GetSourceDesIdWiseBusesApi, and its listener groups the returned rows
 * into mroutHashMap for PlanJourneyStopsAdapter. The adapter's callbacks lead back here to
 * register a trip through InsertMobileNotifyDataApi or to open LoginActivity. onResume sets userId
 * before any search it starts, and several handlers share selectedTime, scheduleLaterFlag and
 * fcmToken.
 */
package bbsr.crut.mobus.tracker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.adapter.CityListAdapter;
import bbsr.crut.mobus.adapter.PlanJourneyStopsAdapter;
import bbsr.crut.mobus.api.GetSourceDesIdWiseBusesApi;
import bbsr.crut.mobus.api.GetStationList;
import bbsr.crut.mobus.api.InsertMobileNotifyDataApi;
import bbsr.crut.mobus.api.been.PlanJourneyRoutesModel;
import bbsr.crut.mobus.api.been.StationInfo;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.loginType.LoginActivity;
import bbsr.crut.mobus.service.ILocationConstants;
import bbsr.crut.mobus.utils.AlarmReceiverForPlanJourney;
import bbsr.crut.mobus.utils.NotificationScheduler;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The two StationInfo fields are the real search inputs; the text fields only show names, and
 * every search path checks both a non-empty text and a non-null station with a non-zero id.
 */
public class SourseDestinationNavigationActivity extends AppCompatActivity implements ILocationConstants {

    private Context context;
    private AutoCompleteTextView autoComTexToLoc, autoComTexFromLoc;
    /**
     * Filled in onCreate with the leave-now and leave-later strings; the time choice itself is
     * made through selectJourneyTime and the go button.
     */
    ArrayList<String> journeyTimeOptions = new ArrayList<String>();
    private CityListAdapter cityListAdapter;
    private ImageView imgBack, swipBtn, crossDestinationBtn, crossBtnSource;
    ListView planRouteList;
    TextView btnSearch;
    TextView emptyTxt;
    LinearLayout emptyTxtLayout;
    LinearLayout scheduleLaterBtn;

    String fromStationId;
    String fromStationName;
    String toStationId;
    String toStationName;
    /**
     * Rebuilt on every successful search; a LinkedHashMap keeps groups in the order their first
     * row arrived, which the adapter's key list then follows.
     */
    HashMap<Integer, ArrayList<PlanJourneyRoutesModel>> mroutHashMap;
    private StationInfo destinationLocation;
    private StationInfo sourceLocation;
    /**
     * Departure time in "HH:mm" 24-hour form; it is sent with every search, so the search button
     * reuses whatever time was last set.
     */
    String selectedTime = "";
    LinearLayout lnGo;
    /**
     * Set in onResume to the stored user id, or "-1" when not logged in; both the bus search and
     * the trip notification send it.
     */
    String userId = "";
    String fcmToken = "";
    /**
     * True only after a time is picked from the dialog and false again after the go button; it is
     * handed to the adapter when results arrive.
     */
    private boolean scheduleLaterFlag = false;

    /**
     * Runs when an existing instance is relaunched, for example from a notification; the fields
     * are refreshed here, and the onResume that Android calls next runs the search if both
     * stations are set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The selected time is reset to now on every relaunch, even when the station extras fail
        // validation.
        if (intent != null) {
            fromStationId = intent.getStringExtra("fromstationid");
            toStationId = intent.getStringExtra("tostationid");
            fromStationName = intent.getStringExtra("fromstationname");
            toStationName = intent.getStringExtra("tostationname");
            // set current time
            Calendar calendar = Calendar.getInstance();
            // Hour and minute are padded to two digits, so 9:05 stays "09:05".
            selectedTime = changeTwoDigit(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            // The id extras must be numeric strings, since Integer.valueOf throws
            // NumberFormatException otherwise.
            if (validateNotificationData(fromStationId, fromStationName, toStationId, toStationName)) {
                StationInfo fromStationInfo = new StationInfo();
                fromStationInfo.setStationId(Integer.valueOf(fromStationId));
                fromStationInfo.setStationName(fromStationName);
                sourceLocation = fromStationInfo;

                StationInfo toStatonInfo = new StationInfo();
                toStatonInfo.setStationId(Integer.valueOf(toStationId));
                toStatonInfo.setStationName(toStationName);
                destinationLocation = toStatonInfo;

                // The text views are null until onCreate has found them, so they are filled only
                // once it has run.
                if (autoComTexFromLoc != null && autoComTexToLoc != null) {
                    autoComTexFromLoc.setText(fromStationName);
                    autoComTexToLoc.setText(toStationName);
                }
            }
        }
    }

    // validate notification data
    private boolean validateNotificationData(String fromStationId, String fromStationName, String toStationId, String toStationName) {
        // Checks run in order and stop at the first empty value, so only one toast appears; for
        // example a missing from-id reports that and never checks the names.
        if (TextUtils.isEmpty(fromStationId)) {
            Toast.makeText(this, "From station id not found", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(fromStationName)) {
            Toast.makeText(this, "From station name not found", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(toStationId)) {
            Toast.makeText(this, "To station id not found", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(toStationName)) {
            Toast.makeText(this, "To station name not found", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every view lookup returns null.
        setContentView(R.layout.activity_sourse_destination_navigation);

        context = this;
        journeyTimeOptions.add(getResources().getString(R.string.leave_now));
        journeyTimeOptions.add(getResources().getString(R.string.leave_later));
        // set current time
        Calendar calendar = Calendar.getInstance();
        selectedTime = changeTwoDigit(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        // Station extras are read only when the intent carries any extras; without them both
        // station fields stay null until the user picks from the dropdowns.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromStationId = bundle.getString("fromstationid");
            toStationId = getIntent().getStringExtra("tostationid");
            fromStationName = getIntent().getStringExtra("fromstationname");
            toStationName = getIntent().getStringExtra("tostationname");

            if (validateNotificationData(fromStationId, fromStationName, toStationId, toStationName)) {
                StationInfo fromStationInfo = new StationInfo();
                fromStationInfo.setStationId(Integer.valueOf(fromStationId));
                fromStationInfo.setStationName(fromStationName);
                sourceLocation = fromStationInfo;

                StationInfo toStatonInfo = new StationInfo();
                toStatonInfo.setStationId(Integer.valueOf(toStationId));
                toStatonInfo.setStationName(toStationName);
                destinationLocation = toStatonInfo;
            }
            // A notification launch marks itself with the extra "fromNotification" set to that
            // same text; the stations are then read and validated again from the intent.
            String fromNotification = getIntent().getStringExtra("fromNotification");
            if (TextUtils.equals(fromNotification, "fromNotification")) {
                fromStationId = getIntent().getStringExtra("fromstationid");
                toStationId = getIntent().getStringExtra("tostationid");
                fromStationName = getIntent().getStringExtra("fromstationname");
                toStationName = getIntent().getStringExtra("tostationname");

                System.out.println("fromNotification : " + fromNotification
                        + " fromStationId " + fromStationId
                        + " toStationId " + toStationId
                        + " fromStationName " + fromStationName
                        + " toStationName " + toStationName);
                if (validateNotificationData(fromStationId, fromStationName, toStationId, toStationName)) {
                    StationInfo fromStationInfo = new StationInfo();
                    fromStationInfo.setStationId(Integer.valueOf(fromStationId));
                    fromStationInfo.setStationName(fromStationName);
                    sourceLocation = fromStationInfo;

                    StationInfo toStatonInfo = new StationInfo();
                    toStatonInfo.setStationId(Integer.valueOf(toStationId));
                    toStatonInfo.setStationName(toStationName);
                    destinationLocation = toStatonInfo;
                }
            }
        }
        // Get FCM Token For Notification
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure the token read earlier is kept, which may be null or empty.
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new Instance ID token
                fcmToken = task.getResult().getToken();
            }
        });
        System.out.println("Device Token available:" + !TextUtils.isEmpty(fcmToken));

        autoComTexToLoc = (AutoCompleteTextView) findViewById(R.id.autoComTexToLoc);
        autoComTexFromLoc = (AutoCompleteTextView) findViewById(R.id.autoComTexFromLoc);
        // Three typed characters are needed before the dropdown first appears; after a station
        // list arrives the threshold drops to one.
        autoComTexFromLoc.setThreshold(3);

        autoComTexToLoc.setThreshold(3);
        // Prefills the text only when both names arrived; the watchers are attached later, so this
        // setText does not start a station lookup.
        if (!TextUtils.isEmpty(fromStationName) && !TextUtils.isEmpty(toStationName)) {
            autoComTexFromLoc.setText(fromStationName);
            autoComTexToLoc.setText(toStationName);
        }
        planRouteList = (ListView) findViewById(R.id.planRouteList);

        emptyTxtLayout = (LinearLayout) findViewById(R.id.emptyTxtLayout);
        lnGo = (LinearLayout) findViewById(R.id.lnGo);
        emptyTxt = (TextView) findViewById(R.id.emptyTxt);
        swipBtn = (ImageView) findViewById(R.id.swipBtn);


        crossDestinationBtn = (ImageView) findViewById(R.id.crossDestinationBtn);
        crossBtnSource = (ImageView) findViewById(R.id.crossBtnSource);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        btnSearch = (TextView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(onSearchBtnClickedListener);

        scheduleLaterBtn = (LinearLayout) findViewById(R.id.scheduleLaterBtn);
        scheduleLaterBtn.setOnClickListener(onScheduleLaterBtnClicked);


        // Writes "Location" under DEFAULT_LOCATION each time the screen is created.
        PreferenceUtil.getPref(this).edit().putString("DEFAULT_LOCATION", "Location").apply();


        autoComTexToLoc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action on the destination field triggers a search;
                // other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchRoute();
                    return true;
                }
                return false;
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        autoComTexFromLoc.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtill.showLog("Calling");
                // Text that no longer names the picked station drops the pick, so a search asks for one.
                if (sourceLocation != null && !TextUtils.equals(s, sourceLocation.getStationName()))
                    sourceLocation = null;
                // Every change, including programmatic setText, starts a new station lookup whose
                // result replaces the from-field adapter; this is independent of the dropdown
                // threshold.
                new GetStationList(SourseDestinationNavigationActivity.this, GetStationList.CallType.FROM).executeApi(s.toString(), stationListListioner);
            }
        });
        autoComTexToLoc.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtill.showLog("Calling to location");
                // Same rule as the source watcher: text that differs from the picked name, such as
                // "" after clearing, drops destinationLocation.
                if (destinationLocation != null && !TextUtils.equals(s, destinationLocation.getStationName()))
                    destinationLocation = null;
                new GetStationList(SourseDestinationNavigationActivity.this, GetStationList.CallType.TO).executeApi(s.toString(), stationListListioner);
            }
        });
        swipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping needs both stations chosen, because the swap writes into the existing
                // objects.
                if (sourceLocation == null || destinationLocation == null) {
                    AppUtill.showToestMessage(context, getResources().getString(R.string.select_sorc_desc));
                } else {
                    // Copies are taken first because writing one object overwrites its values; for
                    // source A and destination B, des holds B and src holds A, then source becomes
                    // B and destination A.
                    StationInfo des = new StationInfo();
                    StationInfo src = new StationInfo();

                    des.copyObject(destinationLocation);
                    src.copyObject(sourceLocation);

                    sourceLocation.copyObject(des);
                    destinationLocation.copyObject(src);

                    // Text is set after both objects change, so each field's new text equals its
                    // station's name and the watchers keep the selection.
                    autoComTexFromLoc.setText(sourceLocation.getStationName());
                    autoComTexToLoc.setText(destinationLocation.getStationName());
                }
            }
        });

        crossDestinationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text already makes the watcher drop the station; the explicit null
                // also covers the case where it was already cleared.
                autoComTexToLoc.setText("");
                destinationLocation = null;
            }
        });

        crossBtnSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoComTexFromLoc.setText("");
                sourceLocation = null;
            }
        });

        // The go button is the leave-now path: it clears the later-schedule mode and searches from
        // the current minute.
        lnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token of the go button is used only to find the window whose keyboard
                // is hidden.
                imm.hideSoftInputFromWindow(lnGo.getWindowToken(), 0);
                // select current time
                scheduleLaterFlag = false;
                Calendar calendar = Calendar.getInstance();
                selectedTime = changeTwoDigit(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                searchRoute();
            }
        });
    }


    // Check if user is login or not
    @Override
    protected void onResume() {
        super.onResume();
        // Logged-out users get "-1" as their id, and the adapter's notLoginAlert callback opens
        // LoginActivity.
        boolean isLogin = PreferenceUtil.getPref(this).getBoolean("IS_LOGIN", false);
        if (isLogin)
            userId = PreferenceUtil.getPref(this).getString("USER_ID", "");
        else
            userId = "-1";
        // Returning to the screen, including from LoginActivity, repeats the search when both
        // fields have text and both stations have non-zero ids, so results use the refreshed
        // userId.
        if (!TextUtils.isEmpty(autoComTexFromLoc.getText().toString().trim()) && !TextUtils.isEmpty(autoComTexToLoc.getText().toString().trim()) && sourceLocation != null && sourceLocation.getStationId() != 0 && destinationLocation != null && destinationLocation.getStationId() != 0) {
            searchRoute();
        }
    }


    View.OnClickListener onSearchBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchRoute();
        }
    };

    /**
     * The four checks match those in onResume; text can be present while no station was picked
     * from the dropdown, which the third and fourth checks catch.
     */
    private void searchRoute() {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(autoComTexFromLoc.getText().toString().trim())) {
            Toast.makeText(context, "Please enter from station", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(autoComTexToLoc.getText().toString().trim())) {
            Toast.makeText(context, "Please enter to station", Toast.LENGTH_SHORT).show();
        } else if (sourceLocation == null || sourceLocation.getStationId() == 0) {
            Toast.makeText(context, "Please enter from station", Toast.LENGTH_SHORT).show();
        } else if (destinationLocation == null || destinationLocation.getStationId() == 0) {
            Toast.makeText(context, "Please enter to station", Toast.LENGTH_SHORT).show();
        } else {
            // Calendar.MONTH counts from zero, hence the +1; month index 2 is sent as 3. The date
            // is always today, while the time comes from selectedTime.
            String date = showDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            // The ids are sent as strings; the third argument is passed as "0" on every call from
            // this screen.
            new GetSourceDesIdWiseBusesApi(this).executeSourceDesBusesApi(sourceLocation.getStationId() + "", destinationLocation.getStationId() + "", "0", date, selectedTime, userId, sourceDestinationWiseBusListioner);
        }
    }

    View.OnClickListener onScheduleLaterBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both stations must be picked and their text non-empty before the time dialog opens.
            if (sourceLocation == null || TextUtils.isEmpty(autoComTexFromLoc.getText().toString().trim())) {
                Toast.makeText(context, getResources().getString(R.string.desc_station), Toast.LENGTH_SHORT).show();
            } else if (destinationLocation == null || TextUtils.isEmpty(autoComTexToLoc.getText().toString().trim())) {
                Toast.makeText(context, getResources().getString(R.string.sorc_station), Toast.LENGTH_SHORT).show();
            } else
                selectJourneyTime();
        }
    };

    /**
     * One listener serves both fields; the CallType in the callback says which field's lookup
     * produced the list.
     */
    GetStationList.StationListListioner stationListListioner = new GetStationList.StationListListioner() {
        @Override
        public void onLoadStationList(final ArrayList<StationInfo> stationInfos, GetStationList.CallType from) {
            AppUtill.showLog("stationInfos==> " + stationInfos.size());
            // A fresh adapter is built for each result, so each lookup replaces the suggestions.
            cityListAdapter = new CityListAdapter(SourseDestinationNavigationActivity.this, R.layout.city_list_item, stationInfos);
            if (from == GetStationList.CallType.FROM) {
                autoComTexFromLoc.setAdapter(cityListAdapter);
                autoComTexFromLoc.setThreshold(1);
                autoComTexFromLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // The station is stored before setText, so the watcher sees text equal to
                        // its name and keeps it; the setText still starts another lookup.
                        sourceLocation = stationInfos.get(position);
                        autoComTexFromLoc.setText(stationInfos.get(position).getStationName());
                        // Flag 1 says the source was just picked, so a clash clears the source
                        // rather than the destination.
                        compareFromToStation(1);
                    }
                });
            } else {
                autoComTexToLoc.setAdapter(cityListAdapter);
                autoComTexToLoc.setThreshold(1);
                autoComTexToLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        destinationLocation = stationInfos.get(position);
                        autoComTexToLoc.setText(stationInfos.get(position).getStationName());
                        compareFromToStation(2);
                    }
                });
            }
        }

        // A failed or empty station lookup leaves the previous adapter and selection in place.
        @Override
        public void onFail() {

        }

        @Override
        public void onNoBusAvailable(String message) {

        }
    };

    /**
     * Only the side named by flag is cleared: with source id 12 already set, picking destination
     * 12 with flag 2 empties the destination field and keeps the source.
     */
    private void compareFromToStation(int flag) {
        // Stations are compared by id alone, so two entries with the same id and different names
        // still count as the same station.
        if (sourceLocation != null && destinationLocation != null && sourceLocation.getStationId() == destinationLocation.getStationId()) {
            if (flag == 1) {
                sourceLocation = null;
                autoComTexFromLoc.setText("");
            } else {
                destinationLocation = null;
                autoComTexToLoc.setText("");
            }
            Toast.makeText(this, "Source and Destination can't be same", Toast.LENGTH_SHORT).show();
        }
    }

    private GetSourceDesIdWiseBusesApi.GetSourceDesBusesListioner sourceDestinationWiseBusListioner = new GetSourceDesIdWiseBusesApi.GetSourceDesBusesListioner() {
        @Override
        public void onLoadBusSchedule(final ArrayList<PlanJourneyRoutesModel> mroutlist) {

            System.out.println("getSourceDescBusesInfos : " + mroutlist.size());
            // A new map per response drops groups from any earlier search.
            mroutHashMap = new LinkedHashMap<Integer, ArrayList<PlanJourneyRoutesModel>>();
            int connectedRouteKey = 0;
            for (int i = 0; i < mroutlist.size(); i++) {
                // Route type is matched without regard to case, so "direct" and "DIRECT" both
                // qualify; rows of any other type are left out of the map but stay in mroutlist.
                if (mroutlist.get(i).getRouteType().equalsIgnoreCase("Direct")) {
                    // Direct rows are grouped by their raw id, so rows sharing an id become one
                    // group in order of arrival.
                    if (mroutHashMap.containsKey(Integer.valueOf(mroutlist.get(i).getRawId()))) {
                        ArrayList<PlanJourneyRoutesModel> routeGroup = mroutHashMap.get(Integer.valueOf(mroutlist.get(i).getRawId()));
                        routeGroup.add(mroutlist.get(i));
                        mroutHashMap.put(Integer.valueOf(mroutlist.get(i).getRawId()), routeGroup);
                    } else {
                        ArrayList<PlanJourneyRoutesModel> routeGroup = new ArrayList<PlanJourneyRoutesModel>();
                        routeGroup.add(mroutlist.get(i));
                        mroutHashMap.put(Integer.valueOf(mroutlist.get(i).getRawId()), routeGroup);
                    }
                } else if (mroutlist.get(i).getRouteType().equalsIgnoreCase("Connected")) {
                    // odd row ids start a connected route, the following even row id joins it
                    int rowId = Integer.valueOf(mroutlist.get(i).getRawId());
                    // An even id is added to the group of the last odd id seen; rows 1, 2, 3, 4
                    // give key 1 holding [1, 2] and key 3 holding [3, 4].
                    if (rowId % 2 == 0) {
                        System.out.println("rowIds 2 : " + connectedRouteKey);
                        ArrayList<PlanJourneyRoutesModel> legs = mroutHashMap.get(connectedRouteKey);
                        legs.add(mroutlist.get(i));
                        // Sorting by raw id puts the odd starting leg ahead of the even one
                        // whatever order the rows arrived in.
                        ArrayList<PlanJourneyRoutesModel> list = sortarray(legs);
                        mroutHashMap.put(connectedRouteKey, list);
                    } else {
                        System.out.println("rowIds 1 : " + rowId);

                        ArrayList<PlanJourneyRoutesModel> legs = new ArrayList<>();
                        legs.add(mroutlist.get(i));
                        ArrayList<PlanJourneyRoutesModel> list = sortarray(legs);
                        System.out.println("Key Id :1 " + rowId);
                        mroutHashMap.put(rowId, list);
                        // Remembered so the next even row knows which group to join; it relies on
                        // the server sending each odd row before its partner.
                        connectedRouteKey = rowId;
                    }
                }
            }
            System.out.println("mroutHashMap : " + mroutHashMap.size());
            // The key list copies the map's order, giving the adapter a position-to-group index.
            ArrayList keys = new ArrayList<>(mroutHashMap.keySet());

            // A successful load always shows the list; an empty response yields an empty map and
            // an empty but visible list.
            planRouteList.setVisibility(View.VISIBLE);
            emptyTxtLayout.setVisibility(View.GONE);

            // The current scheduleLaterFlag is passed when the adapter is built, so switching
            // modes takes effect only on the next search.
            PlanJourneyStopsAdapter plainJourney = new PlanJourneyStopsAdapter(SourseDestinationNavigationActivity.this, mroutlist, keys, mroutHashMap, scheduleLaterFlag,
                    new PlanJourneyStopsAdapter.NotificationListener() {
                        // Get TripId from selected Route
                        @Override
                        public void notifyForNotification(PlanJourneyRoutesModel routesModel) {
                            String tripId = routesModel.getTripId();
                            System.out.println("Tripid : " + tripId);
                            // A trip id is required to register a notification; an empty one only
                            // shows a toast.
                            if (!TextUtils.isEmpty(tripId))
                                InsertMobileNotifyData(tripId);
                            else
                                Toast.makeText(SourseDestinationNavigationActivity.this, "Trip not found", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void notLoginAlert() {
                            // Opens login; on return, onResume refreshes userId and repeats the
                            // search.
                            Intent intent = new Intent(SourseDestinationNavigationActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });

            // The adapter is replaced on each search rather than updated in place.
            planRouteList.setAdapter(plainJourney);
            plainJourney.notifyDataSetChanged();


        }

        @Override
        public void onLoadFail() {
            // A failed load hides the list and shows the no-trip text in the empty layout.
            Toast.makeText(context, getResources().getString(R.string.no_trip), Toast.LENGTH_SHORT).show();
            planRouteList.setVisibility(View.GONE);
            emptyTxtLayout.setVisibility(View.VISIBLE);
            emptyTxt.setText(getResources().getString(R.string.no_trip));
        }

        @Override
        public void onNoBusFound() {
            // Unlike the failure case this shows a fixed message and no toast.
            planRouteList.setVisibility(View.GONE);
            emptyTxtLayout.setVisibility(View.VISIBLE);
            emptyTxt.setText("There is no buses found nearby your location.");

        }
    };

    private void InsertMobileNotifyData(String tripId) {
        // Both stations are checked again because they may have been cleared while the list was
        // shown.
        if (sourceLocation == null)
            Toast.makeText(this, "Please enter from station", Toast.LENGTH_SHORT).show();
        else if (destinationLocation == null)
            Toast.makeText(this, "Please enter to station", Toast.LENGTH_SHORT).show();
        else {
            // The device id and the current fcmToken go with the trip and station ids.
            new InsertMobileNotifyDataApi(this).executeAuthenticate(tripId, userId, fcmToken, sourceLocation.getStationId() + "", destinationLocation.getStationId() + "", Utils.getDeviceUniqueID(this), new InsertMobileNotifyDataApi.UpdateUserTokenListener() {
                @Override
                public void onSuccess(String responseString) {
                    System.out.println("responseString : " + responseString);
                    // The search reruns before the result toast, so the list reflects the new
                    // registration.
                    searchRoute();
                    // The response string is compared as text: "200" means set, "201" means the
                    // trip is in the past, and anything else, including null, counts as not set.
                    if (TextUtils.equals(responseString, "200"))
                        Toast.makeText(SourseDestinationNavigationActivity.this, "Notification alert has been set successfully.", Toast.LENGTH_SHORT).show();
                    else if (TextUtils.equals(responseString, "201"))
                        Toast.makeText(SourseDestinationNavigationActivity.this, "Past Trip can not be notify.", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(SourseDestinationNavigationActivity.this, "Notification alert has not been set successfully.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail() {
                    Toast.makeText(SourseDestinationNavigationActivity.this, "Notification alert data not inserted.", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Sorts the given list in place and returns that same list.
     */
    private ArrayList<PlanJourneyRoutesModel> sortarray(ArrayList<PlanJourneyRoutesModel> array) {
        Collections.sort(array, new Comparator<PlanJourneyRoutesModel>() {
            @Override
            public int compare(final PlanJourneyRoutesModel object1, final PlanJourneyRoutesModel object2) {
                // Raw ids are parsed as integers, so "10" sorts after "9"; a non-numeric id throws
                // NumberFormatException.
                return Integer.parseInt(object1.getRawId()) - Integer.parseInt(object2.getRawId());
            }
        });
        return array;
    }


    /**
     * Copies the set into a list in the set's iteration order.
     */
    private List<String> getKeys(Set<String> keySet) {
        List<String> list = new ArrayList<>();
        for (String key : keySet) {
            list.add(key);
        }
        return list;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.source_destination_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button closes the screen like the back image.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectJourneyTime() {
        Calendar mcurrentTime = Calendar.getInstance();
        // The time is reset to now before the dialog opens, so cancelling it leaves a current time
        // for later searches.
        selectedTime = changeTwoDigit(mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE));
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The flag is set before searchRoute so results built from this search are marked
                // as scheduled.
                scheduleLaterFlag = true;
                // The dialog is shown in 12-hour mode, but selectedHour still counts 0 to 23, so
                // 2:30 PM gives "14:30".
                selectedTime = changeTwoDigit(selectedHour, selectedMinute);
                searchRoute();
                // schedule a reminder for the selected time
                NotificationScheduler.setReminder(SourseDestinationNavigationActivity.this, AlarmReceiverForPlanJourney.class, selectedHour, selectedMinute);
            }
        }, hour, minute, false);
        mTimePicker.setTitle(getResources().getString(R.string.select_time_));
        mTimePicker.show();
    }

    /**
     * Pads each part to two digits: hour 7, minute 5 gives "07:05", and 14, 30 gives "14:30".
     */
    private String changeTwoDigit(int hour, int min) {
        String twoHour = "";
        String twoMisute = "";
        if (hour <= 9)
            twoHour = "0" + hour;
        else
            twoHour = hour + "";
        if (min <= 9)
            twoMisute = "0" + min;
        else
            twoMisute = min + "";

        return twoHour + ":" + twoMisute;
    }

    /**
     * Joins year, month and day with hyphens in that order; the month must already be 1 to 12, as
     * searchRoute passes it.
     */
    private String showDate(int year, int monthOfYear, int dayOfMonth) {
        return (year + "-" + AppUtill.convertTwoDegit(monthOfYear) + "-" + AppUtill.convertTwoDegit(dayOfMonth));
    }
}
