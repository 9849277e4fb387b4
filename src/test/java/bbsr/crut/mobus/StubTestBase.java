package bbsr.crut.mobus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.loginType.LoginActivity;
import bbsr.crut.mobus.stubs.TransitStub;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.MapActivity;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

/**
 * Runs the app against the stand-in service: the service setting points at it, and the intro
 * pages have been skipped unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
    protected static TransitStub stub;

    @BeforeClass
    public static void startStub() {
        stub = TransitStub.start(0);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void pointAtStub() {
        PreferenceUtil.getPref(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiCallListener.SERVICE_URL, stub.baseUrl())
                .putString("SHOW_APP_INFO", "skiped")
                .apply();
    }

    protected static MapActivity home() {
        return Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    /** Picks a home menu entry and starts the screen it opens. */
    protected static <T extends Activity> T openFromHome(int menuId, Class<T> screen) {
        MapActivity home = home();
        shadowOf(home).clickMenuItem(menuId);
        return next(home, screen);
    }

    /** Starts the screen that the given one last started. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs the stand-in's first account in from home, as its user would. */
    protected static void logIn() throws Exception {
        if (Utils.getDeviceUniqueID(RuntimeEnvironment.getApplication()) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        LoginActivity login = openFromHome(R.id.action_login, LoginActivity.class);
        ((TextView) login.findViewById(R.id.phoneNumberETxt)).setText("9437000001");
        ((TextView) login.findViewById(R.id.passwordETxt)).setText("Asha@2024");
        login.findViewById(R.id.signInBtn).performClick();
        waitFor(login::isFinishing);
        org.junit.Assert.assertTrue("not logged in", PreferenceUtil.getPref(login).getBoolean("IS_LOGIN", false));
    }

    /** Lets the main looper run until the condition holds (replies arrive from another thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    /** As waitFor, for at most the given time; a false condition just waits it out. */
    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
