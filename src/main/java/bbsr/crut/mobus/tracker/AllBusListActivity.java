/*
 * Shows a map and the list of bus trips for a chosen stop, and opens the stop list of a trip the
 * user taps. The trip list lives in the shared BusApiModel singleton: loadripAdapter fills the
 * ListView from it, or fetches it through GetDepoWiseBusList when it is empty, and each countdown
 * broadcast received while refreshviewFlag is set starts another fetch. Location permission is
 * checked in onStart; once it is granted, LocationService is started and its local broadcasts feed
 * latitude and longitude to the user's map marker. Map readiness and the first location fix can
 * arrive in either order, so setUpMap runs from both onMapReady and the location receiver.
 */
package bbsr.crut.mobus.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bbsr.crut.mobus.adapter.AllBusListAdapter;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.GetBusTrackDetailApi;
import bbsr.crut.mobus.api.GetDepoWiseBusList;
import bbsr.crut.mobus.api.been.BusTrackInfo;
import bbsr.crut.mobus.api.been.BusTripInfo;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.constant.InternetReachability;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.service.ILocationConstants;
import bbsr.crut.mobus.service.LocationService;
import bbsr.crut.mobus.service.RefreshViewsService;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.widget.ParantAllBusListActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class AllBusListActivity extends ParantAllBusListActivity implements ILocationConstants,
		OnMapReadyCallback{

	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	SupportMapFragment supportMapFragment;
	private GoogleMap mMap;
	public static String TAG = "AllBusListActivity.class";

	private ListView lsBusTrip;
	AllBusListAdapter bustTripAdapter = null;
	Context context;
	DatabaseHandler databaseH;
	private ImageView img_home;
	private TextView tv_AllBusListActivity_MOBUSAlertMessage;

	TextView toolbar_title;
	ImageView backBtn;
	LinearLayout planJourneyBtn;

	/**
	 * Request code checked in onRequestPermissionsResult; index 0 of the array is fine location
	 * and index 1 is coarse, and every check in this class relies on that order.
	 */
	private static final int PERMISSION_CALLBACK_CONSTANT = 105;
	String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Per permission name, records whether that permission has already been requested;
	 * checkMultiplePermission writes true for both once it runs its denied branch.
	 */
	private  SharedPreferences permissionStatus;

	/**
	 * 0 for an "Assigned" trip and 1 for a "Running" trip, set on a row tap and sent as a string
	 * to GetBusTrackDetailApi by calllApi.
	 */
	private int tripStatus = 0;
	public static Activity activity;
	/*****************
	 *  START GPS
	 ************************/

	private LocationReceiver locationReceiver;
	/**
	 * mPerson is the user's marker, created once by setUpMap and then moved by updateUserLocation;
	 * mMarker is the searched stop's marker and stays null until addNearByLocation finds stored
	 * search coordinates; latitude and longitude stay null until the first location broadcast.
	 */
	Marker mPerson;
	Marker mMarker;
	String latitude, longitude;

	View.OnClickListener onBackBtnClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// onBackPressed below already calls finish, so the activity closes on this path in any
			// case.
			onBackPressed();
			finish();
		}
	};

	View.OnClickListener onPlanJourneyBtnClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AllBusListActivity.this, SourseDestinationNavigationActivity.class);
			startActivity(intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_bus_list);

		// Private preferences file holding the asked-before flags read in checkMultiplePermission.
		permissionStatus = getSharedPreferences("permissionStatus",MODE_PRIVATE);

		context = AllBusListActivity.this;
		activity = AllBusListActivity.this;

		databaseH = new DatabaseHandler(this);

		// Only requests the map; it is usable once onMapReady runs, so mMap may still be null
		// while the rest of onCreate and the first location broadcasts run.
		setUpMapIfNeeded();

		locationReceiver = new LocationReceiver();
		lsBusTrip  =(ListView) findViewById(R.id.busListingLV);
		toolbar_title = (TextView) findViewById(R.id.titalTxt);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		planJourneyBtn = (LinearLayout)findViewById(R.id.planJourneyBtn);
		tv_AllBusListActivity_MOBUSAlertMessage = (TextView) findViewById(R.id.tv_AllBusListActivity_MOBUSAlertMessage);
		backBtn.setOnClickListener(onBackBtnClicked);

		planJourneyBtn.setOnClickListener(onPlanJourneyBtnClicked);


		// An empty or missing alert hides the banner. A non-empty one becomes a single-line
		// marquee, and setSelected(true) is what makes the TextView start scrolling it, up to 100
		// repeats.
		String alertMessage =PreferenceUtil.getPref(this).getString("ALERT_MESSAGE", "");
		if(!TextUtils.isEmpty(alertMessage))
		{
			tv_AllBusListActivity_MOBUSAlertMessage.setVisibility(View.VISIBLE);
			tv_AllBusListActivity_MOBUSAlertMessage.setText(alertMessage);
			tv_AllBusListActivity_MOBUSAlertMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv_AllBusListActivity_MOBUSAlertMessage.setSingleLine(true);
			tv_AllBusListActivity_MOBUSAlertMessage.setMarqueeRepeatLimit(100);
			tv_AllBusListActivity_MOBUSAlertMessage.setSelected(true);
		}
		else
		{
			tv_AllBusListActivity_MOBUSAlertMessage.setVisibility(View.GONE);

		}








		// position indexes BusApiModel's trip list, the same list handed to the adapter in
		// loadripAdapter, so a row and its entry match. A trip whose status is neither "Assigned"
		// nor "Running" does nothing on tap.
		lsBusTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(InternetReachability.hasConnection(AllBusListActivity.this))
				{
					if(TextUtils.equals(BusApiModel.getInstatnce().getBusTripInfos().get(position).getBusRunningStatus(), "Assigned")) {


						BusApiModel.getInstatnce().setTripInfo(BusApiModel.getInstatnce().getBusTripInfos().get(position));

						// The "" + prefix turns a null route number into the text "null" rather
						// than storing null.
						PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("BUSNO", "" + BusApiModel.getInstatnce().getBusTripInfos().get(position).getRouteNumber()).apply();

						PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("ROUTENAME", "" + BusApiModel.getInstatnce().getBusTripInfos().get(position).getRoutName()).apply();
						tripStatus = 0;
						calllApi();
					}else if(TextUtils.equals(BusApiModel.getInstatnce().getBusTripInfos().get(position).getBusRunningStatus(), "Running")) {
						BusApiModel.getInstatnce().setTripInfo(BusApiModel.getInstatnce().getBusTripInfos().get(position));

						PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("BUSNO", "" + BusApiModel.getInstatnce().getBusTripInfos().get(position).getRouteNumber()).apply();

						PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("ROUTENAME", "" + BusApiModel.getInstatnce().getBusTripInfos().get(position).getRoutName()).apply();
						tripStatus = 1;
						calllApi();
					}
				}else
				{
					InternetReachability.showToestMessageNoInterNetConnection(AllBusListActivity.this);
				}


			}
		});





	}

	/**
	 * Gates the countdown-driven reload: calllApiBusList clears it and every listener callback
	 * sets it again, so a tick that arrives while a fetch is pending does not start a second one.
	 * It is also false while the screen is paused.
	 */
	boolean refreshviewFlag = false;
	@Override
	protected void onResume() {
		super.onResume();
		refreshviewFlag = true;
		startService(new Intent(AllBusListActivity.this, RefreshViewsService.class));
		// The receiver is registered here and unregistered in onPause, so countdown ticks are only
		// handled while the screen is in the foreground.
		registerReceiver(br, new IntentFilter("nmmt.tracker.com.nmmc.countdown_br"));

		String stationName = PreferenceUtil.getPref(this).getString("STATIONNAME", "");
		toolbar_title.setText("" + stationName);
		// Shows cached trips at once, or starts a fetch if the model holds none.
		loadripAdapter();
	}

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateGUI(intent);
		}
	};

	/**
	 * The countdown value is only logged; any broadcast that carries extras starts a reload when
	 * the flag allows it.
	 */
	private void updateGUI(Intent intent) {
		if (intent.getExtras() != null) {
			String millisUntilFinished = intent.getStringExtra("countdown");

			System.out.println(TAG + " millisUntilFinished : " + millisUntilFinished + " refreshviewFlag : " +refreshviewFlag);
			if(refreshviewFlag )
				calllApiBusList();

		}
	}
	private void startLocationService() {
		Intent intent = new Intent(AllBusListActivity.this, LocationService.class);
		startService(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// From SDK 22 on, permissions go through checkMultiplePermission; below it, location
		// starts straight away.
		if(Build.VERSION.SDK_INT >=22) {
			checkMultiplePermission();
		}else {
			proceedAfterPermission();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the periodic reload while the screen is not in the foreground; onResume restarts
		// the refresh service.
		refreshviewFlag = false;
		if(br != null)
			unregisterReceiver(br);
		Intent intentRefreshView = new Intent(AllBusListActivity.this, RefreshViewsService.class);
		stopService(intentRefreshView);


	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private boolean sentToSettings = false;


	/**
	 * Three paths. If both permissions are granted, location starts. If the system would show a
	 * rationale, coarse permission alone is enough to proceed, and otherwise a dialog offers to
	 * request again. If no rationale is due and both asked-before flags are set, the user denied
	 * earlier without a rationale, and a dialog whose Cancel button finishes the activity is
	 * shown. On first use, neither flag is set yet, so the permissions are simply requested.
	 */
	public void checkMultiplePermission()
	{
		if ((ActivityCompat.checkSelfPermission(AllBusListActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED)
				&& (ActivityCompat.checkSelfPermission(AllBusListActivity.this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED))
		{
			proceedAfterPermission();
		}
		else
		{
			if ((ActivityCompat.shouldShowRequestPermissionRationale(AllBusListActivity.this, permissionsRequired[0])) || (ActivityCompat.shouldShowRequestPermissionRationale(AllBusListActivity.this, permissionsRequired[1])))
			{
				boolean permission = (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
				if(permission) {
					proceedAfterPermission();
				}else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AllBusListActivity.this);
					alertDialogBuilder.setTitle("Need GPS Permission");
					alertDialogBuilder.setMessage("MO BUS need location permission to show your current location.");
					alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ActivityCompat.requestPermissions(AllBusListActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
						}
					});
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

			}else {
				// Both flags must be true: on a first run they default to false, so execution
				// falls through to the plain request below.
				if (permissionStatus.getBoolean(permissionsRequired[0],false) && permissionStatus.getBoolean(permissionsRequired[1],false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AllBusListActivity.this);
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
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();

						}
					});
					builder.show();
				} else {
					ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
				}
			}
			// Marks both entries as asked. The check above then sees this on the next start.
			SharedPreferences.Editor editor = permissionStatus.edit();
			editor.putBoolean(permissionsRequired[0], true);
			editor.putBoolean(permissionsRequired[1], true);
			editor.commit();
		}


	}



	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (sentToSettings) {
			// Runs only while sentToSettings is true; location then starts if fine permission has
			// been granted.
			if (ActivityCompat.checkSelfPermission(AllBusListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}

		}
	}

	/**
	 * Registers the local receiver before starting the service, so broadcasts the service sends
	 * are delivered here. onStop reverses both steps, which keeps each onStart registration paired
	 * with one unregister.
	 */
	private void proceedAfterPermission() {
		LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("com.technosavy.showmedistance.LOCATION_ACTION"));
		startLocationService();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
			//check if all permissions are granted
			boolean allgranted = false;
			// Stops at the first denied entry. For example, results {GRANTED, DENIED} give true
			// and then false with a break. An empty result array leaves the flag false.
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
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(AllBusListActivity.this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale( AllBusListActivity.this, permissionsRequired[1])) {
				boolean permission = (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
				if(permission) {
					proceedAfterPermission();
				}else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AllBusListActivity.this);
					alertDialogBuilder.setTitle("Need GPS permission");
					alertDialogBuilder.setMessage("MO BUS need location permission to show your current location.");
					alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							ActivityCompat.requestPermissions(AllBusListActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
						}
					});
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();

						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

			}else {
				// Reached when the request was denied and no rationale is due; location is started
				// anyway.
				proceedAfterPermission();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Location stops here because only onStart starts it again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
		Intent intent = new Intent(AllBusListActivity.this, LocationService.class);
		stopService(intent);
	}

	/******************
	 *  END GPS
	 ************************/

	private void setUpMapIfNeeded() {
		// The fragment is looked up only once; getMapAsync later calls onMapReady on this
		// activity.
		if (supportMapFragment == null) {
			supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.allBusList_map);
			supportMapFragment.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map toolbar and zoom buttons are turned off before setUpMap runs, so a fix that
		// arrived before the map is drawn now.
		mMap = googleMap;
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		setUpMap();
	}

	/**
	 * With a fix, it saves the fix as the current location, adds the user's marker and centres the
	 * camera on it at zoom 13. Without a fix, it animates the camera to the stored search
	 * position. It returns without effect while mMap is null, which leaves mPerson null so the
	 * next fix calls it again.
	 */
	private void setUpMap() {

		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && mMap != null) {
			PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("CURRENT_LOCATION_LAT", latitude).apply();
			PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("CURRENT_LOCATION_LONG", longitude).apply();
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromResource(R.drawable.current_position);

			MarkerOptions personOption = new MarkerOptions().position(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude))).title("I am here!").flat(true);
			personOption.icon(icon);

			this.mPerson = mMap.addMarker(personOption);
			this.mPerson.showInfoWindow();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)), 13));

		} else {
			String searchLat = PreferenceUtil.getPref(AllBusListActivity.this).getString("CURRENT_SEARCH_LAT", "");
			String searchLong = PreferenceUtil.getPref(AllBusListActivity.this).getString("CURRENT_SEARCH_LONG", "");
			// the map may not be ready yet when a location arrives
			if (mMap != null && !TextUtils.isEmpty(searchLat) && !TextUtils.isEmpty(searchLong)) {
				LatLng searchPosition = new LatLng(Double.valueOf(searchLat), Double.valueOf(searchLong));
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchPosition, 13));
			}

		}

		// The searched stop is marked once, whichever of map and first fix comes last.
		if(mMap != null && mMarker == null)
			addNearByLocation();

	}

	private void updateUserLocation()
	{
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			// Only called after mPerson exists, and the receiver checks that first.
			this.mPerson.setPosition(new LatLng(Double.valueOf(latitude),Double.valueOf(longitude)));
		}
	}

	/**
	 * Clears the flag before fetching; busTripListioner sets it again. Because of the "" + prefix,
	 * a null station id becomes "null", so the stored SOURCE_ID and JOURNEY_DATE preferences are
	 * used only when the id is an empty string and the date is empty.
	 */
	private void calllApiBusList()
	{
		refreshviewFlag = false;
		String stationId =     ""+BusApiModel.getInstatnce().getPassParamiter().getStationId();
		String journetDate = BusApiModel.getInstatnce().getPassParamiter().getDojDate();
		System.out.println("station id : " + stationId + " journey date : " + journetDate);
		if(TextUtils.isEmpty(stationId) && TextUtils.isEmpty(journetDate) ) {
			GetDepoWiseBusList getDepoWiseBusList = new GetDepoWiseBusList(AllBusListActivity.this);
			getDepoWiseBusList.executeNearByLocation(PreferenceUtil.getPref(this).getString("SOURCE_ID", ""), PreferenceUtil.getPref(this).getString("JOURNEY_DATE", ""), busTripListioner);
		}
		else{
			GetDepoWiseBusList getDepoWiseBusList = new GetDepoWiseBusList(AllBusListActivity.this);
			getDepoWiseBusList.executeNearByLocation(""+stationId, journetDate, busTripListioner);
		}

	}

	private void loadripAdapter()
	{
		// A null or empty list starts a fetch, and the listener calls this method again once trips
		// arrive.
		if(BusApiModel.getInstatnce().getBusTripInfos() == null || BusApiModel.getInstatnce().getBusTripInfos().size() == 0 )
		{
			refreshviewFlag = true;
			calllApiBusList();

		}else {
			// The adapter is created once, with the model's list at that moment; later calls only
			// notify it of changes.
			if (bustTripAdapter == null) {
				lsBusTrip.setVisibility(View.VISIBLE);
				bustTripAdapter = new AllBusListAdapter(AllBusListActivity.this, BusApiModel.getInstatnce().getBusTripInfos());
				lsBusTrip.setAdapter(bustTripAdapter);
				bustTripAdapter.notifyDataSetChanged();
			} else {
				bustTripAdapter.notifyDataSetChanged();
			}
		}

	}
	/**
	 * Every callback sets the flag so the next countdown tick can reload. A null or empty result
	 * leaves the model unchanged and shows the no-trip message.
	 */
	private GetDepoWiseBusList.BusTripListioner busTripListioner = new GetDepoWiseBusList.BusTripListioner() {
		@Override
		public void onLoadBusTrip(ArrayList<BusTripInfo> arrayList) {

			refreshviewFlag = true;
			if(arrayList != null && arrayList.size() != 0) {
				BusApiModel.getInstatnce().setBusTripInfos(arrayList);
				loadripAdapter();
			}
			else
			{
				AppUtill.showToestMessage(context, context.getResources().getString(R.string.no_trip));
			}
		}

		@Override
		public void onLoadFail() {
			refreshviewFlag = true;
		}

		@Override
		public void onNoBusFound(String message) {
			refreshviewFlag = true;
			AppUtill.showToestMessage(context, message);

		}
	};

	private void calllApi()
	{


		// Uses the trip's running-type enum rather than the status text checked on tap; trips of
		// any other type open nothing.
		if(BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.RUNNING || BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.SCHEDULED) {

			// The trip id is stored under ROUGHT_ID and the route id under ROUTE_ID, along with
			// the arrival time, each converted to text with "" + before it is put in preferences.
			PreferenceUtil.getPref(this).edit().putString("ROUGHT_ID", "" + BusApiModel.getInstatnce().getTripInfo().getTripId()).apply();
			PreferenceUtil.getPref(this).edit().putString("ARRIVAL_TIME", "" + BusApiModel.getInstatnce().getTripInfo().getArrivalTime()).apply();
			PreferenceUtil.getPref(this).edit().putString("ROUTE_ID", "" + BusApiModel.getInstatnce().getTripInfo().getRoutId()).apply();





			GetBusTrackDetailApi getBusTrackDetailApi = new GetBusTrackDetailApi(this);
			getBusTrackDetailApi.executeList(BusApiModel.getInstatnce().getTripInfo().getTripId(), "" + tripStatus, BusApiModel.getInstatnce().getTripInfo().getArrivalTime(), new GetBusTrackDetailApi.BustTrackListioner() {
				@Override
				public void onLoadBusTrackList(ArrayList<BusTrackInfo> arrayList) {

					// Keeps the full track in the model and a second list with only stops whose
					// covered status equals "notcovered", ignoring case. For example, statuses
					// covered, NotCovered and notcovered give an uncovered list of 2.
					// AllStopsListActivity is started only after both lists are set.
					ArrayList<BusTrackInfo> uncoveredList = new ArrayList<>();
					BusApiModel.getInstatnce().setBusTrackInfos(arrayList);
					for (int i = 0; i < arrayList.size(); i++) {
						if (arrayList.get(i).getCoveredStatus().equalsIgnoreCase("notcovered")) {
							uncoveredList.add(arrayList.get(i));
						}
					}
					BusApiModel.getInstatnce().setBusTrackInfosUnCovered(uncoveredList);

					Intent intent = new Intent(AllBusListActivity.this, AllStopsListActivity.class);
					startActivity(intent);
				}

				@Override
				public void onLoadFail() {

				}
			});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_PERMISSION_SETTING is handled. A cancelled result below LOLLIPOP_MR1 closes
		// the activity if the GPS provider is off.
		switch (requestCode) {
			case REQUEST_PERMISSION_SETTING:

				if (resultCode ==Activity.RESULT_OK) {
					//Granted.
					proceedAfterPermission();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					//Not granted.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
						LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							finish();
						}
					}

				}

				break;
		}
	}

	/**
	 * Needs both stored search coordinates. If either is empty, no marker is added and mMarker
	 * stays null, so a later setUpMap call tries again. The marker is titled with the stored
	 * station name.
	 */
	private void addNearByLocation() {

		String searchLat = PreferenceUtil.getPref(AllBusListActivity.this).getString("CURRENT_SEARCH_LAT", "");
		String searchLong = PreferenceUtil.getPref(AllBusListActivity.this).getString("CURRENT_SEARCH_LONG", "");
		if (!TextUtils.isEmpty(searchLat) && !TextUtils.isEmpty(searchLong)) {
			MarkerOptions searchStopMarker = new MarkerOptions().position(new LatLng(Double.valueOf(PreferenceUtil.getPref(AllBusListActivity.this).getString("CURRENT_SEARCH_LAT", "")), Double.valueOf(PreferenceUtil.getPref(AllBusListActivity.this).getString("CURRENT_SEARCH_LONG", "")))).title(PreferenceUtil.getPref(AllBusListActivity.this).getString("STATIONNAME", ""));

			searchStopMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.uncheck));
			mMarker = mMap.addMarker(searchStopMarker);
			mMarker.showInfoWindow();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.all_bus_menu, menu);
		menu.findItem(R.id.action_navigation);
		// The refresh item is hidden on this screen; returning true makes the menu show.
		MenuItem itemRef = menu.findItem(R.id.action_refresh);
		itemRef.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Expects the location extra to hold two lines, with the value after the first space on each.
	 * For example, "Lat 20.3\nLong 85.8" gives latitude "20.3" and longitude "85.8". The parsed
	 * text is also saved as TEMP_LAT and TEMP_LONG.
	 */
	private class LocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals("com.technosavy.showmedistance.LOCATION_ACTION"))
			{
				String location = intent.getStringExtra("com.technosavy.showmedistance.LOCATION_DATA");
				latitude = location.split("\n")[0];
				longitude = location.split("\n")[1];
				latitude = latitude.split(" ")[1];
				longitude = longitude.split(" ")[1];

				PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("TEMP_LAT", latitude).apply();
				PreferenceUtil.getPref(AllBusListActivity.this).edit().putString("TEMP_LONG", longitude).apply();

				System.out.println("Latitude : " +latitude +" Longitude : "+ longitude);

				// While no user marker exists yet, setUpMap is retried so the first fix creates it
				// once the map is ready; after that the marker is only moved.
				if(mPerson != null)
					updateUserLocation();
				else
					setUpMap();
			}
		}
	}

}
