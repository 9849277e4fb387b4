package bbsr.crut.mobus.tracker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder, so that the joined screens that start it compile: stands in for the booking screen,
 * not written yet (issue 8); delete this file when it is written in src/main/java.
 */
public class PaymentActivity extends AppCompatActivity {
}
