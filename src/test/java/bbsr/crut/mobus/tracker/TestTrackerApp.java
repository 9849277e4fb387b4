package bbsr.crut.mobus.tracker;

import com.google.firebase.FirebaseApp;

/** The app under test: FirebaseApp's instances are static, so each test's app starts without them. */
public class TestTrackerApp extends TrackerApp {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        super.onCreate();
    }
}
