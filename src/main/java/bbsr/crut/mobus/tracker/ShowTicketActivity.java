package bbsr.crut.mobus.tracker;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;

import bbsr.crut.mobus.api.been.PaymentDetails;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.qrcodegenerator.QRCodeEncoder;
import bbsr.crut.mobus.utils.DateTimeUtils;
import bbsr.crut.mobus.utils.Utils;

/**
 * One ticket of the user's history ("paymentDetails" from ViewTicketActivity): its stations, fare,
 * purchase and expiry, whether it has expired or been used, and the QR code of a ticket that has
 * neither.
 */
public class ShowTicketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the ticket's QR code out of screenshots and recent-apps previews
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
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
        // Valid 6 hours from purchase: a ticket kept for offline use can be past it with its flag unset.
        String validity = DateTimeUtils.add6HrToTicketPurchageTime(ticket.getTransactionDate24(), 6);
        boolean expired = flag(ticket.getIsExpired()) || validity.isEmpty()
                || Long.parseLong(validity) <= Long.parseLong(DateTimeUtils.changeDateFormte(DateTimeUtils.getCurrentDateTime()));
        ((TextView) findViewById(R.id.txtTicketStatus)).setText(expired ? R.string.ticket_expired
                : flag(ticket.getbUsed()) ? R.string.ticket_used : R.string.ticket_valid);
        if (!expired && !flag(ticket.getbUsed())) showQr(ticket, validity);
    }

    /**
     * The QR code in the payment screens' layout (request time now + 3 minutes, then the validity),
     * at most three times per transaction, counted with theirs.
     */
    private void showQr(PaymentDetails ticket, String validity) {
        DatabaseHandler db = new DatabaseHandler(this);
        String txnId = ticket.getIntTransactionMobileID();
        String stored = db.getTicketGenerationCount(txnId);
        int count = TextUtils.isEmpty(stored) ? 0 : Integer.parseInt(stored);
        if (count >= 3) {
            Toast.makeText(this, "You has been exceeded your qr generation limit.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (count == 0) {
            db.addQrCodeValidityCount(txnId, "1");
        } else {
            db.updateTicketCount(txnId, "" + (count + 1));
        }
        Toast.makeText(this, (2 - count) + " attempt remaining", Toast.LENGTH_SHORT).show();
        DisplayMetrics screen = getResources().getDisplayMetrics();
        try {
            String data = ticket.getStrPrefixTransactionType() + Utils.get5DigitRandomNumber()
                    + Utils.convertToDoubleDigit(Integer.parseInt(ticket.getServiceTypeId())) + Long.parseLong(txnId) * 3L + "0100"
                    + Utils.convertTo4Digit(Integer.parseInt(ticket.getFromStationId())) + Utils.convertTo4Digit(Integer.parseInt(ticket.getToStationId()))
                    + ticket.getCategoryWiseTransaction() + DateTimeUtils.add3MinToCurrentTime(3) + validity
                    + Utils.convertTo7Digit(Integer.parseInt(ticket.getTotalFare())) + Utils.get5DigitRandomNumber()
                    + ticket.getStrPassConfigID() + ticket.getStrRFU();
            ImageView qr = findViewById(R.id.ticketQrCode);
            qr.setImageBitmap(new QRCodeEncoder(data, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(),
                    Math.min(screen.widthPixels, screen.heightPixels) * 3 / 4).encodeAsBitmap());
            qr.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            System.out.println("ERROR QR==> " + e.getMessage());
        }
    }

    /** The service's flags arrive as "1"/"0" or "true"/"false". */
    private static boolean flag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
