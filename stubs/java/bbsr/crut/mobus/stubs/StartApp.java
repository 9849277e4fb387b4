// Stand-in for a phone's launcher: runs the app under Robolectric against the stand-in service,
// prints what each screen shows and saves a PNG of it (README: the start command).
package bbsr.crut.mobus.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import bbsr.crut.mobus.api.ApiCallListener;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TransitStub stub = TransitStub.start(0);
        try {
            PreferenceUtil.getPref(RuntimeEnvironment.getApplication()).edit()
                    .putString(ApiCallListener.SERVICE_URL, stub.baseUrl()).apply();
            // the user allows every permission the app asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                    .getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                            PackageManager.GET_PERMISSIONS).requestedPermissions);
            Activity screen = launch();
            show("1-first-start", screen);
            View skip = screen.findViewById(R.id.skipBtn);
            if (skip != null) {
                skip.performClick();
                show("2-after-skip", follow(screen));
            }
            Activity home = launch();
            show("3-next-start", home);
            // -Dstart.menu="All Routes": picks that home menu entry and shows the screen it opens
            String entry = System.getProperty("start.menu");
            if (entry != null) {
                // The home menu is inflated into a throwaway PopupMenu only to match titles to
                // item ids; the click goes through the shadow, not through a menu shown on screen.
                Menu menu = new PopupMenu(home, home.getWindow().getDecorView()).getMenu();
                home.getMenuInflater().inflate(R.menu.home_menu, menu);
                for (int i = 0; i < menu.size(); i++) {
                    if (entry.contentEquals(menu.getItem(i).getTitle())) {
                        shadowOf(home).clickMenuItem(menu.getItem(i).getItemId());
                    }
                }
                if (shadowOf(home).peekNextStartedActivity() == null) {
                    // an entry that opens a dialog on home (e.g. the favourite trips)
                    show("4-" + entry.replace(' ', '-'), "dialog", ShadowDialog.getLatestDialog().getWindow());
                    return;
                }
                Activity opened = follow(home);
                // Three seconds of idling the main looper stand in for waiting until the opened
                // screen has loaded, so replies slower than that are not waited for.
                long deadline = System.currentTimeMillis() + 3000;
                while (System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                show("4-" + entry.replace(' ', '-'), opened);
            }
        } finally {
            stub.stop();
        }
    }

    /** Starts the launcher activity as the home screen would, and follows it while it hands on. */
    private static Activity launch() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Unlike a phone, where the system shows whatever activity is started next, a launcher
        // activity that finishes in setup is replaced here by building the activity its intent
        // names, and only that one hand-over is followed.
        Activity activity = Robolectric.buildActivity(activityClass(main), main).setup().get();
        return activity.isFinishing() ? follow(activity) : activity;
    }

    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        show(name, activity.getClass().getSimpleName(), activity.getWindow());
    }

    private static void show(String name, String what, Window window) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = window.getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(decor, text);
        System.out.println("== " + name + ": " + what + " ==\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screens/" + name + ".png");
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
