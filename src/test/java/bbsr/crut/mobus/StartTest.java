/*
 * Clears the intro preference so MapActivity behaves as on a first start, then follows the intro
 * to Skip and starts home once more to check the intro stays skipped.
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bbsr.crut.mobus.tracker.MapActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.tracker.ViewPagerActivity;
import bbsr.crut.mobus.utils.PreferenceUtil;

/** The intro pages on a first start, home after Skip and on every later start. */
public class StartTest extends StubTestBase {

    @Test
    public void firstStartShowsIntroThenSkipOpensHome() {
        // The base class sets SHOW_APP_INFO before each test; removing it here is what makes this
        // run count as a first start.
        PreferenceUtil.getPref(RuntimeEnvironment.getApplication()).edit().remove("SHOW_APP_INFO").apply();
        MapActivity first = Robolectric.buildActivity(MapActivity.class).setup().get();
        // On a first start home finishes at once and starts ViewPagerActivity.
        assertTrue(first.isFinishing());
        ViewPagerActivity intro = next(first, ViewPagerActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // The intro pager has four pages, and the first shows intro_first.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(intro.getString(R.string.intro_first),
                ((TextView) pager.getChildAt(0).findViewById(R.id.intro_text)).getText().toString());

        // Skip finishes the intro and starts home, which then stays open.
        intro.findViewById(R.id.skipBtn).performClick();
        assertTrue(intro.isFinishing());
        MapActivity home = next(intro, MapActivity.class);
        assertFalse(home.isFinishing());

        // The preference is not restored by the test, so only what Skip stored keeps this start
        // from finishing and from starting anything.
        MapActivity later = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertFalse(later.isFinishing());
        assertEquals(null, shadowOf(later).getNextStartedActivity());
    }
}
