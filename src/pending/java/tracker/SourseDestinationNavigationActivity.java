package bbsr.crut.mobus.tracker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder, so that the joined screens that start it compile: stands in for the first commit's
 * screen still in the pom's excludes (plan a journey, issue 6); delete this file with its
 * exclude line.
 */
public class SourseDestinationNavigationActivity extends AppCompatActivity {
}
