package bbsr.crut.mobus.widget;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the followed-trip screen.
 */
public class ParantFragmentActivity extends AppCompatActivity {
}
