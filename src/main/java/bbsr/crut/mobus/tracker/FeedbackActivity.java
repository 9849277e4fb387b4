/*
 * Sets the toolbar title and backs the feedback ViewPager with a FragmentPagerAdapter whose page
 * count and tab labels both come from one titles array. It also hands permission answers on to
 * each attached RegisterFeedbackFragment.
 */
package bbsr.crut.mobus.tracker;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bbsr.crut.mobus.fragments.MyFeedbackFragment;
import bbsr.crut.mobus.fragments.RegisterFeedbackFragment;

/**
 * Hosts the feedback pages: post feedback first, my feedback second. FragmentPagerAdapter(fm) tells
 * each page when it becomes visible (setUserVisibleHint), which is when My feedback loads.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.txt_toolbar_title)).setText(R.string.feedback);
        // Adding a page means adding a title here and a case in getItem, which otherwise returns
        // MyFeedbackFragment for it.
        final int[] titles = {R.string.post_feedback, R.string.my_feedback};
        ((ViewPager) findViewById(R.id.feedbackPager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it holds no fragment for the position
                // yet, so each page is built once while the activity's fragments last.
                return position == 0 ? new RegisterFeedbackFragment() : new MyFeedbackFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }

    /** RegisterFeedbackFragment asks for permissions through this activity: the answers go on to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded whatever its requestCode, so the fragment has to check the
        // code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RegisterFeedbackFragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
