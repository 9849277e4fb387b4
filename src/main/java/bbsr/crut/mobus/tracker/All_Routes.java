/*
 * Shows every bus route, grouped by route number, and lets the user mark routes as favourites or
 * open a route's stop list. onCreate builds the toolbar, hides the list and the empty-text view,
 * starts a progress dialog and requests the route list with depotid "-1". The reply reaches
 * callInterface, which closes the dialog and groups the JSON entries into an insertion-ordered map
 * keyed by RouteNo. It flags each entry whose RouteId BusTripIO already stores as a favourite,
 * then hands the map to RouteNameAdapter together with favItemClick. favItemClick toggles a
 * route's stored favourite state, or opens All_RoutesByStops for the tapped route.
 */
package bbsr.crut.mobus.tracker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.adapter.RouteNameAdapter;
import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.api.been.FavorateInfo;
import bbsr.crut.mobus.api.been.RouteInfo;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.constant.io.BusTripIO;
import bbsr.crut.mobus.customViews.CustomTextview;
import bbsr.crut.mobus.customprogressdialog.ProgressDialogController;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class All_Routes extends AppCompatActivity {
    /**
     * Created in onCreate and started just before the request; both onSuccess and onFail finish it
     * first, so the dialog closes whatever the reply is.
     */
    private ProgressDialogController mProgressDialogController;

    ListView routelist;
    TextView txtnorouteavailable;
    private ImageView img_home;
    RouteNameAdapter routeNameAdapter;
    Button networkPhase_oneBtn;

    /**
     * One callback serves every request from this screen; requestName tells replies apart, and
     * only "GetRouteListByStation" is handled.
     */
    ApiCallListener.ApiCallInterface callInterface = new ApiCallListener.ApiCallInterface() {
        @Override
        public void onSuccess(String response, String requestName) {
            // Finishing before parsing means a parse exception further down still leaves the
            // dialog closed.
            mProgressDialogController.finishProgress();
            if (TextUtils.equals(requestName, "GetRouteListByStation")) {
                try {
                    // A body that is not valid JSON skips parsing entirely; both views then stay
                    // hidden as onCreate left them unless the body is the quoted string "500".
                    if (AppUtill.isJSONValid(response.toString())) {
                        JSONArray routelistarray;

                        // A LinkedHashMap keeps route numbers in the order they first appear in
                        // the response, so the adapter shows groups in server order.
                        Map<String, ArrayList<RouteInfo>> routesByNo = new LinkedHashMap<>();

                        routelistarray = new JSONArray(response);
                        // For each entry i the whole array is scanned again for entries with the
                        // same RouteNo, so a number that appears k times is grouped k times. For
                        // entries [A, B, A] the group A is built at i=0 and at i=2 from entries 0
                        // and 2. The second put replaces the first with the same content, and the
                        // key order stays A, B.
                        for (int i = 0; i < routelistarray.length(); i++) {
                            // A fresh list per outer entry, so a rebuilt group never carries items
                            // over from an earlier pass.
                            ArrayList<RouteInfo> routesWithSameNo = new ArrayList<>();
                            JSONObject jsonObject = routelistarray.getJSONObject(i);
                            String strKey;
                            // An entry with no RouteNo starts no group; the null test inside the
                            // inner loop keeps it out of every other group too.
                            if (jsonObject.has("RouteNo") && !jsonObject.isNull("RouteNo")) {
                                strKey = jsonObject.getString("RouteNo");
                                // Collect every entry sharing this route number
                                for (int j = 0; j < routelistarray.length(); j++) {
                                    JSONObject json = routelistarray.getJSONObject(j);
                                    RouteInfo routeInfo = new RouteInfo();
                                    // A missing RouteNo gives null, which matches no group, so
                                    // only that entry is left out.
                                    String strIfKey = json.optString("RouteNo", null);
                                    if (TextUtils.equals(strIfKey, strKey)) {
                                        routeInfo.setRouteNo(strIfKey);
                                        // Only an entry with a RouteId gets an id and a favourite
                                        // flag; without one, neither setter is called and
                                        // RouteInfo keeps its own defaults.
                                        if (json.has("RouteId") && !json.isNull("RouteId")) {
                                            int routeId = json.getInt("RouteId");
                                            routeInfo.setRouteId(routeId);


                                            // BusTripIO returns -1 for a route that is not stored,
                                            // and any other value counts as a favourite. The flag
                                            // lets the adapter mark favourites without looking
                                            // them up again.
                                            if (BusTripIO.getInstance(All_Routes.this).getAllFaourite(routeId) != -1)// Favorite already exists
                                            {routeInfo.setFavouriteItem(1);}
                                            else
                                            {routeInfo.setFavouriteItem(0);}
                                        }
                                        // Each optional field is copied only when it is present
                                        // and non-null, so an absent field leaves the RouteInfo
                                        // default rather than throwing.
                                        if (json.has("RouteName") && !json.isNull("RouteName")) {
                                            routeInfo.setRouteName(json.getString("RouteName"));
                                        }
                                        if (json.has("fromStation") && !json.isNull("fromStation")) {
                                            routeInfo.setFromStationName(json.getString("fromStation"));
                                        }
                                        if (json.has("toStation") && !json.isNull("toStation")) {
                                            routeInfo.setToStationName(json.getString("toStation"));
                                        }
                                        if (json.has("fromStationId") && !json.isNull("fromStationId")) {
                                            // getInt throws when the value cannot be read as a
                                            // number, which ends the whole parse in the catch
                                            // block below.
                                            routeInfo.setFromStationId(json.getInt("fromStationId"));
                                        }
                                        if (json.has("toStationId") && !json.isNull("toStationId")) {
                                            routeInfo.setToStationId(json.getInt("toStationId"));
                                        }
                                        if (json.has("routeTypeName") && !json.isNull("routeTypeName")) {
                                            routeInfo.setRouteTypeName(json.getString("routeTypeName").toString());
                                        }

                                        routesWithSameNo.add(routeInfo);
                                    }
                                }
                                // Stored after the inner scan, so the group holds every matching
                                // entry in array order.
                                routesByNo.put(strKey, routesWithSameNo);
                            }
                        }

                        // The map is empty when the array is empty or no entry has a RouteNo, and
                        // then only the no-route text is shown.
                        if (routesByNo.size() > 0) {
                            routelist.setVisibility(View.VISIBLE);
                            txtnorouteavailable.setVisibility(View.GONE);
                            // favItemClick is passed in so that row taps and favourite taps come
                            // back to this activity.
                            routeNameAdapter = new RouteNameAdapter(All_Routes.this, routesByNo, favItemClick);
                            routelist.setAdapter(routeNameAdapter);
                        } else {
                            routelist.setVisibility(View.GONE);
                            txtnorouteavailable.setVisibility(View.VISIBLE);

                        }
                    } else {
                        if (TextUtils.equals(response, "\"500\"")) {
                            Toast.makeText(All_Routes.this, "Server error", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    // Any exception shows the no-route text but leaves the list's visibility as it
                    // was.
                    txtnorouteavailable.setVisibility(View.VISIBLE);
                }


            }
        }

        @Override
        public void onFail(String response, String requestName) {
            // A failed call only closes the dialog, so both views stay hidden as set in onCreate.
            mProgressDialogController.finishProgress();


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_route_detail);
        mProgressDialogController = new ProgressDialogController(getSupportFragmentManager());
        mProgressDialogController.setMessageResource(R.string.please_wait);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable backicon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            // The back arrow is tinted white before it becomes the up indicator.
            backicon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backicon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            TextView txt_toolbar_title = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
            img_home = (ImageView) toolbar.findViewById(R.id.toolbar_home);
            txt_toolbar_title.setText(getResources().getString(R.string.allroute));
            txt_toolbar_title.setTextSize(15.0f);
        }
        routelist = (ListView) findViewById(R.id.routelist);
        txtnorouteavailable = (TextView) findViewById(R.id.txtnorouteavailable);

        networkPhase_oneBtn = findViewById(R.id.networkPhase_oneBtn);
        networkPhase_oneBtn.setOnClickListener(onNWOneClicked);


        // Both views stay hidden until the reply decides which one to show.
        routelist.setVisibility(View.GONE);
        txtnorouteavailable.setVisibility(View.GONE);

        mProgressDialogController.startProgress();
        Map<String, String> mapParameter = new HashMap<>();

        mapParameter.put("depotid", "-1");
        ApiCallListener mApiCallListener = new ApiCallListener(this);


        // The third argument is the name echoed back as requestName, so it must match the string
        // checked in onSuccess.
        mApiCallListener.executeApiCall(mapParameter, "https://transit.example/TransistService.asmx/GetRouteListByStation_updown", "GetRouteListByStation", callInterface);


    }

    /**
     * Parses a JSON array into RouteInfo objects, mapping each whole entry by field name through
     * Gson. Entries without a RouteName, or with an empty or "N/A" name, are dropped. Any
     * exception stops the loop and returns whatever was collected up to that point.
     */
    private ArrayList<RouteInfo> removeRoutes(String responseArray) {

        ArrayList<RouteInfo> objRouteList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(responseArray);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("RouteName") && !jsonObject.isNull("RouteName")) {
                    String strRouteName = jsonObject.getString("RouteName");
                    System.out.println("routeName : " + strRouteName + " position : " + i);
                    if (TextUtils.isEmpty(strRouteName) || TextUtils.equals(strRouteName, "N/A")) {

                    } else {
                        System.out.println("routeName _: " + strRouteName + " position : " + i);

                        RouteInfo routeInfo = new Gson().fromJson(jsonObject.toString(), RouteInfo.class);
                        objRouteList.add(routeInfo);


                    }
                }
            }
        } catch (Exception e) {

        }
        // Gson serialises a String as a quoted, escaped JSON string literal, so this logs the raw
        // response in quotes.
        System.out.println("response : " + new Gson().toJson(responseArray));



        return objRouteList;
    }

    /**
     * Stops showSettingsAlert from showing a second dialog while one is open; the dismiss listener
     * sets it back to false.
     */
    boolean dialogShownOnce = false;

    /**
     * Builds a full-screen dialog and then toggles the route's favourite state. A stored route is
     * removed and the dialog text becomes the removal message; otherwise a new FavorateInfo is
     * written and the layout's own text stays. The toggle runs even when the flag keeps the dialog
     * from showing.
     */
    public void showSettingsAlert(final RouteInfo info) {

        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_favourite);
        // A dialog built just now is never showing yet, so only dialogShownOnce decides whether it
        // appears.
        if (!dialog.isShowing()) {
            if (!dialogShownOnce) {
                dialog.show();
                dialogShownOnce = true;
            }
        }

        final int routeId = info.getRouteId();
        int results = BusTripIO.getInstance(All_Routes.this).getAllFaourite(routeId);
        CustomTextview dialog_textview = dialog.findViewById(R.id.dialog_textview);

        if (results != -1)// Favorite already exists
        {
            BusTripIO.getInstance(All_Routes.this).removeFavouriteRoute(routeId);
            dialog_textview.setText(getResources().getString(R.string.remove_in_favlist));
        } else {
            // Copies both station ids, the from-station name, and the route id, number and name
            // from the tapped route.
            FavorateInfo objRouteItem = new FavorateInfo();
            objRouteItem.setFromStationId(info.getFromStationId());
            objRouteItem.setFromStationName(info.getFromStationName());
            objRouteItem.setToStationId(info.getToStationId());
            objRouteItem.setRouteId(routeId);
            objRouteItem.setRouteNumber(info.getRouteNo());
            objRouteItem.setRouteName(info.getRouteName());
            BusTripIO.getInstance(All_Routes.this).writeFavouriteRoutes(objRouteItem);

        }

        // Clearing the flag on dismiss lets the next call show a dialog again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShownOnce = false;
            }
        });

        Button btnok = dialog.findViewById(R.id.dialog_btnok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the listener above and clears dialogShownOnce.
                dialog.dismiss();

            }
        });
    }

    /**
     * Receives the row callbacks from RouteNameAdapter: SetFav for the favourite control and
     * onclick for the row itself.
     */
    RouteNameAdapter.FavItemClick favItemClick = new RouteNameAdapter.FavItemClick() {
        @Override
        public void SetFav(RouteInfo routeInfo) {

            int routeID = routeInfo.getRouteId();
            int results = BusTripIO.getInstance(All_Routes.this).getAllFaourite(routeID);
            if (results != -1)// Favorite already exists
            {
                BusTripIO.getInstance(All_Routes.this).removeFavouriteRoute(routeID);
                customToast(getResources().getString(R.string.remove_in_favlist));
            } else {
                customToast(getResources().getString(R.string.requested_route_set_as));
                FavorateInfo objRouteItem = new FavorateInfo();
                objRouteItem.setFromStationId(routeInfo.getFromStationId());
                objRouteItem.setFromStationName(routeInfo.getFromStationName());
                objRouteItem.setToStationId(routeInfo.getToStationId());
                objRouteItem.setRouteId(routeID);
                objRouteItem.setRouteNumber(routeInfo.getRouteNo());
                objRouteItem.setRouteName(routeInfo.getRouteName());
                BusTripIO.getInstance(All_Routes.this).writeFavouriteRoutes(objRouteItem);

            }
        }

        @Override
        public void onclick(RouteInfo info) {
            int routeID = info.getRouteId();
            String Route_No = info.getRouteNo();
            String routeName = info.getRouteName();
            Intent intent = new Intent(All_Routes.this, All_RoutesByStops.class);
            intent.putExtra("routeid", "" + routeID);
            intent.putExtra("routeno", Route_No);
            intent.putExtra("routename", routeName);
            startActivity(intent);

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts like the back button and then also finishes this
            // activity.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens NetworkPhaseActivity; it is attached to networkPhase_oneBtn in onCreate.
     */
    View.OnClickListener onNWOneClicked=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(All_Routes.this, NetworkPhaseActivity.class);
            startActivity(intent);


        }
    };

    /**
     * Inflates the custom_toast layout, puts the message into its text view and shows it as a long
     * toast centred vertically on screen.
     */
    public void customToast(String message) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,

                (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView textView = (TextView) layout.findViewById(R.id.text);

        // set a message
        textView.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }
}
