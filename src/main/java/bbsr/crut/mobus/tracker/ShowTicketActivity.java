package bbsr.crut.mobus.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.api.been.PaymentDetails;

/**
 * One ticket of the user's history ("paymentDetails" from ViewTicketActivity): its stations, fare,
 * purchase and expiry, and whether it has expired or been used.
 */
public class ShowTicketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ticket);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PaymentDetails ticket = (PaymentDetails) getIntent().getSerializableExtra("paymentDetails");
        ((TextView) findViewById(R.id.txtTicketStations)).setText(getString(R.string.ticket_stations, ticket.getFromStation(), ticket.getToStation()));
        ((TextView) findViewById(R.id.txtTicketDetail)).setText(getString(R.string.ticket_detail, ticket.getTotalFare(), ticket.getTransactionDate()));
        ((TextView) findViewById(R.id.txtTicketValidity)).setText(getString(R.string.ticket_valid_till, ticket.getDtExpiryDate()));
        ((TextView) findViewById(R.id.txtTicketStatus)).setText(flag(ticket.getIsExpired()) ? R.string.ticket_expired
                : flag(ticket.getbUsed()) ? R.string.ticket_used : R.string.ticket_valid);
    }

    /** The service's flags arrive as "1"/"0" or "true"/"false". */
    private static boolean flag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
