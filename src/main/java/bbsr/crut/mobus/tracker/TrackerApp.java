package bbsr.crut.mobus.tracker;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app: sets Firebase up from the settings in res/values, for the plan-journey screen's
 * instance id.
 */
public class TrackerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
