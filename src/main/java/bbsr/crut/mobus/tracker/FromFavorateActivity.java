/*
 * Shows the bus trips for a favourite stop saved in preferences as a list and as markers on a
 * Google map, keeping only trips whose route number matches the saved FILTER_BY_ROUTE value. On
 * resume, loadripAdapter reuses the trips held in the BusApiModel singleton; when it holds none,
 * refreshBusList queries one of two APIs, chosen by which favourite ids are stored. Either API
 * listener filters the reply, stores it back in BusApiModel, draws it and fills the list. Tapping
 * a Running or Yet To Confirm trip records it in BusApiModel and preferences and sets flag;
 * calllApi then requests its track details, and the track listener opens one of two stop screens
 * chosen by flag. Markers can only be drawn once onMapReady has supplied the map, so both the API
 * listeners and onMapReady call addNearByLocation.
 */
package bbsr.crut.mobus.tracker;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.adapter.SourceDescStopsAdapter;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.GetBusTrackDetailApi;
import bbsr.crut.mobus.api.GetFavorateBusList;
import bbsr.crut.mobus.api.GetSourceDestinationWiseBusApi;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnMapReadyCallback so setUpMapIfNeeded can hand this activity to getMapAsync and
 * receive the map in onMapReady.
 */
public class FromFavorateActivity extends AppCompatActivity implements
		GoogleMap.OnMarkerClickListener , OnMapReadyCallback {

	/**
	 * Null until onMapReady runs; while it is null, addNearByLocation returns without drawing
	 * anything.
	 */
	GoogleMap googleMap;
	/**
	 * Looked up once in setUpMapIfNeeded; once it is non-null, the lookup and getMapAsync are not
	 * repeated.
	 */
	SupportMapFragment supportMapFragment;

	private ImageView img_home;
	ImageView backBtn;
	ListView sorcDescStopsList;
	TextView titalTxt;
	SourceDescStopsAdapter sourceDescStopsAdapter;

	LinearLayout refreshMenuBtn, planJourneyBtn;
	DatabaseHandler databaseH;
	/**
	 * Chooses the screen opened after track details load: true after tapping a Running trip
	 * (AllStopsListActivity), false after a Yet To Confirm trip (AllStopsScheduleListActivity). It
	 * must be set before calllApi runs, because the track listener reads it only when the reply
	 * arrives.
	 */
	boolean flag = false;

	/**
	 * Receives the trips from GetFavorateBusList, which refreshBusList uses when only a favourite
	 * source id is stored.
	 */
	private GetFavorateBusList.BusTripListioner busTripListioner = new GetFavorateBusList.BusTripListioner() {

		@Override
		public void onNoBusFound(String msg) {
			AppUtill.showToestMessage(FromFavorateActivity.this, msg);

		}

		@Override
		public void onLoadFail() {

		}

		@Override
		public void onLoadBusTrip(ArrayList<BusTripInfo> busTripInfos) {

			// A null or empty reply shows no_trip; a non-empty reply in which no route matches the
			// filter shows bus_not_found instead.
			if (busTripInfos != null && busTripInfos.size() != 0) {
				ArrayList<BusTripInfo> busTripFilter = new ArrayList<BusTripInfo>();
				// Route numbers are compared with the stored FILTER_BY_ROUTE ignoring case, so a
				// route stored in lower case still matches an upper-case route number.
				final String FILTER_BY_ROUTE = PreferenceUtil
						.getPref(FromFavorateActivity.this).getString(
								"FILTER_BY_ROUTE", "");
				for (int index = 0; index < busTripInfos.size(); index++) {
					if (busTripInfos.get(index).getRouteNumber()
							.equalsIgnoreCase(FILTER_BY_ROUTE)) {
						busTripFilter.add(busTripInfos.get(index));
					}

				}
				if (busTripFilter.size() > 0) {
					// The filtered list must be stored before loadripAdapter runs, because
					// loadripAdapter reads it from BusApiModel; finding it non-empty makes it
					// build the adapter rather than call refreshBusList again.
					BusApiModel.getInstatnce().setBusTripInfos(busTripFilter);
					addNearByLocation(busTripFilter);
					loadripAdapter();
				} else {
					AppUtill.showToestMessage(FromFavorateActivity.this,
							getResources().getString(R.string.bus_not_found));
				}
			} else {
				AppUtill.showToestMessage(FromFavorateActivity.this,
						getResources().getString(R.string.no_trip));
			}

		}
	};

	/**
	 * Receives trips from GetSourceDestinationWiseBusApi, which refreshBusList uses when both
	 * favourite ids are stored; it filters by route the same way as busTripListioner but builds
	 * the adapter here directly.
	 */
	private GetSourceDestinationWiseBusApi.SourceDestinationWiseBusListioner sourceDestinationWiseBusListioner = new GetSourceDestinationWiseBusApi.SourceDestinationWiseBusListioner() {

		@Override
		public void onSourceDestinationWiseBusListionerList(
				ArrayList<BusTripInfo> busTripInfos) {
			final String FILTER_BY_ROUTE = PreferenceUtil
					.getPref(FromFavorateActivity.this).getString(
							"FILTER_BY_ROUTE", "");
			if (busTripInfos != null && busTripInfos.size() != 0) {
				ArrayList<BusTripInfo> busTripFilter = new ArrayList<BusTripInfo>();

				for (int index = 0; index < busTripInfos.size(); index++) {
					if (busTripInfos.get(index).getRouteNumber()
							.equalsIgnoreCase(FILTER_BY_ROUTE)) {
						busTripFilter.add(busTripInfos.get(index));
					}

				}
				if (busTripFilter.size() > 0) {
					PreferenceUtil
							.getPref(FromFavorateActivity.this)
							.edit()
							.putString("FILTER_BY_ROUTE", FILTER_BY_ROUTE)
							.apply();
					BusApiModel.getInstatnce().setBusTripInfos(busTripFilter);
					addNearByLocation(busTripFilter);
					sourceDescStopsAdapter = new SourceDescStopsAdapter(
							FromFavorateActivity.this, BusApiModel
									.getInstatnce().getBusTripInfos());
					sorcDescStopsList.setAdapter(sourceDescStopsAdapter);
					sourceDescStopsAdapter.notifyDataSetChanged();

				} else {
					AppUtill.showToestMessage(FromFavorateActivity.this,
							getResources().getString(R.string.bus_not_found));
				}
			} else {
				AppUtill.showToestMessage(FromFavorateActivity.this,
						getResources().getString(R.string.no_trip));

			}

		}

		// A failed load shows the same no_trip text as an empty reply, through a plain Toast
		// rather than AppUtill.
		@Override
		public void onLoadFail() {
			Toast.makeText(FromFavorateActivity.this,
					getResources().getString(R.string.no_trip),
					Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * Receives the stop-by-stop track of the tapped trip from GetBusTrackDetailApi, the request
	 * that calllApi starts.
	 */
	private GetBusTrackDetailApi.BustTrackListioner bustTrackListioner = new GetBusTrackDetailApi.BustTrackListioner() {
		

		@Override
		public void onLoadBusTrackList(ArrayList<BusTrackInfo> busTrackInfos) {
			ArrayList<BusTrackInfo> busTrackInfosUnCovered = new ArrayList<BusTrackInfo>();
			// Stores the full track and, separately, only the stops whose covered status is
			// notcovered (ignoring case), so the next screen can read both lists from BusApiModel.
			BusApiModel.getInstatnce().setBusTrackInfos(busTrackInfos);
			for (int index = 0; index < busTrackInfos.size(); index++) {
				if (busTrackInfos.get(index).getCoveredStatus()
						.equalsIgnoreCase("notcovered")) {
					busTrackInfosUnCovered.add(busTrackInfos.get(index));
				}

			}
			BusApiModel.getInstatnce().setBusTrackInfosUnCovered(
					busTrackInfosUnCovered);
			if (!flag) {
				Intent intent = new Intent(FromFavorateActivity.this,
						AllStopsScheduleListActivity.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent(FromFavorateActivity.this,
						AllStopsListActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onLoadFail() {

		}
	};

	/**
	 * Called on every resume and after busTripListioner stores trips. With no trips cached it
	 * starts a fresh query, so the first resume triggers the network load; otherwise it rebuilds
	 * the adapter from the cached trips without any request.
	 */
	private void loadripAdapter() {
		if (BusApiModel.getInstatnce().getBusTripInfos() == null
				|| BusApiModel.getInstatnce().getBusTripInfos().size() == 0) {
			refreshBusList();
		} else {
			sourceDescStopsAdapter = new SourceDescStopsAdapter(this,
					BusApiModel.getInstatnce().getBusTripInfos());
			sorcDescStopsList.setAdapter(sourceDescStopsAdapter);
			sourceDescStopsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_source_desc_stops);

		refreshMenuBtn = (LinearLayout) findViewById(R.id.refreshMenuBtn);
		planJourneyBtn = (LinearLayout) findViewById(R.id.planJourneyBtn);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		// The title comes from STATIONNAME in preferences and is empty when that key is unset.
		final String sourceName = PreferenceUtil.getPref(this).getString(
				"STATIONNAME", "");
		titalTxt = (TextView) findViewById(R.id.titalTxt);
		titalTxt.setText(sourceName);
		refreshMenuBtn.setOnClickListener(onRefreshBtnClicked);
		planJourneyBtn.setOnClickListener(onPlanJourneyBtnClicked);
		backBtn.setOnClickListener(onBackBtnClicked);

		sorcDescStopsList = (ListView) findViewById(R.id.sorcDescStopsList);
		databaseH = new DatabaseHandler(this);

		sorcDescStopsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A connection is required because every handled tap leads to a
						// track-details request; without one, only a no-connection message is
						// shown.
						if ((InternetReachability
								.hasConnection(FromFavorateActivity.this))) {
							// Statuses are compared as exact text, so case matters. A tap on a
							// Scheduled trip, or on any status other than Yet To Confirm or
							// Running, does nothing.
							if (!TextUtils.equals(
									BusApiModel.getInstatnce().getBusTripInfos()
											.get(position).getBusRunningStatus(),
									"Scheduled")) {

								if (TextUtils.equals(
										BusApiModel.getInstatnce().getBusTripInfos()
												.get(position)
												.getBusRunningStatus(),
										"Yet To Confirm")) {
									Toast.makeText(
											FromFavorateActivity.this,
											getResources().getString(
													R.string.bus_not_yet_scheduled),
											Toast.LENGTH_SHORT).show();
									// A Yet To Confirm trip still proceeds after the notice;
									// setting flag to false sends the track result to the schedule
									// list.
									flag = false;
									BusApiModel.getInstatnce().setTripInfo(
											BusApiModel.getInstatnce()
													.getBusTripInfos()
													.get(position));
									// BUSNO and ROUTENAME are saved for the following screens;
									// string concatenation turns a null value into the text null
									// rather than failing.
									PreferenceUtil
											.getPref(FromFavorateActivity.this)
											.edit()
											.putString(
													"BUSNO",
													""
															+ BusApiModel
																	.getInstatnce()
																	.getBusTripInfos()
																	.get(position)
																	.getRouteNumber())
											.apply();
									PreferenceUtil
											.getPref(FromFavorateActivity.this)
											.edit()
											.putString(
													"ROUTENAME",
													""
															+ BusApiModel
																	.getInstatnce()
																	.getBusTripInfos()
																	.get(position)
																	.getRoutName())
											.apply();
									calllApi();
								} else if (TextUtils.equals(BusApiModel.getInstatnce()
										.getBusTripInfos().get(position)
										.getBusRunningStatus(),
										"Running")) {
									// Setting flag to true makes the track result open the live
									// stops list.
									flag = true;
									BusApiModel.getInstatnce().setTripInfo(
											BusApiModel.getInstatnce()
													.getBusTripInfos()
													.get(position));
									PreferenceUtil
											.getPref(FromFavorateActivity.this)
											.edit()
											.putString(
													"BUSNO",
													""
															+ BusApiModel
																	.getInstatnce()
																	.getBusTripInfos()
																	.get(position)
																	.getRouteNumber())
											.apply();
									PreferenceUtil
											.getPref(FromFavorateActivity.this)
											.edit()
											.putString(
													"ROUTENAME",
													""
															+ BusApiModel
																	.getInstatnce()
																	.getBusTripInfos()
																	.get(position)
																	.getRoutName())
											.apply();
									calllApi();
								}

							}
						} else {
							InternetReachability
									.showToestMessageNoInterNetConnection(FromFavorateActivity.this);
						}

					}
				});

		// Map setup starts last; the map itself arrives later, asynchronously, in onMapReady.
		setUpMapIfNeeded();

	}

	// =====================google map================================ //

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (supportMapFragment == null) {
			// Try to obtain the map from the SupportMapFragment.
			supportMapFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_sorcDesc));
			// getMapAsync calls onMapReady on this activity once the map is ready; until then
			// googleMap stays null.
			supportMapFragment.getMapAsync(this);
		}
	}

	/**
	 * Redraws all markers. A coordinate that fails to parse stays 0, and a trip with both
	 * coordinates at 0 is treated as having no position. The camera moves to every plotted trip at
	 * zoom 8, so it ends on the last trip with a position. Nothing is drawn before the map is ready.
	 */
	private void addNearByLocation(ArrayList<BusTripInfo> busTrips) {
		// Can be called before the map exists; such early calls are covered later, when onMapReady
		// redraws from BusApiModel.
		if (googleMap == null)
			return;
		// Clearing first removes the markers of an earlier draw, including the search marker,
		// which is added again below.
		googleMap.clear();
		BitmapDescriptor sourceIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.bus_icon_);
		BitmapDescriptor otherIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.uncheck);

		if (busTrips != null && busTrips.size() != 0) {
			for (int i = 0; i < busTrips.size(); i++) {
				double latitute = 0;
				try {
					latitute = Double.parseDouble(busTrips.get(i).getLattitude());
				} catch (Exception e) {
				}

				double longitute = 0;
				try {
					longitute = Double.parseDouble(busTrips.get(i).getLongitude());
				} catch (Exception e) {
				}
				if (latitute == 0.0 && longitute == 0.0) {

					// No position for the first trip: fall back to a default view
					if (i == 0) {
						Location location = new Location("");
						location.setLatitude(20.269153);
						location.setLongitude(85.841728);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(location.getLatitude(), location
										.getLongitude()),
								8));
					}

				} else {
					LatLng sourceLate_Long = new LatLng(
							latitute,
							longitute);
					String busName = busTrips.get(i).getRoutName();
					// create marker

					MarkerOptions marker_sorce = new MarkerOptions().title(busName);

					// adding marker
					marker_sorce.position(sourceLate_Long);
					marker_sorce.icon(sourceIcon);
					googleMap.addMarker(marker_sorce);
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							sourceLate_Long, 8));

				}
			}

			// After the trip markers, a marker for the searched stop is added from
			// CURRENT_SEARCH_LAT and CURRENT_SEARCH_LONG. It appears only when at least one trip
			// was passed in, because this code sits inside the non-empty check.
			String searchLatText=PreferenceUtil.getPref(FromFavorateActivity.this).getString("CURRENT_SEARCH_LAT", "");
			String searchLongText=PreferenceUtil.getPref(FromFavorateActivity.this).getString("CURRENT_SEARCH_LONG", "");
			if (!TextUtils.isEmpty(searchLatText)
					&& !TextUtils.isEmpty(searchLongText)) {
				double searchLat = Double
						.valueOf(searchLatText);
				double searchLong = Double
						.valueOf(searchLongText);
				String stationName;
				// IS_CHANGED picks the marker title: STATIONNAMEMARATHI when it is true,
				// STATIONNAME otherwise.
				boolean ischanged=PreferenceUtil.getPref(FromFavorateActivity.this).getBoolean("IS_CHANGED",false);
				if(ischanged){
					stationName = PreferenceUtil
							.getPref(FromFavorateActivity.this)
							.getString("STATIONNAMEMARATHI", "");
				}else {
					stationName = PreferenceUtil
							.getPref(FromFavorateActivity.this)
							.getString("STATIONNAME", "");
				}

				// A coordinate of exactly 0 or an empty title suppresses the marker. The position
				// is read from preferences again rather than taken from searchLat and searchLong,
				// which gives the same values.
				if (searchLat != 0 && searchLong != 0
						&& !TextUtils.isEmpty(stationName)) {
					MarkerOptions marker = new MarkerOptions()
							.position(new LatLng(Double.valueOf(PreferenceUtil
									.getPref(
											FromFavorateActivity.this)
									.getString("CURRENT_SEARCH_LAT",
											"")),
									Double.valueOf(PreferenceUtil
											.getPref(
													FromFavorateActivity.this)
											.getString("CURRENT_SEARCH_LONG",
													"")))).title(stationName);
					marker.icon(otherIcon);
					// The marker uses the uncheck icon, unlike the bus markers, and showInfoWindow
					// opens its title at once without a tap.
					googleMap.addMarker(marker).showInfoWindow();
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The slide animations replace the default transition while the screen closes.
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		finish();
	}

	View.OnClickListener onRefreshBtnClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refreshBusList();

		}
	};
	View.OnClickListener onPlanJourneyBtnClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FromFavorateActivity.this,
					SourseDestinationNavigationActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener onBackBtnClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
			finish();

		}
	};

	/**
	 * Both ids default to 0 when unset. With both set, a source-to-destination search runs for the
	 * current date and time; with only the source set, the favourite list for the date is fetched;
	 * with no source id, no request is made and the list stays as it was. Date and time both come
	 * from a single Calendar reading.
	 */
	private void refreshBusList() {
		final int FAV_SEARCHE_SOURCE = PreferenceUtil
				.getPref(FromFavorateActivity.this).getInt("FAV_SOURCE_ID", 0);
		final int FAV_SEARCHE_DESTINATION = PreferenceUtil
				.getPref(FromFavorateActivity.this).getInt("FAV_DESCINATION_ID",
						0);
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the added 1 before formatting.
		final String searchDate = showDate(c.get(Calendar.YEAR),
				(c.get(Calendar.MONTH) + 1), c.get(Calendar.DAY_OF_MONTH));
		final String searchTime = showTime(c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), Calendar.AM_PM);

		if (FAV_SEARCHE_SOURCE != 0 && FAV_SEARCHE_DESTINATION != 0) {
			new GetSourceDestinationWiseBusApi(FromFavorateActivity.this)
					.executeSourceDestinationWiseBusList(
							"" + FAV_SEARCHE_SOURCE, ""
									+ FAV_SEARCHE_DESTINATION, "0", searchTime,
							searchDate, sourceDestinationWiseBusListioner);
		} else if (FAV_SEARCHE_SOURCE != 0 && FAV_SEARCHE_DESTINATION == 0) {
			new GetFavorateBusList(FromFavorateActivity.this)
					.executeNearByLocation("" + FAV_SEARCHE_SOURCE,
							searchDate, busTripListioner);
		}

	}

	/**
	 * Branches on the stored trip's status type, not on the status text tested in the click
	 * handler, and relies on the click handler having set the trip first. Running or scheduled
	 * types save ROUGHT_ID, ARRIVAL_TIME and ROUTE_ID and request the track with 1; yet to confirm
	 * saves only the first two and requests with 0. Any other type sends nothing, so no screen
	 * opens.
	 */
	private void calllApi() {
		if (BusApiModel.getInstatnce().getTripInfo().getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.RUNNING
				|| BusApiModel.getInstatnce().getTripInfo()
						.getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.SCHEDULED) {
			PreferenceUtil
					.getPref(FromFavorateActivity.this)
					.edit()
					.putString(
							"ROUGHT_ID",
							""
									+ BusApiModel.getInstatnce().getTripInfo()
											.getTripId()).apply();

			PreferenceUtil
					.getPref(FromFavorateActivity.this)
					.edit()
					.putString(
							"ARRIVAL_TIME",
							""
									+ BusApiModel.getInstatnce().getTripInfo()
											.getArrivalTime()).apply();

			PreferenceUtil
					.getPref(FromFavorateActivity.this)
					.edit()
					.putString(
							"ROUTE_ID",
							""
									+ BusApiModel.getInstatnce().getTripInfo()
											.getRoutId()).apply();
			new GetBusTrackDetailApi(FromFavorateActivity.this).executeList(
					""
							+ BusApiModel.getInstatnce().getTripInfo()
									.getTripId(), "1",
					BusApiModel.getInstatnce().getTripInfo().getArrivalTime(),
					bustTrackListioner);
		} else if (BusApiModel.getInstatnce().getTripInfo()
				.getBusRunningStatsType() == BusTripInfo.BusRunningStatsType.YET_TO_CONFIRM) {

			PreferenceUtil
					.getPref(FromFavorateActivity.this)
					.edit()
					.putString(
							"ROUGHT_ID",
							""
									+ BusApiModel.getInstatnce().getTripInfo()
											.getTripId()).apply();

			PreferenceUtil
					.getPref(FromFavorateActivity.this)
					.edit()
					.putString(
							"ARRIVAL_TIME",
							""
									+ BusApiModel.getInstatnce().getTripInfo()
											.getArrivalTime()).apply();

			new GetBusTrackDetailApi(FromFavorateActivity.this).executeList(
					""
							+ BusApiModel.getInstatnce().getTripInfo()
									.getTripId(), "0", BusApiModel
							.getInstatnce().getTripInfo().getArrivalTime(),
					bustTrackListioner);
		}
	}

	/**
	 * Joins year, month and day with hyphens, passing month and day through
	 * AppUtill.convertTwoDegit; monthOfYear must already count from 1.
	 */
	private String showDate(int year, int monthOfYear, int dayOfMonth) {
		return new StringBuilder().append(year).append("-")
				.append(AppUtill.convertTwoDegit((monthOfYear))).append("-")
				.append(AppUtill.convertTwoDegit(dayOfMonth)).toString();

	}

	/**
	 * Converts a 24-hour clock to twelve-hour text. Hour 15 with minute 5 gives
	 * convertTwoDegit(3), a colon, convertTwoDegit(5) and pm. Hour 12 gives 12 with pm, hour 0
	 * gives 12 with am, and hours 1 to 11 keep their value with am.
	 */
	private String showTime(int hour, int min, int sec) {
		if (hour > 12) {
			return new StringBuilder()
					.append(AppUtill.convertTwoDegit((hour - 12))).append(":")
					.append(AppUtill.convertTwoDegit(min)).append(" pm")
					.toString();
		} else if (hour == 12) {
			return new StringBuilder().append("12").append(":")
					.append(AppUtill.convertTwoDegit(min)).append(" pm")
					.toString();
		} else if (hour < 12) {
			if (hour == 0) {
				return new StringBuilder().append("12").append(":")
						.append(AppUtill.convertTwoDegit(min)).append(" am")
						.toString();
			} else {
				return new StringBuilder()
						.append(AppUtill.convertTwoDegit(hour)).append(":")
						.append(AppUtill.convertTwoDegit(min)).append(" am")
						.toString();
			}
		}
		return "";
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		if (googleMap != null) {
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			addNearByLocation(BusApiModel.getInstatnce().getBusTripInfos());
		}
	}

	@Override
	protected void onResume() {
		// Each resume either reuses the cached trips or queries again, so returning from a stop
		// screen shows the list still held in BusApiModel.
		super.onResume();
		loadripAdapter();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
