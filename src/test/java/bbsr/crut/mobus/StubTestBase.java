package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
    /** What the payment screens show for a payment that failed. */
    static final String FAIL_TEXT = "Unable to issue ticket/pass and if amount is deducted then it will be refunded back within 8-11 working days";
    protected static TransitStub stub;

    /** Records what the app posts in a web view (the framework's postUrl has no shadow). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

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
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs the stand-in's first account in from home, as its user would. */
    protected static void logIn() throws Exception {
        if (Utils.getDeviceUniqueID(RuntimeEnvironment.getApplication()) == null) useDevice("a1b2c3d4e5f60718");
        LoginActivity login = openFromHome(R.id.action_login, LoginActivity.class);
        ((TextView) login.findViewById(R.id.phoneNumberETxt)).setText("9437000001");
        ((TextView) login.findViewById(R.id.passwordETxt)).setText("Asha@2024");
        login.findViewById(R.id.signInBtn).performClick();
        waitFor(login::isFinishing);
        assertTrue("not logged in", PreferenceUtil.getPref(login).getBoolean("IS_LOGIN", false));
    }

    /** This phone's device id. */
    protected static void useDevice(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the latest toast says the text (replies come from another thread). */
    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the view and checks the toast the click shows at once. */
    protected static void toast(Activity screen, int clicked, String message) {
        ShadowToast.reset();
        screen.findViewById(clicked).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** A picture in the app's cache folder. */
    protected static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Fetches a page of the stand-in as the browser would, and gives the address it sends the browser on to. */
    static String redirectOf(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) page.write(b);
            String html = page.toString("UTF-8");
            assertTrue(html, html.contains("url="));
            return html.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
        }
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
