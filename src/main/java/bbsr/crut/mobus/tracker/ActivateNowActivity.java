/*
 * Shows a pass passed in as a JSON string under the "physicalPass" extra, and turns it into a QR
 * code when the user asks for one. onCreate keeps the JSON in message and fills the service type,
 * day count and start date through showData. A tap on the generate button makes the QR image
 * visible and calls showTicketView, which parses the JSON again, closes the screen when a required
 * field is zero or empty, builds one long code string and draws it as a bitmap. The window is
 * marked secure, and an info icon opens a dialog of help text.
 */
package bbsr.crut.mobus.tracker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.qrcodegenerator.QRCodeEncoder;
import bbsr.crut.mobus.utils.DateTimeUtils;
import bbsr.crut.mobus.utils.Utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import org.json.JSONObject;

public class ActivateNowActivity extends AppCompatActivity {

    ImageView imgQrCode, imgInfo;
    Button generateQrBtn;
    String message = "";

    TextView serviceTypeTxt;
    TextView passDurationTxt;
    TextView validFromDateTxt;
    private ImageView img_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11) {
            // FLAG_SECURE keeps this window out of screenshots, screen recordings and non-secure
            // displays, which hides the QR code from capture.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_activate_now);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            // SRC_ATOP tints the back arrow drawable white while keeping its shape.
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            TextView mTitle = toolbar.findViewById(R.id.txt_toolbar_title);
            img_home = (ImageView) toolbar.findViewById(R.id.toolbar_home);
            mTitle.setText(getResources().getString(R.string.validatepass));
            mTitle.setTextSize(15);
        }

        Bundle extras = getIntent().getExtras();
        message = extras.getString("physicalPass");

        // A missing or empty pass string closes the screen.
        if (TextUtils.isEmpty(message)) {
            finish();
        }

        imgQrCode = findViewById(R.id.imgQrCode);
        // The QR image stays hidden until the generate button is tapped.
        imgQrCode.setVisibility(View.GONE);
        generateQrBtn = findViewById(R.id.generateQrBtn);
        imgInfo = findViewById(R.id.imgInfo);
        generateQrBtn.setOnClickListener(OnQrBtnClicked);
        imgInfo.setOnClickListener(onInfoWindowClicked);
        serviceTypeTxt = findViewById(R.id.serviceTypeTxt);
        passDurationTxt = findViewById(R.id.passDurationTxt);
        validFromDateTxt = findViewById(R.id.validFromDateTxt);
        showData();
    }

    /**
     * Reads intServiceType, intDays and strFromDate from the pass JSON. Service type 2 shows "AC",
     * 0 shows a toast and closes the screen, and any other value shows "Non AC". Any parse failure
     * is only printed, so the views keep their layout text.
     */
    private void showData() {
        try {
            JSONObject jsonObject = new JSONObject(message);

            int serviceType = jsonObject.getInt("intServiceType");
            int passDurationDays = jsonObject.getInt("intDays");
            String validFromDate = jsonObject.getString("strFromDate");


            passDurationTxt.setText(passDurationDays + "");
            // Splits on runs of whitespace and keeps the first piece, which drops anything after
            // the first space.
            validFromDateTxt.setText(validFromDate.split("\\s+")[0] + "");

            if (serviceType == 0) {
                Toast.makeText(ActivateNowActivity.this, "Service type not found", Toast.LENGTH_SHORT).show();
                finish();
            } else if (serviceType == 2) {
                serviceTypeTxt.setText("AC");
            } else {
                serviceTypeTxt.setText("Non AC");
            }

        } catch (Exception e) {
            System.out.println("ERROR==> " + e.getMessage());
        }
    }

    View.OnClickListener onInfoWindowClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InfoWindowDialog();
        }
    };

    View.OnClickListener OnQrBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imgQrCode.setVisibility(View.VISIBLE);
            showTicketView();
        }
    };

    private void showTicketView() {

        // The zero and empty defaults stay in place for every field the JSON did not supply before
        // an exception, and the checks below treat those defaults as not found.
        int serviceType = 0;
        long passId = 0;
        int price = 0;
        String expiryDate = "";
        int intPassConfigId = 0;
        int passDurationDays = 0;
        String validFromDate = "";

        try {
            JSONObject jsonObject = new JSONObject(message);

            serviceType = jsonObject.getInt("intServiceType");
            // strBookPassId is read as text and parsed to a long. A non-numeric value throws into
            // the catch and leaves passId at 0.
            passId = Long.valueOf(jsonObject.getString("strBookPassId"));
            price = jsonObject.getInt("intPrice");
            expiryDate = jsonObject.getString("strToDate");
            expiryDate = jsonObject.getString("strToDate");
            intPassConfigId = jsonObject.getInt("intPassConfigId");


            passDurationDays = jsonObject.getInt("intDays");
            validFromDate = jsonObject.getString("strFromDate");


            passDurationTxt.setText(passDurationDays + "");
            // Unlike showData, this shows the whole strFromDate value without splitting it.
            validFromDateTxt.setText(validFromDate + "");


        } catch (Exception e) {
            System.out.println("ERROR==> " + e.getMessage());
        }


        if (serviceType == 0) {
            Toast.makeText(ActivateNowActivity.this, "Service type not found", Toast.LENGTH_SHORT).show();
            finish();
        } else if (serviceType == 2) {
            serviceTypeTxt.setText("AC");
        } else {
            serviceTypeTxt.setText("Non AC");
        }

        if (passId == 0) {
            Toast.makeText(ActivateNowActivity.this, "Pass id not found", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (price == 0) {
            Toast.makeText(ActivateNowActivity.this, "Pass fare not found", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (intPassConfigId == 0) {
            Toast.makeText(ActivateNowActivity.this, "Pass type not found", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (TextUtils.isEmpty(expiryDate)) {
            Toast.makeText(ActivateNowActivity.this, "Pass expiry date not found", Toast.LENGTH_SHORT).show();
            finish();
        }

        // An empty result from the date conversion counts as no validity date and closes the
        // screen.
        String validityDate = DateTimeUtils.changeDateFormte(expiryDate);
        if (TextUtils.isEmpty(validityDate)) {
            finish();
            Toast.makeText(ActivateNowActivity.this, "Pass validity not found", Toast.LENGTH_SHORT).show();
        }
        String transactionTypePrefix = "NT";

        String transactionRandomId = Utils.get5DigitRandomNumber();
        String serviceTypeCode = Utils.convertToDoubleDigit(serviceType);

        // The pass id is multiplied by 3 and written in plain decimal with no padding. For example
        // 1234 gives "3702", so the length of the code string depends on how many digits this
        // product has.
        String passIdCode = (3 * passId) + "";

        String busOperatorCode = "02";
        String passTypeCode = Utils.convertToDoubleDigit(intPassConfigId);
        String fareCode = "00000000#0101";
        String reqDate = DateTimeUtils.add3MinToCurrentTime(3);

        String priceString = Utils.convertTo7Digit(price);
        String randomString = Utils.get5DigitRandomNumber();
        String zeroPadding = "00000000000000000000";
        // The fields go in a fixed order: "NT", a random part, the two-digit service type, the
        // tripled pass id, "02", the two-digit pass type, the fixed fare code, the request time,
        // the validity date, the seven-digit price, another random part and twenty zeros.
        String qrCodeStr =
                transactionTypePrefix + transactionRandomId + serviceTypeCode + passIdCode + busOperatorCode + passTypeCode + fareCode + reqDate + validityDate + priceString + randomString + zeroPadding;


        //find the screen size and generate the qrCode
        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // The QR side is three quarters of the shorter screen side, using integer math. A 1080 x
        // 1920 display gives 1080 * 3 / 4 = 810 pixels.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;

        //encode input data to qr code
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrCodeStr, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            imgQrCode.setVisibility(View.VISIBLE);
            imgQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
        }


    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button, and then finish closes this
            // activity.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Opens the help dialog for this page: no title, full width, height fitted to its content and
     * centered. Its OK button only dismisses it.
     */
    public void InfoWindowDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info_window);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dims the activity behind the dialog to 70 %. FLAG_DIM_BEHIND makes
        // dimAmount take effect, and the assignment replaces any other window flags.
        lp.dimAmount = 0.7f;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);
        TextView txtInfo = dialog.findViewById(R.id.txtInfo);
        txtInfo.setText(getResources().getString(R.string.activate_now_page));
        Button dialogButton = dialog.findViewById(R.id.dialog_btnOk);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
