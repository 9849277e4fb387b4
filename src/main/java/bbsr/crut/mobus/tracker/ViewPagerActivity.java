/*
 * Shows a four-page intro carousel with a dot indicator and, in parallel, checks the device
 * location settings through Google Play services. onCreate starts an asynchronous GoogleApiClient
 * connection; when it connects, onConnected asks whether a high-accuracy location request can be
 * met and, if the settings need changing, opens the system dialog. The dialog's answer comes back
 * through onActivityResult, where cancelling closes the intro. The skip button records the choice
 * in preferences and replaces this screen with MapActivity.
 */
package bbsr.crut.mobus.tracker;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bbsr.crut.mobus.fragments.CirclePageIndicator;
import bbsr.crut.mobus.fragments.FirstFragment;
import bbsr.crut.mobus.fragments.ForthFragment;
import bbsr.crut.mobus.fragments.SecondFragment;
import bbsr.crut.mobus.fragments.ThirdFragment;
import bbsr.crut.mobus.utils.PreferenceUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class ViewPagerActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    ViewPager pager;
    /**
     * Holds the pending settings check that onConnected creates; its callback runs after the check
     * completes.
     */
    PendingResult<LocationSettingsResult> result;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Request code that ties the resolution dialog started in onConnected to the matching branch
     * in onActivityResult.
     */
    final static int REQUEST_LOCATION = 199;
    CirclePageIndicator titlePageIndicator ;
    RelativeLayout skipBtn ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Registers this activity as both connection listener and failure listener; connect()
        // returns at once, and onConnected or onConnectionFailed is called later.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();

        // Locate the pager
        pager = (ViewPager) findViewById(R.id.viewPager);

        // Set the pagers adapter
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        // Assign the ViewPager to the page indicator
        titlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        titlePageIndicator.setViewPager(pager);
        skipBtn = (RelativeLayout) findViewById(R.id.skipBtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the intro as skipped in shared preferences; apply() writes in the
                // background, so the activity switch does not wait for it.
                PreferenceUtil
                        .getPref(ViewPagerActivity.this).edit()
                        .putString("SHOW_APP_INFO", "skiped")
                        .apply();
                Intent mapI = new Intent(ViewPagerActivity.this, MapActivity.class);
                startActivity(mapI);
                // Finishing removes the intro from the back stack, so pressing back on the map
                // screen does not return here.
                finish();
            }
        });
    }
    @Override
    public void onConnected(Bundle bundle) {
        // The request is only used to describe what the settings check must satisfy: high
        // accuracy, a 30000 ms interval and a 5000 ms fastest interval. No location updates are
        // started here.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        //**************************
        builder.setAlwaysShow(true); //this is the key ingredient
        //**************************

        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only two codes are handled; success and any other code fall through with nothing
                // done.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        // Settings cannot be fixed from a dialog, so nothing is shown and the
                        // intro simply continues.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(ViewPagerActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only REQUEST_LOCATION is handled. A cancelled location dialog finishes the activity, while
     * RESULT_OK and any other result code leave the intro running.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult()", Integer.toString(resultCode));
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {

                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        finish();
                        break;
                    }
                    default: {

                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Adapter for the view pager, supplying the four intro fragments.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            // Fixed page count; getItem maps positions 0 to 3 to the four fragments, so the two
            // must change together.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return FirstFragment.newInstance();
                case 1:
                   return SecondFragment.newInstance();
                case 2:
                    return ThirdFragment.newInstance();
                case 3:
                    return ForthFragment.newInstance();

                default:
                    // The pager only asks for positions below getCount, so this fallback to the
                    // last page is not reached while the count is 4.
                    return ForthFragment.newInstance();
            }
        }

    }
}
