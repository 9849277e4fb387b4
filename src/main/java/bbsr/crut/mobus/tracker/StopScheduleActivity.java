/*
 * Shows the timetable for one stop. onCreate reads the stop's id and name from the launching
 * intent and takes the route id from the shared BusApiModel trip info. When that id is zero, it
 * uses the "ROUTE_ID" preference instead. It then asks StopScheduleApi for that stop and route on
 * the travel date from the model's pass parameters. The reply comes back through
 * bushScheduleListioner, which fills the list or shows a toast. The toolbar shows the bus number
 * and route name saved in preferences.
 */
package bbsr.crut.mobus.tracker;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.adapter.StopScheduleAdapter;
import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.StopScheduleApi;
import bbsr.crut.mobus.api.been.StopsInfo;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.utils.PreferenceUtil;

import java.util.ArrayList;

public class StopScheduleActivity extends AppCompatActivity{

    ListView stopSchedulingList;
    DatabaseHandler databaseH;
    String stationId,locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stop_schedule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if(toolbar != null){
            TextView toolbar_title = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
            ImageView toolbar_home = (ImageView) toolbar.findViewById(R.id.toolbar_home);
            TextView txt_toolbar_title_routename = (TextView) toolbar.findViewById(R.id.txt_toolbar_title_routename);

            // Missing "BUSNO" or "ROUTENAME" preferences come back as "", so the toolbar labels
            // show blank rather than failing.
            String strBusNo = PreferenceUtil.getPref(this).getString("BUSNO", "");
            String routeName =PreferenceUtil.getPref(this).getString("ROUTENAME", "");

            toolbar_title.setText(strBusNo + "");
            txt_toolbar_title_routename.setText(routeName + "");
            toolbar_title.setTextSize(15);
        }

        databaseH = new DatabaseHandler(this);
        stopSchedulingList= findViewById(R.id.stopSchedulingList);
        Bundle extras = getIntent().getExtras();
        // Without extras, stationId stays null, so Integer.valueOf(stationId) below throws and the
        // catch closes the screen.
        if (extras != null) {
            stationId = extras.getString("stationId");
            locationName = extras.getString("locationName");
            System.out.println("stationId : "+stationId+" locationName : "+locationName);
        }

        try {
            // A route id of 0 counts as unset, and the saved preference is parsed instead. Any
            // exception in this block closes the activity without a message, for example an empty
            // "ROUTE_ID" preference or a non-numeric stationId.
            int route_id =BusApiModel.getInstatnce().getTripInfo().getRoutId();
            if(route_id==0)
                route_id= Integer.valueOf(PreferenceUtil.getPref(this).getString("ROUTE_ID", ""));

            StopScheduleApi stopScheduleApi=new StopScheduleApi(this);
            stopScheduleApi.executeStopScheduleApi(BusApiModel.getInstatnce().getPassParamiter().getDojDate(), Integer.valueOf(stationId), route_id,bushScheduleListioner);
        }catch (Exception e){
            finish();
        }

    }
    /**
     * The API calls this listener with the result. A null or empty list only shows "Route not
     * found" and leaves the list empty. The adapter also gets the stop id and name, so it can
     * relate rows to the chosen stop.
     */
    private StopScheduleApi.StopScheduleListioner bushScheduleListioner = new StopScheduleApi.StopScheduleListioner() {


        @Override
        public void onLoadBusSchedule(ArrayList<StopsInfo> locationsList) {

            if(locationsList!=null && locationsList.size()>0) {

                StopScheduleAdapter stopScheduleAdapter = new StopScheduleAdapter(StopScheduleActivity.this,locationsList,stationId,locationName);
                stopSchedulingList.setAdapter(stopScheduleAdapter);

            } else {
                Toast.makeText(StopScheduleActivity.this,"Route not found",Toast.LENGTH_SHORT).show();
            }
        }

        // On a failed load the screen stays open with an empty list and a toast.
        @Override
        public void onLoadFail() {
            Toast.makeText(StopScheduleActivity.this,getResources().getString(R.string.schedule_time_not_available),Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Activity's own options
        switch (id){
            case android.R.id.home:
                // The back action runs first and finish() follows, so the up arrow always closes
                // this screen.
                onBackPressed();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
