/*
 * Lists the stops of one route, whose id, number and name arrive as String extras "routeid",
 * "routeno" and "routename". onCreate puts the number and name into the toolbar and, when a route
 * id is present, requests the route's station list. callInterface turns each JSON entry into a
 * StopsInfo in dataModels. A list of one to seven stops is shown whole; a longer one is collapsed
 * by showInbetweenData into seven rows: the first three stops, a placeholder row counting the
 * hidden stops, and the last three. Tapping the placeholder shows the full list and reveals
 * collapseview, which collapses it again.
 */
package bbsr.crut.mobus.tracker;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.adapter.StopNameAdapter;
import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.api.been.StopsInfo;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.customViews.CustomTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class All_RoutesByStops extends AppCompatActivity {
    ListView stoplist;
    TextView txtnostopavailable, collapseview;
    private ImageView img_home;
    /**
     * Replaced on each successful reply; Temp_dataModels is reused, and showInbetweenData clears
     * it each time it runs.
     */
    ArrayList<StopsInfo> dataModels;
    ArrayList<StopsInfo> Temp_dataModels = new ArrayList<StopsInfo>();
    StopNameAdapter stopNameAdapter;
    /**
     * Empty until onCreate reads the extras; Bundle.get returns null for a missing key, so a field
     * can become null, which the route id check allows for.
     */
    String strRouteID = "", strRouteNo = "", strRouteName = "";

    ApiCallListener.ApiCallInterface callInterface = new ApiCallListener.ApiCallInterface() {
        @Override
        public void onSuccess(String response, String requestName) {
            if (TextUtils.equals(requestName, "GetStationListByRoute")) {
                try {
                    System.out.println("GetRouteListByStation Response : " + response);
                    // When the body is not valid JSON nothing changes, and the no-stop text from
                    // onCreate stays visible.
                    if (AppUtill.isJSONValid(response.toString())) {
                        dataModels = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++) {


                            JSONObject jsonObj = jsonArray.getJSONObject(i);


                            StopsInfo stopsInfo = new StopsInfo();
                            // Every field, including ids and coordinates, is read with getString,
                            // which turns a JSON number into its text form.
                            if (jsonObj.has("RouteId") && !jsonObj.isNull("RouteId")) {

                                stopsInfo.setRouteId(jsonObj.getString("RouteId"));
                            }
                            if (jsonObj.has("RouteName") && !jsonObj.isNull("RouteName")) {
                                stopsInfo.setRouteName(jsonObj.getString("RouteName"));
                            }
                            if (jsonObj.has("StationId") && !jsonObj.isNull("StationId")) {

                                stopsInfo.setStationID(jsonObj.getString("StationId"));
                            }
                            if (jsonObj.has("StationName") && !jsonObj.isNull("StationName")) {
                                stopsInfo.setStationName(jsonObj.getString("StationName"));
                            }
                            if (jsonObj.has("StationLat") && !jsonObj.isNull("StationLat")) {

                                stopsInfo.setLattitude(jsonObj.getString("StationLat"));
                            }
                            if (jsonObj.has("StationLon") && !jsonObj.isNull("StationLon")) {
                                stopsInfo.setLongitude(jsonObj.getString("StationLon"));
                            }


                            dataModels.add(stopsInfo);


                        }


                        // With 7 stops the whole list is shown. With 8 the summary shows stops 0
                        // to 2, a "(2 stops )" row, and stops 5 to 7. An empty list also takes the
                        // else branch.
                        if (dataModels.size() > 0 && dataModels.size() <= 7) {
                            stoplist.setVisibility(View.VISIBLE);
                            txtnostopavailable.setVisibility(View.GONE);
                            stopNameAdapter = new StopNameAdapter(All_RoutesByStops.this, dataModels);
                            stoplist.setAdapter(stopNameAdapter);
                        } else {
                            // Long routes start collapsed to the first and last three stops
                            showInbetweenData();

                            stoplist.setVisibility(View.VISIBLE);
                            txtnostopavailable.setVisibility(View.GONE);

                            // Registered on each reply that takes this branch; collapsing rebuilds
                            // the summary and hides the button again.
                            collapseview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    showInbetweenData();
                                    collapseview.setVisibility(View.GONE);

                                }
                            });


                            // Only the placeholder row built in showInbetweenData has
                            // between_station set in this class, so a tap on it expands the list
                            // to every stop.
                            stoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                    if (stopNameAdapter.stopsInfos != null && stopNameAdapter.stopsInfos.get(i).getBetween_station() != null) {
                                        stopNameAdapter = new StopNameAdapter(All_RoutesByStops.this, dataModels);
                                        stoplist.setAdapter(stopNameAdapter);
                                        // Once the full list is shown, collapseview becomes
                                        // visible so the user can fold it back.
                                        collapseview.setVisibility(View.VISIBLE);
                                    }
                                }

                            });
                        }


                    }
                } catch (Exception e) {

                }

            }
        }

        @Override
        public void onFail(String response, String requestName) {
            // A failed call is only logged, so the no-stop text set in onCreate remains.
            System.out.println("GetRouteListByStation  : onFail");


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_stops);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            strRouteID = (String) extras.get("routeid");
            strRouteNo = (String) extras.get("routeno");
            strRouteName = (String) extras.get("routename");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable backicon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            backicon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backicon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            CustomTextview txt_toolbar_title = toolbar.findViewById(R.id.txt_toolbar_title);
            CustomTextview txt_toolbar_title_routename = toolbar.findViewById(R.id.txt_toolbar_title_routename);
            txt_toolbar_title.setText("" + strRouteNo);
            txt_toolbar_title_routename.setText(strRouteName);
            txt_toolbar_title.setTextSize(15.0f);
        }
        stoplist = (ListView) findViewById(R.id.stoplist);
        txtnostopavailable = (TextView) findViewById(R.id.txtnostopavailable);
        collapseview = (TextView) findViewById(R.id.collapseview);
        stoplist.setVisibility(View.GONE);
        // The no-stop text is visible until a reply arrives, so with no route id it stays shown.
        txtnostopavailable.setVisibility(View.VISIBLE);
        // The request is sent only for a non-null, non-empty route id; otherwise the screen keeps
        // its empty state.
        if (strRouteID != null && !strRouteID.equalsIgnoreCase("")) {
            Map<String, String> mapParameter = new HashMap<>();
            mapParameter.put("routeid", strRouteID);
            System.out.println("GetStationListByRoute Parameters : " + mapParameter.toString());
            ApiCallListener mApiCallListener = new ApiCallListener(this);
            mApiCallListener.executeApiCall(mapParameter, "https://transit.example/TransistService.asmx/GetStationListByRoute", "GetStationListByRoute", callInterface);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the seven-row summary from dataModels: indices 0, 1 and 2, a placeholder, and the
     * last three. The six shown stops are distinct only when there are at least six, and fewer
     * than three makes get throw. With 10 stops the rows are 0, 1, 2, "(4 stops )", 7, 8 and 9.
     */
    private void showInbetweenData() {
        Temp_dataModels.clear();

        Temp_dataModels.add(dataModels.get(0));
        Temp_dataModels.add(dataModels.get(1));
        Temp_dataModels.add(dataModels.get(2));
        StopsInfo stopsInfo = new StopsInfo();
        // The placeholder keeps the hidden count as text; this non-null between_station is what
        // the item click listener checks.
        stopsInfo.setBetween_station("" + (dataModels.size() - 6));
        stopsInfo.setStationName("(" + (dataModels.size() - 6) + " stops )");
        Temp_dataModels.add(stopsInfo);

        Temp_dataModels.add(dataModels.get(dataModels.size() - 3));
        Temp_dataModels.add(dataModels.get(dataModels.size() - 2));
        Temp_dataModels.add(dataModels.get(dataModels.size() - 1));


        // A new adapter is built each time rather than updating the old one, so stopNameAdapter
        // always points at what the list currently shows.
        stopNameAdapter = new StopNameAdapter(All_RoutesByStops.this, Temp_dataModels);
        stoplist.setAdapter(stopNameAdapter);


    }
}
