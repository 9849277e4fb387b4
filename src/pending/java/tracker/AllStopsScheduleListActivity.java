package bbsr.crut.mobus.tracker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder, so that the joined screens that start it compile: stands in for the first commit's
 * screen still in the pom's excludes (trip timetable, issue 5); delete this file with its
 * exclude line.
 */
public class AllStopsScheduleListActivity extends AppCompatActivity {
}
