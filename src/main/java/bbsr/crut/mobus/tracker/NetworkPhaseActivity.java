package bbsr.crut.mobus.tracker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The bus network map that the All routes screen opens.
 */
public class NetworkPhaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_phase);
    }
}
