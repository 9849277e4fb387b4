package bbsr.crut.mobus.widget;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the station board screen.
 */
public class ParantAllBusListActivity extends AppCompatActivity {
}
