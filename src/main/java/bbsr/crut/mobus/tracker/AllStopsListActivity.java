/*
 * Shows a bus trip's remaining stops as a list and as map markers, and refreshes both from a
 * periodic broadcast while the screen is in the foreground. onResume registers for the countdown
 * broadcast and starts the refresh service; each broadcast, gated by refreshviewFlag, reaches
 * calllApi, whose listener stores all stops and the not-covered subset in the shared BusApiModel
 * singleton, rebuilds the list adapter and redraws markers through addLines. Location permission
 * is checked in onStart; once it is granted, proceedAfterPermission registers LocationReceiver and
 * starts the location service, whose updates place or move the user's marker. onPause unregisters
 * both receivers and stops both services. The toolbar menu toggles the route as a favourite
 * and opens a share dialog.
 */
package bbsr.crut.mobus.tracker;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bbsr.crut.mobus.adapter.StopListAdapter;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.GetBusTrackDetailApi;
import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.api.been.FavorateInfo;
import bbsr.crut.mobus.constant.io.BusTripIO;
import bbsr.crut.mobus.customViews.CustomTextview;
import bbsr.crut.mobus.customprogressdialog.ProgressDialogController;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.service.ILocationConstants;
import bbsr.crut.mobus.service.LocationService;
import bbsr.crut.mobus.service.RefreshViewsService;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.widget.ParantFragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AllStopsListActivity extends ParantFragmentActivity implements ILocationConstants, OnMapReadyCallback
{
    public static String TAG= "AllStopsListActivity.class";

    /**
     * Request code that onActivityResult compares against before it acts on a result.
     */
    private static final int REQUEST_PERMISSION_SETTING=101;
    /**
     * Coordinates as text, parsed out of the location broadcast by LocationReceiver; they stay
     * null until the first update, which is why setUpMap and updateUserLocation check for empty
     * before parsing. They are also pasted into the share text.
     */
    String latitude,longitude;

    private ListView stopsListingLV;

    /**
     * Null until onMapReady runs; setUpMap skips and addLines returns early while it is null.
     */
    private GoogleMap mMap;
    MarkerOptions options;
    /**
     * The user's position marker, created once by setUpMap; later location updates only move it
     * through updateUserLocation.
     */
    Marker mPerson;
    TextView routeNameTxt;

    private LocationReceiver locationReceiver;
    private ProgressDialogController mProgressDialogController;

    StopListAdapter stopListAdapter;
    DatabaseHandler databaseH;
    TextView collapseview,bookTicketBtn;

    private static final int PERMISSION_CALLBACK_CONSTANT = 105;
    /**
     * Private preference file keyed by permission name, marking that a location request has
     * already been made once.
     */
    private  SharedPreferences permissionStatus;
    /**
     * Index 0 is fine location and index 1 is coarse location; the permission checks below address
     * them by these indexes.
     */
    String[] permissionsRequired = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Backing list for the collapsed five-row view, reused and refilled by every call to
     * showInbetweenData.
     */
    ArrayList<BusTrackInfo> Temp_dataModels =new ArrayList<>();
    SupportMapFragment supportMapFragment;
    String strRouteName="";
    /**
     * onPostResume continues with location setup only while this is true and fine location is
     * granted.
     */
    private boolean sentToSettings=false;



    /**
     * Receives the countdown broadcast registered in onResume; each delivery goes to updateGUI,
     * which may start a stop-list request.
     */
    private BroadcastReceiver br =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateGUI(intent);
        }
    };

    /**
     * Gate against overlapping requests: calllApi clears it before it sends, and the listener
     * (success or failure), addLines and onResume set it again. onPause clears it so ticks that
     * arrive while paused start no fetch.
     */
    boolean refreshviewFlag=false;
    private GetBusTrackDetailApi.BustTrackListioner bustTrackListioner = new GetBusTrackDetailApi.BustTrackListioner()
    {
        @Override
        public void onLoadBusTrackList(ArrayList<BusTrackInfo> infoArrayList)
        {
            // Re-arms the gate first, so the next countdown tick may request again even if drawing
            // below is slow.
            refreshviewFlag=true;
            mProgressDialogController.startProgress();
            ArrayList<BusTrackInfo> busInfoArrayList = new ArrayList<>();
            // The full list, covered stops included, goes to the singleton because addLines draws
            // every stop from it.
            BusApiModel.getInstatnce().setBusTrackInfos(infoArrayList);
            // Keeps only stops whose status is "notcovered", compared without case; for example 8
            // stops with 3 covered leave 5 in the list.
            for (int i = 0; i < infoArrayList.size(); i++) {
                if(infoArrayList.get(i).getCoveredStatus().equalsIgnoreCase("notcovered")) {
                    busInfoArrayList.add(infoArrayList.get(i));
                }
            }
            BusApiModel.getInstatnce().setBusTrackInfosUnCovered(busInfoArrayList);


            // Up to five remaining stops are always listed in full. With more, a visible
            // collapseview means the user has expanded the list, so the full list is kept;
            // otherwise the collapsed five-row form is rebuilt.
            if(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()<=5)
            {
                stopListAdapter = new StopListAdapter(AllStopsListActivity.this, BusApiModel.getInstatnce().getBusTrackInfosUnCovered(),tripStatusListener);
                stopsListingLV.setAdapter(stopListAdapter);
                stopListAdapter.notifyDataSetChanged();
            }
            else
            {
                if(collapseview.getVisibility()==View.VISIBLE) {
                    stopListAdapter = new StopListAdapter(AllStopsListActivity.this, BusApiModel.getInstatnce().getBusTrackInfosUnCovered(),tripStatusListener);
                    stopsListingLV.setAdapter(stopListAdapter);
                    stopListAdapter.notifyDataSetChanged();
                }else{
                    // For example 9 remaining stops show the first two, a "(5 stops )" row and the
                    // last two.
                    showInbetweenData();
                    collapseview.setVisibility(View.GONE);
                }
            }
            // Redraws every stop marker and the bus marker from the newly stored list; this also
            // sets refreshviewFlag again.
            addLines();
            mProgressDialogController.finishProgress();
        }

        @Override
        public void onLoadFail() {
            // Only re-arms the gate, so the next tick retries while the list and the map keep the
            // previous data.
            refreshviewFlag=true;
        }
    };

    /**
     * Created on the first draw of a running trip; later draws animate it to the new position
     * instead of adding another marker.
     */
    Marker busPostionMarker=null;
    /**
     * Stop markers from the last draw; addLines removes them from the map before it draws again.
     */
    ArrayList<Marker> lines_points = new ArrayList<Marker>();
    /**
     * Keeps shareRouteInfo from showing a second dialog while one is open; the dismiss listener
     * resets it.
     */
    boolean dialogShownOnce=false;

    /**
     * The adapter reports the trip status here; "2" and "9" show a toast and close the screen, and
     * any other value is ignored.
     */
    StopListAdapter.TripStatusListener tripStatusListener=new StopListAdapter.TripStatusListener() {
        @Override
        public void tripStatusInfo(String status) {
            if(TextUtils.equals(status,"2"))
            {
                Toast.makeText(AllStopsListActivity.this,"Trip closed",Toast.LENGTH_SHORT).show();
                finish();
            }else if(TextUtils.equals(status,"9"))
            {
                Toast.makeText(AllStopsListActivity.this,"Trip closed after route violation",Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_stops_list);
        // Created before anything else, since the track listener calls startProgress on it
        // whenever a response arrives.
        mProgressDialogController = new ProgressDialogController(getSupportFragmentManager());
        permissionStatus = getSharedPreferences("permissionStatus",MODE_PRIVATE);
        // Must follow setContentView, because the map fragment is looked up by id in the inflated
        // layout.
        setUpMapIfNeeded();

        // Toolbar setup
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Replaces the up indicator with the back arrow drawable tinted white.
        if(getSupportActionBar()!=null) {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

       if(toolbar!=null){
            CustomTextview titleTV=toolbar.findViewById(R.id.txt_toolbar_title);
            CustomTextview titleRouteNameTV=toolbar.findViewById(R.id.txt_toolbar_title_routename);
            // Bus number and route name come from preferences with empty defaults; the route name
            // is also kept in strRouteName for the text under the map.
            String busNo= PreferenceUtil.getPref(this).getString("BUSNO","");
            strRouteName= PreferenceUtil.getPref(this).getString("ROUTENAME","");
            titleTV.setText(""+busNo);
            titleRouteNameTV.setText(strRouteName);
            titleTV.setTextSize(15);
        }
        collapseview= (TextView)findViewById(R.id.collapseview);
        bookTicketBtn=findViewById(R.id.bookTicketBtn);
        stopsListingLV = (ListView) findViewById(R.id.stopsListingLV);
        routeNameTxt = (TextView)findViewById(R.id.routeNameTxt);
        databaseH = new DatabaseHandler(this);
        locationReceiver = new LocationReceiver();
        // With no stored route name, routeNameTxt keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(strRouteName)){
            routeNameTxt.setText(strRouteName);
        }
        // Tapping the collapse control turns the list into its five-row form and hides the control
        // until a row is tapped again.
        collapseview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInbetweenData();
                collapseview.setVisibility(View.GONE);
            }
        });
        // Tapping any row expands the list to every remaining stop; the collapse control is shown
        // only when more than four stops remain, so there is something to collapse.
        stopsListingLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (BusApiModel.getInstatnce().getBusTrackInfosUnCovered() != null && BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size() > 0)
                {
                    if(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()>4){
                        collapseview.setVisibility(View.VISIBLE);
                    }else{
                        collapseview.setVisibility(View.GONE);
                    }
                    stopListAdapter = new StopListAdapter(AllStopsListActivity.this, BusApiModel.getInstatnce().getBusTrackInfosUnCovered(),tripStatusListener);
                    stopsListingLV.setAdapter(stopListAdapter);
                    stopListAdapter.notifyDataSetChanged();
                }
            }
        });
        // Booking needs a non-empty USER_ID preference; without one only a toast is shown and no
        // screen opens.
        bookTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(PreferenceUtil.getPref(AllStopsListActivity.this).getString("USER_ID","")))
                {
                    Intent intent=new Intent(AllStopsListActivity.this,PaymentActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(AllStopsListActivity.this,"To book ticket,login first.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Arms the gate so the first countdown tick after resuming may fetch.
        refreshviewFlag=true;
        // The countdown receiver is registered on the activity context, not on
        // LocalBroadcastManager as the location receiver is, so it hears broadcasts sent through
        // the platform.
        IntentFilter intentFilter=new IntentFilter("nmmt.tracker.com.nmmc.countdown_br");
        registerReceiver(br,intentFilter);
        startService(new Intent(this, RefreshViewsService.class));

        // Shows cached stops at once when the singleton holds any, otherwise fetches them.
        loadListViewData();
    }

    /**
     * Uses the uncovered stops already held by BusApiModel, for instance from a previous visit,
     * without a network call; an empty cache falls through to calllApi.
     */
    private void loadListViewData()
    {
        if (BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size() > 0 && BusApiModel.getInstatnce().getBusTrackInfosUnCovered() != null)
        {
            stopsListingLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Same threshold as the track listener: five or fewer are listed in full, more are
            // collapsed.
            if(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()<=5) {
                stopListAdapter = new StopListAdapter(AllStopsListActivity.this, BusApiModel.getInstatnce().getBusTrackInfosUnCovered(),tripStatusListener);
                stopsListingLV.setAdapter(stopListAdapter);
                stopListAdapter.notifyDataSetChanged();
            }else{
                showInbetweenData();
            }
        }else{
            refreshviewFlag=true;
            calllApi();
        }
    }

    /**
     * The started service reports positions through the local broadcast that LocationReceiver
     * handles.
     */
    private void startLocationService() {

        Intent locationIntent=new Intent(this,LocationService.class);
        startService(locationIntent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // From API 22 upward the permission flow runs first; on older versions location setup
        // starts straight away.
        if(Build.VERSION.SDK_INT>=22)
        {
            checkMultiplePermission();
        }else {
            proceedAfterPermission();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so ticks delivered while paused start no request; onResume re-arms the gate and
        // restarts the refresh service.
        refreshviewFlag=false;
        unregisterReceiver(br);
        stopService(new Intent(this, RefreshViewsService.class));
    }


    /**
     * Three paths when a permission is missing: if a rationale is due, coarse access alone
     * continues, otherwise a dialog offers to request again; if both keys say a request was made
     * before, a dialog offers to close the screen; otherwise the permissions are requested for the
     * first time.
     */
    public void checkMultiplePermission() {
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {
            proceedAfterPermission();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])){
                // Coarse location alone is enough to go on with location setup.
                boolean coarse_permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (coarse_permission) {
                    proceedAfterPermission();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.need_gps));
                    builder.setMessage(getResources().getString(R.string.gps_permission_txt));
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(AllStopsListActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } else if (permissionStatus.getBoolean(permissionsRequired[0], false) && permissionStatus.getBoolean(permissionsRequired[1], false)) {
                // Permission was requested before and the user chose not to be asked again
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Grant here only closes the dialog and clears sentToSettings, while Cancel closes
                // the whole screen.
                builder.setTitle("GPS Not Enabled");
                builder.setMessage("MO BUS application can't use your current location");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = false;

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        finish();
                    }
                });
                builder.show();
            } else {
                // First request; the result comes back to onRequestPermissionsResult under
                // PERMISSION_CALLBACK_CONSTANT.
                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }
            // Runs after each of the three paths and records, under both keys, that a request was
            // made.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(permissionsRequired[0], true);
            editor.putBoolean(permissionsRequired[1], true);
            editor.commit();
        }
    }
    /**
     * The collapsed form needs more than four stops: the first two, a placeholder, then the last
     * two. The placeholder counts the hidden middle stops as size minus 4, so 7 stops give "(3
     * stops )".
     */
    private void showInbetweenData()
    {
        if(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()>4)
        {
            // The list is reused between calls, so old rows must go before the five new ones are
            // added.
            Temp_dataModels.clear();
            Temp_dataModels.add(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(0));
            Temp_dataModels.add(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(1));
            // The placeholder row has no coordinates or status; it exists only in the list and
            // never in the marker data.
            BusTrackInfo moreInfo=new BusTrackInfo();
            moreInfo.setBetween_station(""+(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()-4));
            moreInfo.setMarathiLocationName("("+(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()-4)+" stops )");
            moreInfo.setLocationName("("+(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()-4)+" stops )");
            Temp_dataModels.add(moreInfo);
            Temp_dataModels.add(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()-2));
            Temp_dataModels.add(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size()-1));
            stopListAdapter = new StopListAdapter(AllStopsListActivity.this, Temp_dataModels,tripStatusListener);
            stopsListingLV.setAdapter(stopListAdapter);
            stopListAdapter.notifyDataSetChanged();
        }
        else
        {
            // With four or fewer stops nothing can be collapsed, so only the control is hidden and
            // the current adapter stays.
            collapseview.setVisibility(View.GONE);
        }
    }

    protected void onPostResume() {
        // Runs after each resume; the location setup is repeated only under the sentToSettings
        // condition.
        super.onPostResume();
        if (sentToSettings)
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)
            {
                //Got Permission
                proceedAfterPermission();
            }
        }
    }
    /**
     * The receiver is registered before the service starts so that the first position broadcast
     * already has a listener.
     */
    private void proceedAfterPermission()
    {
        // This action name must match the one LocationReceiver checks before it parses the extra.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,new IntentFilter("com.technosavy.showmedistance.LOCATION_ACTION"));
        startLocationService();
    }

    /**
     * allgranted ends true only when every result is granted; for example [GRANTED, DENIED] stops
     * at index 1 with false, and an empty array leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])){
                boolean coarse_permission = ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (coarse_permission) {
                    proceedAfterPermission();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need GPS permission");
                    builder.setMessage("MO BUS need location permission to show your current location.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(AllStopsListActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    builder.show();
                }
            } else {
                // Denied with no rationale due still registers the receiver and starts the
                // location service.
                proceedAfterPermission();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Location stops here because only onStart starts it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        stopService(new Intent(this,LocationService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On a cancelled result below API 22, the screen closes only when the GPS provider is
        // turned off.
        if (requestCode == REQUEST_PERMISSION_SETTING)
        {
            if (resultCode == RESULT_OK) {
                //Got Permission
                proceedAfterPermission();
            } else if(resultCode == RESULT_CANCELED){
                if(Build.VERSION.SDK_INT < 22) {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        finish();
                    }
                }
            }
        }
    }
    /**
     * Looks up the map fragment once; getMapAsync calls onMapReady later, once the map can be
     * used.
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (supportMapFragment == null) {
            // Try to obtain the map from the SupportMapFragment.
            supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.allStopsList_map);
            supportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;
        // Turns off the map toolbar and zoom buttons, then tries setUpMap, which only draws if a
        // position has already arrived.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        setUpMap();
    }

    /**
     * Places the user's position marker, moves the camera there and draws the stop markers,
     * once both a location and the map are available.
     */
    private void setUpMap() {
        // Needs both a position and the map, so whichever of onMapReady and LocationReceiver comes
        // second does the drawing.
        if(!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(longitude)&&mMap!=null) {
            try{

                //user location marker
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.current_position);
                // If parsing or adding the marker throws, mPerson stays null, so the next location
                // broadcast calls setUpMap again.
                options = new MarkerOptions().position(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude))).title("I am here!").flat(true);
                options.icon(icon);
                mPerson = mMap.addMarker(options);
                mPerson.showInfoWindow();
                // Zoom 13 is also the lowest zoom that addLines allows.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)), 13));
            } catch (Exception e)
            {
                System.out.println("Error => "+e.getMessage());
            }

            // Stop markers are drawn even when the user marker could not be placed.
            addLines();
        }
    }

    /**
     * Called only once mPerson exists; it moves the existing marker rather than adding a new one.
     */
    private void updateUserLocation(){
        if(!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(longitude)) {
            mPerson.setPosition(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)));
        }
    }

    /**
     * A tick starts a request only while the gate is set, so ticks that arrive during a pending
     * request are dropped.
     */
    private void updateGUI(Intent intent)
    {
        if (intent.getExtras() != null)
        {
            String countDown= intent.getStringExtra("countdown");
            if(refreshviewFlag)
            {
                 calllApi();
            }
        }
    }

    private void calllApi()
    {
        // Cleared before the request is sent; only a listener callback, addLines or onResume
        // re-arms it. With a status other than RUNNING or SCHEDULED, no request is sent and the
        // gate stays cleared.
        refreshviewFlag=false;
        BusTripInfo.BusRunningStatsType busRunningStatsType = BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType();
        if(busRunningStatsType!=null&&busRunningStatsType == BusTripInfo.BusRunningStatsType.RUNNING)
        {
            GetBusTrackDetailApi getBusTrackDetailApi = new GetBusTrackDetailApi(AllStopsListActivity.this);
            // A RUNNING trip sends "1" and a SCHEDULED trip sends "0" as the second argument; the
            // trip id becomes text through string concatenation.
            getBusTrackDetailApi.executeList(BusApiModel.getInstatnce().getTripInfo().getTripId()+"","1",BusApiModel.getInstatnce().getTripInfo().getArrivalTime(),bustTrackListioner);
        }else  if(busRunningStatsType!=null&&busRunningStatsType == BusTripInfo.BusRunningStatsType.SCHEDULED)
        {
            GetBusTrackDetailApi getBusTrackDetailApi = new GetBusTrackDetailApi(AllStopsListActivity.this);
            getBusTrackDetailApi.executeList(BusApiModel.getInstatnce().getTripInfo().getTripId()+"","0",BusApiModel.getInstatnce().getTripInfo().getArrivalTime(),bustTrackListioner);
        }
    }

    /**
     * Clears the previous markers, then marks the first and last stops with the bus icon,
     * remaining stops with the stops icon and covered ones with the covered icon. Afterwards it
     * places or animates the running bus and moves the camera.
     */
    private void addLines()
    {
        // Re-arms the gate even when the map is not ready and nothing is drawn.
        refreshviewFlag=true;
        if (mMap != null && lines_points.size() > 0) {
            //remove old stop markers
            for (int i = 0; i < lines_points.size(); i++) {
                lines_points.get(i).remove();
            }
        }
        // Markers can only be placed once the map is ready
        if (mMap == null) {
            return;
        }
        // The camera target when the trip is not running comes from the middle stop, index size/2,
        // so 9 stops use index 4; coordinates left at 0.0 put the camera at 0,0.
        double east=0.0d,north=0.0d,currentLat=0.0,currentLong=0.0;
        float zoomLevel=mMap.getCameraPosition().zoom;
        System.out.println("ZoomLevel : "+zoomLevel);
        // The current zoom is kept but never goes below 13; for example 10 becomes 13, while 15
        // stays 15.
        if(zoomLevel<=13)
        {
            zoomLevel=13;
        }else{
            zoomLevel=mMap.getCameraPosition().zoom;
        }
        BitmapDescriptor icon_stops = BitmapDescriptorFactory.fromResource(R.drawable.ic_stops_icon);
        BitmapDescriptor bus_stops_marker_done = BitmapDescriptorFactory.fromResource(R.drawable.ic_stops_covered_icon);

        if(BusApiModel.getInstatnce().getBusTrackInfos()!=null&&BusApiModel.getInstatnce().getBusTrackInfos().size()!=0)
        {
            int mid = BusApiModel.getInstatnce().getBusTrackInfos().size()/2;
            // IS_CHANGED selects the Marathi location name as the marker title instead of the
            // default name.
            boolean isChanged = PreferenceUtil.getPref(this).getBoolean("IS_CHANGED", false);
            String busLocationName="";
            for(int i = 0; i< BusApiModel.getInstatnce().getBusTrackInfos().size(); i++) {
                double lat=0.0,longi=0.0;
                try {
                    // A coordinate that fails to parse leaves 0.0, so that stop's marker is still
                    // added, at 0 rather than being skipped.
                    lat=Double.parseDouble(BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLat());
                    if(i==mid){
                        north=lat;
                    }
                }catch (Exception ex){}

                try {
                    longi=Double.parseDouble(BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLongi());
                    if(i==mid){
                        east=longi;
                    }
                }catch (Exception ex){}

                // Overwritten on each pass, so it ends as the last stop's current location name
                // and becomes the bus marker's title.
                busLocationName = BusApiModel.getInstatnce().getBusTrackInfos().get(i).getCurrentLocationName();
                String locationName = "";
                if(isChanged){
                    locationName=BusApiModel.getInstatnce().getBusTrackInfos().get(i).getMarathiLocationName();
                }else {
                    locationName=BusApiModel.getInstatnce().getBusTrackInfos().get(i).getLocationName();
                }
                String coveredstatus=BusApiModel.getInstatnce().getBusTrackInfos().get(i).getCoveredStatus();

                LatLng lat_longi = new LatLng(lat,longi);

                BitmapDescriptor endStopIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_);

                // The first and last stops always get the bus icon, whatever their covered status.
                if(i==0) {
                    Marker stopMarker = mMap.addMarker(new MarkerOptions()
                            .icon(endStopIcon)
                            .position(lat_longi)
                            .title(locationName));
                    lines_points.add(stopMarker);

                }else if(i==BusApiModel.getInstatnce().getBusTrackInfos().size()-1) {
                    Marker stopMarker = mMap.addMarker(new MarkerOptions()
                            .icon(endStopIcon)
                            .position(lat_longi)
                            .title(locationName));
                    lines_points.add(stopMarker);
                }else if(coveredstatus.equalsIgnoreCase("notcovered")){
                    Marker stopMarker = mMap.addMarker(new MarkerOptions()
                            .position(lat_longi)
                            .title(locationName)
                            .icon(icon_stops));
                    lines_points.add(stopMarker);
                }else{
                    Marker stopMarker = mMap.addMarker(new MarkerOptions()
                            .position(lat_longi)
                            .title(locationName)
                            .icon(bus_stops_marker_done));
                    lines_points.add(stopMarker);
                }
            }
            // The live bus position is read from the first stop entry; a value that fails to parse
            // stays 0.0.
            if(BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.RUNNING) {
                try {
                    currentLat=Double.parseDouble(BusApiModel.getInstatnce().getBusTrackInfos().get(0).getCurrentLat());
                }catch (Exception ex){}
                try {
                    currentLong=Double.parseDouble(BusApiModel.getInstatnce().getBusTrackInfos().get(0).getCurrentLong());
                }catch (Exception ex){}
                BitmapDescriptor bus_running_icon = BitmapDescriptorFactory.fromResource(R.drawable.bus_running_icon);
                LatLng currentPostion = new LatLng(currentLat, currentLong);
                if (busPostionMarker == null) {
                    MarkerOptions busOption = new MarkerOptions();
                    busOption.title(busLocationName);
                    busOption.position(currentPostion);
                    busOption.icon(bus_running_icon);
                    busPostionMarker = mMap.addMarker(busOption);
                } else {
                    // Animates over two seconds and leaves the marker visible, because hideMarker
                    // is false.
                    AllStopsListActivity.animateMarker(mMap, busPostionMarker, currentPostion, false);
                }
            }
        }

        // A running trip centres on the bus at the clamped zoom; otherwise the camera goes to the
        // middle stop at zoom 13.
        if(BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.RUNNING)
        {
            LatLng currentPostion = new LatLng(currentLat, currentLong);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPostion, zoomLevel));
        }else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(north, east), 13));
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.all_stops_menu, menu);
        // The refresh item is always hidden; the favourite star is filled when getAllFaourite for
        // this route id returns anything but -1.
        MenuItem favouriteMenuItem = menu.findItem(R.id.action_fav);
        MenuItem refreshStopsItem = menu.findItem(R.id.action_refresh_stops);
        refreshStopsItem.setVisible(false);
        System.out.println("EouteId is : "+BusApiModel.getInstatnce().getTripInfo().getRoutId());
        if(BusTripIO.getInstance(this).getAllFaourite(BusApiModel.getInstatnce().getTripInfo().getRoutId())!=-1)
        {
            favouriteMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_star_filled_icon));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Goes through onBackPressed, which already finishes the activity.
                onBackPressed();
                finish();
                return true;
            // The refresh item is hidden in onCreateOptionsMenu and only consumes the event here.
            case R.id.action_refresh_stops:
                return true;
            case R.id.action_fav:
                {
                    int routeId=BusApiModel.getInstatnce().getTripInfo().getRoutId();
                    String routNo=BusApiModel.getInstatnce().getTripInfo().getRouteNumber()+"";
                    String routName=BusApiModel.getInstatnce().getTripInfo().getRoutName()+"";
                    // Toggles the favourite: an existing one is removed and the outline icon
                    // restored, otherwise a FavorateInfo is built and written.
                    if(BusTripIO.getInstance(this).getAllFaourite(routeId)!=-1)
                    {
                        BusTripIO.getInstance(this).removeFavouriteRoute(routeId);
                        item.setIcon(getResources().getDrawable(R.drawable.ic_fav_icon));
                        customToast(getResources().getString(R.string.remove_in_favlist));
                    }else{
                        customToast(getResources().getString(R.string.requested_route_set_as));
                        FavorateInfo favorateInfo=new FavorateInfo();
                        // Empty SOURCE_ID or DESTINATION_ID preferences become station id 0; other
                        // values are parsed with Integer.valueOf.
                        favorateInfo.setFromStationId(TextUtils.isEmpty(PreferenceUtil.getPref(this).getString("SOURCE_ID","")) ? 0 :Integer.valueOf(PreferenceUtil.getPref(this).getString("SOURCE_ID","")));
                        favorateInfo.setFromStationName(PreferenceUtil.getPref(this).getString("STATIONNAME",""));
                        favorateInfo.setToStationId(TextUtils.isEmpty(PreferenceUtil.getPref(this).getString("DESTINATION_ID","")) ? 0 :Integer.valueOf(PreferenceUtil.getPref(this).getString("DESTINATION_ID","")));
                        favorateInfo.setRouteId(routeId);
                        favorateInfo.setRouteNumber(routNo);
                        favorateInfo.setRouteName(routName);
                        BusTripIO.getInstance(this).writeFavouriteRoutes(favorateInfo);
                        item.setIcon(getResources().getDrawable(R.drawable.ic_star_filled_icon));
                    }
                    return true;
                }
            case R.id.action_share:
                shareRouteInfo();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new full-screen dialog on each call but shows it only when none is open, then fills
     * in route, bus, station, status, a time stamp and a map link made from the current
     * coordinates.
     */
    private void shareRouteInfo()
    {
        Dialog dialog =new Dialog(this,R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share);
        // A dialog that was just created is not showing, so dialogShownOnce alone decides whether
        // it appears.
        if(!dialog.isShowing())
        {
            if(!dialogShownOnce) {
                dialog.show();
                dialogShownOnce=true;
            }
        }

        CustomTextview busDetailTxt=dialog.findViewById(R.id.busDetailTxt);
        CustomTextview busNumberTxt=dialog.findViewById(R.id.busNumberTxt);
        CustomTextview stationNameTxt=dialog.findViewById(R.id.stationNameTxt);
        CustomTextview busStatusTxt=dialog.findViewById(R.id.busStatusTxt);
        CustomTextview shareDateTxt=dialog.findViewById(R.id.shareDateTxt);
        CustomTextview currentLocationTxt=dialog.findViewById(R.id.currentLocationTxt);
        Button smsBtn=dialog.findViewById(R.id.btnSMS);
        Button whatsappBtn=dialog.findViewById(R.id.btnWhatsapp);
        // Any exception while filling the views is printed and the dialog is left as it is.
        try {
            BusTripInfo busTripInfo =BusApiModel.getInstatnce().getTripInfo();
            System.out.println("busTripInfo : "+busTripInfo);
            String rouNo=busTripInfo.getRouteNumber();
            String routeName=busTripInfo.getRoutName();
            String routeNameMarathi=busTripInfo.getMarathiRouteName();
            System.out.println("routeNameMarathi : "+routeNameMarathi);
            Calendar calendar = Calendar.getInstance();
            // hh gives the hour on a 12-hour clock.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String dateStr = simpleDateFormat.format(calendar.getTime());

            busDetailTxt.setText(rouNo+" - "+routeName);
            busNumberTxt.setText(busTripInfo.getBusNo());
            stationNameTxt.setText(PreferenceUtil.getPref(this).getString("STATIONNAME",""));
            busStatusTxt.setText(busTripInfo.getBusRunningStatus());
            shareDateTxt.setText(dateStr);
            currentLocationTxt.setText("https://www.google.com/maps/@"+latitude+","+longitude+",18.5z");

            // Declared final so both button listeners below can capture the same text.
            final String shareTxt=(getResources().getString(R.string.travelling_in))+"\n"+rouNo+" - "+routeName+"\n"+(getResources().getString(R.string.bus_number_txt))+busTripInfo.getBusNo()+"\n"+(getResources().getString(R.string.station_txt))+PreferenceUtil.getPref(this).getString("STATIONNAME","")
                    +"\n"+(getResources().getString(R.string.status_txt))+busTripInfo.getBusRunningStatus()
                    +"\n"+(getResources().getString(R.string.shared_on))+dateStr
                    +"\nhttps://www.google.com/maps/@"+latitude+","+longitude+",18.5z" ;

            System.out.println("shared text : "+shareTxt);

            smsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    try{
                        // "smsto:" with no number opens a message composer with the body passed as
                        // the sms_body extra; on failure a toast appears and the dialog stays
                        // open.
                        Uri smsUri = Uri.parse("smsto:");
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                        smsIntent.putExtra("sms_body",shareTxt);
                        startActivity(smsIntent);
                        dialog.dismiss();
                    }catch (Exception ex)
                    {
                        Toast.makeText(AllStopsListActivity.this,getResources().getString(R.string.check_your_sim),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            whatsappBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // setPackage limits the send intent to one app; if that app is not installed,
                    // ActivityNotFoundException shows a toast and the dialog stays open.
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
                    try {
                        startActivity(whatsappIntent);
                        dialog.dismiss();
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(AllStopsListActivity.this, getResources().getString(R.string.whats_app_not_install), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Resets the flag on every dismissal, so the next share opens a new dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogShownOnce=false;
                }
            });
        }catch (Exception ex)
        {
            System.out.println("ERROR IS : "+ex.getMessage());
        }
    }
    /*Method for marker animation*/
    public static void animateMarker(final GoogleMap googleMap, final Marker marker, final LatLng toPosition,
                                 final boolean hideMarker) {
        // The Handler is bound to the calling thread's looper, so the frames run on that thread,
        // normally the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start position is passed through a round trip to screen pixels and back with the
        // current projection.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Linear progress: at 1000 of 2000 ms t is 0.5 and the marker sits halfway between
                // start and target.
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                // Latitude and longitude are blended separately and straight, not along a great
                // circle.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)* startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Posts itself again about every 16 ms until t reaches 1.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // On the last frame, visibility follows hideMarker.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

//    custom toast

    public void customToast(String msg)
    {
        // Fills the text view of the custom_toast layout with msg and shows it as a long toast
        // centred vertically.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Receives positions from the location service over LocalBroadcastManager and keeps the latest
     * one in latitude and longitude.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null&&intent.getAction().equals("com.technosavy.showmedistance.LOCATION_ACTION")) {
                String LOCATIONDATA = intent.getStringExtra("com.technosavy.showmedistance.LOCATION_DATA");
                // The extra has two lines, each with a label, a space and a number; the second
                // space-separated token of each line is kept, e.g. a first line ending in " 20.29"
                // gives latitude "20.29".
                latitude=LOCATIONDATA.split("\n")[0];
                longitude=LOCATIONDATA.split("\n")[1];
                latitude=latitude.split(" ")[1];
                longitude=longitude.split(" ")[1];
                // The last position is also stored in the TEMP_LAT and TEMP_LONG preferences.
                PreferenceUtil.getPref(AllStopsListActivity.this).edit().putString("TEMP_LAT",latitude).apply();
                PreferenceUtil.getPref(AllStopsListActivity.this).edit().putString("TEMP_LONG",longitude).apply();
                System.out.println("Latitude : "+latitude+" Longitude : "+longitude);
                // The first update, or any update after a failed setUpMap, builds the user marker;
                // later ones only move it.
                if(mPerson!=null)
                {
                    updateUserLocation();
                }else {
                    setUpMap();
                }
            }
        }
    }
}
