/*
 * Lets the user pick a source or destination stop and returns it to the caller through setResult.
 * The "key" extra picks the mode. "fromSource" builds the choices from BusApiModel's uncovered
 * stops; any other value, including none, keeps the entries of the shared route-wise list that are
 * not flagged as previously selected. Both modes replace BusApiModel's route-wise list with the
 * new list. The adapter and the click handler then read that shared list, so a tapped row's
 * position indexes straight into it.
 */
package bbsr.crut.mobus.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.adapter.StopsNameAdapter;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.been.RouteWiseStationList;

import java.util.ArrayList;

public class StopsListActivity extends AppCompatActivity {

ListView stopsListView;
    ArrayList<RouteWiseStationList> routeWiseStationLists;
    StopsNameAdapter stopsNameAdapter;
    ImageView backBtn;
    TextView titalTxt;
    String getKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stops_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getKey= extras.getString("key");
            System.out.println("getKey : "+getKey);
        }

        // TextUtils.equals accepts a null key, so a missing extra falls through to the destination
        // branch.
        if(TextUtils.equals(getKey,"fromSource")) {
            routeWiseStationLists = new ArrayList<RouteWiseStationList>();
            // At least two uncovered stops are needed. With one or none, a toast is shown and
            // finish() is called, but finish() only schedules the close, so addViews still runs
            // below.
            if (BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size() > 1) {
                for (int i = 0; i < BusApiModel.getInstatnce().getBusTrackInfosUnCovered().size(); i++) {

                    System.out.println("stops Status : " + BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(i).getCoveredStatus() + "stops Name : " + BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(i).getLocationName() + " station Id : " + BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(i).getStationId());
                    RouteWiseStationList stationListDetail = new RouteWiseStationList();

                    // Each new entry takes its index in the uncovered list as its id and starts
                    // unflagged.
                    stationListDetail.setId(i);
                    stationListDetail.setStationName(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(i).getLocationName());
                    stationListDetail.setStationId(BusApiModel.getInstatnce().getBusTrackInfosUnCovered().get(i).getStationId());
                    stationListDetail.setPreviousSelected(false);
                    routeWiseStationLists.add(stationListDetail);
                }
                BusApiModel.getInstatnce().setRouteWiseStationLists(routeWiseStationLists);
            } else{
                Toast.makeText(StopsListActivity.this,"Bus reached to last stop.You can't book ticket.",Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            routeWiseStationLists = new ArrayList<RouteWiseStationList>();
            // Entries flagged as previously selected are dropped, but the rest keep their original
            // index as id. Example: with four stops where index 0 is flagged, the new list holds
            // three entries with ids 1, 2 and 3.
            for (int i = 0; i < BusApiModel.getInstatnce().getRouteWiseStationLists().size(); i++) {

                System.out.println("stops Status : " + BusApiModel.getInstatnce().getRouteWiseStationLists().get(i).getCoveredStatus() + "stops Name : " + BusApiModel.getInstatnce().getRouteWiseStationLists().get(i).getStationName() + " station Id : " + BusApiModel.getInstatnce().getRouteWiseStationLists().get(i).getStationId());

                if (!BusApiModel.getInstatnce().getRouteWiseStationLists().get(i).isPreviousSelected()) {
                    RouteWiseStationList stationListDetail = new RouteWiseStationList();

                    stationListDetail.setId(i);
                    stationListDetail.setStationName(BusApiModel.getInstatnce().getRouteWiseStationLists().get(i).getStationName());
                    stationListDetail.setStationId(BusApiModel.getInstatnce().getRouteWiseStationLists().get(i).getStationId());
                    stationListDetail.setPreviousSelected(false);

                    routeWiseStationLists.add(stationListDetail);
                }


            }
            // An empty result means every entry was flagged, so there is no destination left to
            // offer.
            if (routeWiseStationLists != null && routeWiseStationLists.size() > 0) {
                BusApiModel.getInstatnce().setRouteWiseStationLists(routeWiseStationLists);
            } else{
                Toast.makeText(StopsListActivity.this,"From station can't be last stop.",Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        addViews();
    }
    private void addViews() {

        stopsListView = (ListView)findViewById(R.id.stopsListView) ;
        titalTxt = (TextView)findViewById(R.id.titalTxt) ;
        backBtn = (ImageView)findViewById(R.id.backBtn) ;

        if(TextUtils.equals(getKey,"fromSource")) {
            titalTxt.setText("Select Source");
        } else {
            titalTxt.setText("Select Destination");
        }

        stopsListView.setOnItemClickListener(onListStopsClicked);
        backBtn.setOnClickListener(onBackBtnClicked);
        // The adapter reads the shared list that onCreate just replaced, not the local field.
        stopsNameAdapter = new StopsNameAdapter(StopsListActivity.this, BusApiModel.getInstatnce().getRouteWiseStationLists());
        stopsListView.setAdapter(stopsNameAdapter);
    }
    View.OnClickListener onBackBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StopsListActivity.this.finish();
        }
    };

    AdapterView.OnItemClickListener onListStopsClicked=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row position doubles as an index into the shared list, which works only because
            // the adapter shows that same list in the same order.
            RouteWiseStationList selectedStation = BusApiModel.getInstatnce().getRouteWiseStationLists().get(position);

            System.out.println("Station id : "+selectedStation.getStationId()+" stationName : "+selectedStation.getStationName()+" id : "+selectedStation.getId()+" flag : "+selectedStation.isPreviousSelected());
            // A flagged stop is refused with a toast, and the screen stays open for another pick.
            if(selectedStation.isPreviousSelected()){
                Toast.makeText(StopsListActivity.this, "Please select proper destination.",Toast.LENGTH_SHORT).show();

            } else {
                Intent data=new Intent();
                // The caller reads the chosen stop back from the result under "city_name".
                data.putExtra("city_name", selectedStation);
                setResult(RESULT_OK,data);
                finish();
            }
        }
    };
}
