/*
 * Hosts a payment page in a WebView and turns the outcome into either a pass confirmation dialog
 * or an in-screen ticket with an on-demand QR code. The outcome can arrive by two paths. MyBrowser
 * watches finished page loads for the gateway's success and failure redirect addresses. Meanwhile,
 * between onResume and onPause, VerifyPaymentService broadcasts ticks that make updateGUI poll the
 * verify-payment API for the transaction ID. Both paths write the shared IciciStatus and
 * ticketStatus fields that showTicket1 and showTicketView read, and both stop the service once
 * they act on a result. The checkPyamentStatus flag keeps polling to one request at a time, and
 * showCancelTxnDialog decides whether leaving the screen asks for confirmation.
 */
package bbsr.crut.mobus.tracker;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.api.BusApiModel;
import bbsr.crut.mobus.api.UpdateStatusToAVLSApi;
import bbsr.crut.mobus.api.VerifyICICIPaymentApi;
import bbsr.crut.mobus.api.been.PassengerDetails;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.qrcodegenerator.QRCodeEncoder;
import bbsr.crut.mobus.service.VerifyPaymentService;
import bbsr.crut.mobus.utils.DateTimeUtils;
import bbsr.crut.mobus.utils.Utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class PaymentWebActivity extends AppCompatActivity {
    WebView webview;
    ViewSwitcher viewSwitcher;
    TextView ticketBookStatus;
    ImageView ticketQrCode;
    TextView ticketPriceTxt,fromTxt,toTxt;
    LinearLayout generateQrLayout;
    String returnUrl;
    /**
     * Filled from the intent in onCreate and may become null there; updateGUI checks it with
     * TextUtils.isEmpty, which covers both null and empty.
     */
    String txnId = "";
    String paymentType = "";
    ImageView backBtn,imgInfo;
    Button generateQrBtn;
    TextView cancelBtn, bookingHistoryBtn;
    DatabaseHandler databaseH;
    /**
     * True until a result is known; while true, the back arrow and the system back key open the
     * cancel-confirmation dialog instead of closing the screen.
     */
    boolean showCancelTxnDialog = true;
    private String SuccessTitle = "Transaction Successful";
    private String failureTitle = "Transaction Fail";
    private String PassSuccessMessage = "Congratulation! Your transaction has been done successfully.Enjoy your ride";
    private String TxnFailMessage = "Unable to issue ticket/pass" + " and if amount is deducted then it will be refunded back " +
            "within 8-11 working days";

     /**
      * count defaults to 0 and is reloaded from the database on each generate click;
      * showTicketUsedCount starts at the limit of 3 and is only used for the remaining-attempts
      * toast.
      */
     int count,showTicketUsedCount =3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, so neither the
        // payment page nor the ticket QR code can be captured from this screen.
        if (Build.VERSION.SDK_INT >= 11)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_payment_web);
        databaseH=new DatabaseHandler(PaymentWebActivity.this);
        try {
            Intent intent = getIntent();
            returnUrl = intent.getStringExtra("paymentUrl");
            txnId = intent.getStringExtra("txnId");
            // The extra named "FromDigitalPass" carries the payment type; only when its value
            // equals that same text do the result handlers take the pass branch, otherwise they
            // take the ticket branch.
            paymentType = intent.getStringExtra("FromDigitalPass");

            System.out.println("returnUrl : " + returnUrl + " txnId : " + txnId + " paymentType : " + paymentType);
            addViews();
        } catch (Exception e) {
            System.out.println("ERROR==> " + e.getMessage());
            finish();
        }
    }

    private void addViews() {
        backBtn = (ImageView) findViewById(R.id.backBtn);
        // Hidden while the payment page is up; showTicket1 and showTicketView make it visible once
        // a result is shown.
        backBtn.setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(onBackBtnClicked);
        webview = (WebView) findViewById(R.id.paymentWebview);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        // Child 0 is shown first; every branch of showTicket1 switches to child 1 for the result.
        viewSwitcher.setDisplayedChild(0);
        ticketBookStatus = (TextView) findViewById(R.id.ticketBookStatus);
        generateQrLayout = (LinearLayout) findViewById(R.id.generateQrLayout);
        ticketPriceTxt = (TextView) findViewById(R.id.ticketPriceTxt);
        fromTxt = (TextView) findViewById(R.id.fromTxt);
        toTxt = (TextView) findViewById(R.id.toTxt);
        ticketQrCode = (ImageView) findViewById(R.id.ticketQrCode);

        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(onCloseBtnClicked);
        bookingHistoryBtn = (TextView) findViewById(R.id.bookingHistoryBtn);
        bookingHistoryBtn.setOnClickListener(onTicketHistoryBtnClicked);

        generateQrBtn = (Button) findViewById(R.id.generateQrBtn);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);

        generateQrBtn.setOnClickListener(onGenerateBtnClicked);
        // Stays hidden until showTicketView successfully encodes a QR bitmap for a paid ticket.
        ticketQrCode.setVisibility(View.GONE);

        // MyBrowser drives the redirect side of the result flow. Caching is off, and cache and
        // history are cleared before the load, so pages from an earlier session are not reused.
        webview.setWebViewClient(new MyBrowser());
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.clearCache(true);
        webview.clearHistory();
        webview.loadUrl(returnUrl);

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoWindowDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so the service is started only when it is
        // not already running; its broadcasts reach updateGUI through br.
        if (!isMyServiceRunning(VerifyPaymentService.class)) {

            Intent intent = new Intent(PaymentWebActivity.this, VerifyPaymentService.class);
            startService(intent);
        }
        // Registered here and unregistered in onPause so the two calls stay balanced;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(br, new IntentFilter(
                VerifyPaymentService.COUNTDOWN_BR));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground, and onResume starts it again.
        if (isMyServiceRunning(VerifyPaymentService.class)) {
            stopService(new Intent(PaymentWebActivity.this, VerifyPaymentService.class));
        }
        unregisterReceiver(br);
    }

    /**
     * Receives the service's countdown broadcasts on the main thread and hands each one to
     * updateGUI.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent in) {
            updateGUI(in);

        }
    };
    /**
     * True means no verify request is pending and the payment is still unconfirmed.
     */
    boolean checkPyamentStatus = true;
    /**
     * Broadcasts without extras are ignored. The flag is cleared before the call, so ticks that
     * arrive while a request is out are dropped. The listener sets it back to true on a
     * non-success status, a failure or a server error, and leaves it false after a confirmed
     * payment, which ends polling for good. A null or empty txnId never sends a request.
     */
    private void updateGUI(Intent intent) {
        if (intent.getExtras() != null) {
            if (checkPyamentStatus) {
                if (!TextUtils.isEmpty(txnId)) {
                    checkPyamentStatus = false;
                    new VerifyICICIPaymentApi(PaymentWebActivity.this).verifyPaymentResponse(txnId,
                            verifyICICIPaymentListioner);
                }
            }
        }

    }

    /**
     * Handles the verify API's reply, a string of "&"-separated key=value pairs whose first pair
     * carries the status.
     */
    VerifyICICIPaymentApi.VerifyICICIPaymentListioner verifyICICIPaymentListioner = new VerifyICICIPaymentApi.VerifyICICIPaymentListioner() {
        @Override
        public void onVerifyICICIPaymentList(String msgResponse) {
            System.out.println("msgResponse : " + msgResponse);
            // Stays "NA" when the reply has no second pair, because the index lookup below throws
            // and is caught.
            String icicTxnId = "NA";
            IciciStatus = splitICICIResponse(msgResponse);

                // Assigned on every reply, whatever its status; on this path only the success
                // branch goes on to a screen that displays it.
                ticketStatus = "Ticket Confirmed";

            // RIP, SIP and Success count as paid here, in showTicketView and in showTicket1, so
            // the three checks must stay in step. Any other status sets checkPyamentStatus back to
            // true, and the next service tick asks again.
            if (IciciStatus.equalsIgnoreCase("RIP") || IciciStatus.equalsIgnoreCase("SIP")
                    || IciciStatus.equalsIgnoreCase("Success")) {

                // Polling ends here: the flag stays false, the service is stopped, and leaving no
                // longer asks for confirmation.
                checkPyamentStatus = false;
                if (isMyServiceRunning(VerifyPaymentService.class)) {
                    stopService(new Intent(PaymentWebActivity.this, VerifyPaymentService.class));
                }
                showCancelTxnDialog = false;
                // A pass gets a dialog whose OK closes the screen; a ticket gets a dialog whose OK
                // shows the ticket result in place.
                if (TextUtils.equals(paymentType, "FromDigitalPass")) {
                    dialogPassTransactionStatus(SuccessTitle, PassSuccessMessage);
                } else {
                    ticketTransactionStatus(SuccessTitle, PassSuccessMessage);
                }
                try {
                    // Example: "status=Success&ezpaytranid=12345" splits into two pairs; the
                    // second contains "ezpaytranid", so icicTxnId becomes "12345". A second pair
                    // without that key is sent as the whole pair.
                    String[] parts = msgResponse.split("&");
                    icicTxnId = parts[1];
                    if (icicTxnId.contains("ezpaytranid"))
                        icicTxnId = icicTxnId.split("=")[1];
                    System.out.println("icicTxnId : " + icicTxnId);
                } catch (Exception e) {
                    System.out.println("ERROR==>" + e.getMessage());
                }
                // Reports the confirmed payment with the intent's transaction ID and the gateway's
                // ID; the listener below takes no action on the reply.
                UpdateStatusToAVLSApi avlsApi = new UpdateStatusToAVLSApi(PaymentWebActivity.this);
                avlsApi.UpdateStatusToAVLSList("" + txnId, "true",
                        "" + icicTxnId, "false", "1", updateStatusToAVLSListioner);
            }else
                checkPyamentStatus = true;

        }

        // Network-level failure: polling is re-enabled so the next service tick retries.
        @Override
        public void onVerifyICICIPaymentFail() {

            checkPyamentStatus = true;
        }

        // Server error: polling is likewise re-enabled for a retry on the next tick.
        @Override
        public void onServerError(String msg) {

            checkPyamentStatus = true;
        }
    };

    /**
     * IciciStatus holds the latest status from either the verify reply or a redirect ("RIP",
     * "Fail" or "NoResponse"); ticketStatus is the text showTicket1 writes into the status view.
     */
    String ticketStatus = "", IciciStatus = "";

    // Returns the value of the leading "status=..." pair of the response
    private String splitICICIResponse(String statusResponse) {
        String statusValue = "";
        // The first pair is stored before splitting on "=". So a first pair without "status" is
        // returned whole, and "status=" with nothing after it throws on index 1 and is also
        // returned whole. A null reply throws first and yields "". Example:
        // "status=SIP&ezpaytranid=42" returns "SIP", while "abc&x" returns "abc".
        try {
            String[] statusArr = statusResponse.split("&");
            String statusPair = statusValue = statusArr[0];
            if (statusPair.contains("status"))
                statusValue = statusPair.split("=")[1];
            System.out.println("parts : " + statusValue);
        } catch (Exception e) {
            System.out.println("Parsing ERROR==> " + e.getMessage());
        }
        return statusValue;
    }

    /**
     * Called only from the generate button after the attempt check. For a paid status it shows the
     * result and encodes a fresh ticket string as a QR bitmap; for any other status it hides the
     * QR image and the button.
     */
    private void showTicketView() {
        if (IciciStatus.equalsIgnoreCase("RIP") || IciciStatus.equalsIgnoreCase("SIP")
                || IciciStatus.equalsIgnoreCase("Success")) {
            backBtn.setVisibility(View.VISIBLE);
            generateQrBtn.setVisibility(View.VISIBLE);
            viewSwitcher.setDisplayedChild(1);
            showTicket1();

            PassengerDetails passengerDetails = BusApiModel.getInstatnce().getPassengerDetails();
            int serviceType = passengerDetails.getIntServiceTypeID();
            int fromStationId = passengerDetails.getFromStationId();
            int toStationId = passengerDetails.getToStationId();
            String passengerDetail = passengerDetails.getPassengerCategoryCount();
            // This long transaction ID comes from the shared passenger details and shadows the
            // String txnId field taken from the intent.
            long txnId = passengerDetails.getTransactionId();
            int ticketFare = passengerDetails.getTotalFare();
            String currentDateTime = DateTimeUtils.getCurrentDateTime();
            // The purchase time goes through add6HrToTicketPurchageTime with 6 before it is placed
            // in the ticket string.
            currentDateTime = DateTimeUtils.add6HrToTicketPurchageTime(currentDateTime, 6);
            String passComboTicket = passengerDetails.getStrPrefixTransactionType();
            String strPassConfigID = passengerDetails.getStrPassConfigID();
            String strRFU = passengerDetails.getStrRFU();
            System.out.println(" serviceType : " + serviceType + " fromStationId : " + fromStationId
                    + " toStationId : " + toStationId + " passengerDetail : " + passengerDetail
                    + " txnId : " + txnId + " ticketFare : " + ticketFare + " currentDateTime : " + currentDateTime);

            // Parts are joined with no separators, so the order of parts and the fixed widths of
            // the padding helpers define the string's layout. The transaction ID is multiplied by
            // 3 and followed by a literal "0100". Two separate 5-digit random numbers make each
            // generation differ, even for the same ticket.
            String ticketDetailString = passComboTicket + Utils.get5DigitRandomNumber()
                    + Utils.convertToDoubleDigit(serviceType) + txnId * 3L + "0100"
                    + Utils.convertTo4Digit(fromStationId) + Utils.convertTo4Digit(toStationId) + passengerDetail
                    + DateTimeUtils.add3MinToCurrentTime(3) + currentDateTime + Utils.convertTo7Digit(ticketFare)
                    + Utils.get5DigitRandomNumber() + strPassConfigID + strRFU;
            System.out.println("ticketFormat : " + ticketDetailString);
            System.out.println("ticketDetailString : " + ticketDetailString);
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The QR side is three quarters of the shorter screen side, for example 1080 by 2340
            // gives 1080 * 3 / 4 = 810 pixels.
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 3 / 4;
            QRCodeEncoder encoder = new QRCodeEncoder(ticketDetailString, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
            // On WriterException no bitmap is set and the image view keeps whatever visibility it
            // had before.
            try {
                Bitmap bitmap = encoder.encodeAsBitmap();
                ticketQrCode.setVisibility(View.VISIBLE);
                ticketQrCode.setImageBitmap(bitmap);
            } catch (
                    WriterException e) {
            }
        } else if (IciciStatus.equalsIgnoreCase("Fail")) {
            // Both the "Fail" branch and the fallback branch hide the QR image and the generate
            // button, so no ticket can be produced.
            ticketQrCode.setVisibility(View.GONE);
            generateQrBtn.setVisibility(View.GONE);

        } else {
            ticketQrCode.setVisibility(View.GONE);
            generateQrBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Every status switches to the result child, shows the back button and fills in the status
     * text, fare and station names. Only the paid statuses also show the QR generation area. An
     * exception, such as missing passenger details, is logged and can leave the views partly
     * filled.
     */
    private void showTicket1(){
        try {
            if (IciciStatus.equalsIgnoreCase("RIP") || IciciStatus.equalsIgnoreCase("SIP")
                    || IciciStatus.equalsIgnoreCase("Success")) {

                viewSwitcher.setDisplayedChild(1);
                backBtn.setVisibility(View.VISIBLE);
                generateQrLayout.setVisibility(View.VISIBLE);
                ticketBookStatus.setText(ticketStatus);
                ticketPriceTxt.setText("" + BusApiModel.getInstatnce().getPassengerDetails().getTotalFare());
                fromTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getFromStationName());
                toTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getToStationName());
            } else if (IciciStatus.equalsIgnoreCase("Fail")) {
                viewSwitcher.setDisplayedChild(1);
                backBtn.setVisibility(View.VISIBLE);
                generateQrLayout.setVisibility(View.GONE);
                ticketBookStatus.setText(ticketStatus);
                ticketPriceTxt.setText("" + BusApiModel.getInstatnce().getPassengerDetails().getTotalFare());
                fromTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getFromStationName());
                toTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getToStationName());
            } else {
                viewSwitcher.setDisplayedChild(1);
                backBtn.setVisibility(View.VISIBLE);
                generateQrLayout.setVisibility(View.GONE);
                ticketBookStatus.setText(ticketStatus);
                ticketPriceTxt.setText("" + BusApiModel.getInstatnce().getPassengerDetails().getTotalFare());
                fromTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getFromStationName());
                toTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getToStationName());
            }

        }catch (Exception e){
            System.out.println("ERROR  ShowTicket==>"+e.getMessage());
        }


    }

    /**
     * Matches by fully qualified class name against the services ActivityManager reports. Callers
     * use it to avoid starting a second copy or stopping one that is not running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-cancelable result dialog for the pass flow. Its OK button dismisses the dialog and
     * closes the screen, so the ticket views are never shown for a pass.
     */
    private void dialogPassTransactionStatus(String title, String message) {

        final Dialog dialog = new Dialog(PaymentWebActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pass_transaction_status);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.ll_PaymentWebActivity_StatusIconLayout);
        Button okBtn = (Button) dialog.findViewById(R.id.btn_PaymentWebActivity_OkBtn);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnStatus);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnMessage);
        ImageView imageViewStatus = (ImageView) dialog.findViewById(R.id.iv_PaymentWebActivity_StatusIcon);

        textViewTitle.setText(title);
        textViewMessage.setText(message);

        // Styling depends on the title matching SuccessTitle, so callers must pass that field to
        // get the green check; any other title gets red and a cross.
        if (TextUtils.equals(title, SuccessTitle)) {
            linearLayout.setBackgroundResource(R.drawable.oval_corner_green);
            imageViewStatus.setImageResource(R.drawable.ic_checked);
        } else {
            linearLayout.setBackgroundResource(R.drawable.oval_corner_red);
            imageViewStatus.setImageResource(R.drawable.ic_cross_sign);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same layout as the pass dialog, but OK calls showTicket1 to show the ticket result
     * on this screen instead of closing it.
     */
    private void ticketTransactionStatus(String title, String message) {
        final Dialog dialog = new Dialog(PaymentWebActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pass_transaction_status);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.ll_PaymentWebActivity_StatusIconLayout);
        Button okBtn = (Button) dialog.findViewById(R.id.btn_PaymentWebActivity_OkBtn);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnStatus);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnMessage);
        ImageView imageViewStatus = (ImageView) dialog.findViewById(R.id.iv_PaymentWebActivity_StatusIcon);

        textViewTitle.setText(title);
        textViewMessage.setText(message);

        if (TextUtils.equals(title, SuccessTitle)) {
            linearLayout.setBackgroundResource(R.drawable.oval_corner_green);
            imageViewStatus.setImageResource(R.drawable.ic_checked);
        } else {
            linearLayout.setBackgroundResource(R.drawable.oval_corner_red);
            imageViewStatus.setImageResource(R.drawable.ic_cross_sign);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showTicket1();
            }
        });
        dialog.show();
    }
    public class MyBrowser extends WebViewClient {
        /**
         * At most one progress dialog at a time; null means none is showing.
         */
        ProgressDialog progressDialog;

        public MyBrowser() {
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("MyBrowser shouldOverrideUrlLoading : " + url);
            // Returning false lets the WebView load every URL itself, including the gateway
            // redirects that onPageFinished inspects.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.println("MyBrowser onPageStarted : " + url);
            // The null check stops chained redirects from stacking several loading dialogs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PaymentWebActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            System.out.println("MyBrowser onLoadResource : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            System.out.println("MyBrowser onPageFinished : " + url);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Cleared so the next page start can show a new dialog.
                progressDialog = null;
            }
            String successRedirectUrl = "https://payapi.transit.example/PaymentResponse/SURL";
            String failureRedirectUrl = "https://payapi.transit.example/PaymentResponse/FURL";
            // Success is matched as a prefix, so an address with query parameters after the
            // redirect path still counts.
            if (url != null && url.startsWith(successRedirectUrl)) {
                if (isMyServiceRunning(VerifyPaymentService.class)) {
                    stopService(new Intent(PaymentWebActivity.this, VerifyPaymentService.class));
                }
                if (TextUtils.equals(paymentType, "FromDigitalPass")) {
                    dialogPassTransactionStatus(SuccessTitle, PassSuccessMessage);
                } else {
                    showCancelTxnDialog = false;
                    // "RIP" makes showTicket1 and later showTicketView treat the ticket as paid,
                    // the same as a success from the verify API.
                    IciciStatus = "RIP";
                    ticketStatus = "Ticket Confirmed";
                    showTicket1();
                }
            } else if (url.contains(failureRedirectUrl)) {
                // Here the failure address may appear anywhere in the URL, not only at its start.
                // For a pass, showCancelTxnDialog is left unchanged, but the dialog's OK closes
                // the screen anyway.
                if (isMyServiceRunning(VerifyPaymentService.class)) {
                    stopService(new Intent(PaymentWebActivity.this, VerifyPaymentService.class));
                }
                if (TextUtils.equals(paymentType, "FromDigitalPass")) {
                    dialogPassTransactionStatus(failureTitle, TxnFailMessage);
                } else {
                    showCancelTxnDialog = false;
                    IciciStatus = "Fail";
                    ticketStatus = TxnFailMessage;
                    showTicket1();
                }
            } else if (TextUtils.isEmpty(url)) {
                if (isMyServiceRunning(VerifyPaymentService.class)) {
                    stopService(new Intent(PaymentWebActivity.this, VerifyPaymentService.class));
                }
                if (TextUtils.equals(paymentType, "FromDigitalPass")) {
                    dialogPassTransactionStatus(failureTitle, TxnFailMessage);
                } else {
                    showCancelTxnDialog = false;
                    // "NoResponse" is not a recognised status, so showTicket1 takes its last
                    // branch, shows the failure text and hides the QR area.
                    IciciStatus = "NoResponse";
                    ticketStatus = TxnFailMessage;
                    showTicket1();
                }
            }
        }
    }

    /**
     * Allows at most 3 QR generations per transaction ID, counted in the database across visits.
     * With nothing stored, the first click stores 1 and shows "2 attempt remaining". Stored "1"
     * becomes 2 and shows 1 remaining, and stored "2" becomes 3 and shows 0. Stored "3" is
     * refused.
     */
    View.OnClickListener onGenerateBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           String transId= ""+ BusApiModel.getInstatnce().getPassengerDetails().getTransactionId();
           String ticketGenerationCount=databaseH.getTicketGenerationCount(transId);
           // No row yet for this transaction, so a new count of 1 is inserted rather than updated.
           if(TextUtils.isEmpty(ticketGenerationCount)){
               count=0;
               count=count+1;
               showTicketUsedCount=showTicketUsedCount-1;
               databaseH.addQrCodeValidityCount(transId,count+"");
               Toast.makeText(PaymentWebActivity.this, showTicketUsedCount+" attempt remaining",
                       Toast.LENGTH_SHORT).show();
               showTicketView();
           }else{
               count=Integer.parseInt(ticketGenerationCount);
               // Example: stored "2" passes the check, count becomes 3, showTicketUsedCount = 3 -
               // 3 = 0, and the row is updated before the ticket is drawn.
               if(count<3){
                   count=count+1;
                   showTicketUsedCount=3-count;
                   databaseH.updateTicketCount(transId,count+"");
                   Toast.makeText(PaymentWebActivity.this,showTicketUsedCount+" attempt remaining",
                           Toast.LENGTH_SHORT).show();
                   showTicketView();
               }else {
                   // Limit reached: any earlier QR image is hidden and no new one is made.
                   ticketQrCode.setVisibility(View.GONE);
                   Toast.makeText(PaymentWebActivity.this, "You has been exceeded your qr generation limit.", Toast.LENGTH_SHORT).show();
               }
           }
        }
    };

    View.OnClickListener onCloseBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Closes this screen after opening the booking history, so going back from the history does
     * not return to the finished payment.
     */
    View.OnClickListener onTicketHistoryBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PaymentWebActivity.this, ViewTicketActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Shows a help text in a dimmed dialog; it does not call setCancelable(false), so it can be
     * closed by touching outside or pressing back as well as with OK.
     */
    public void InfoWindowDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_info_window);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowAttr = window.getAttributes();
        windowAttr.dimAmount = 0.7f;
        // Assigning flags replaces every other flag in these window attributes with
        // FLAG_DIM_BEHIND alone, which applies the 0.7 dim amount.
        windowAttr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(windowAttr);

        TextView infoWindowMsg = (TextView) dialog.findViewById(R.id.txtInfo);
        Button dialogOkBtn = (Button) dialog.findViewById(R.id.dialog_btnOk);
        infoWindowMsg.setText(getResources().getString(R.string.ticket_qr_gen_page));

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Receives the result of the status report sent after a confirmed payment; none of its
     * callbacks changes the screen or any flag.
     */
    UpdateStatusToAVLSApi.UpdateStatusToAVLSListioner updateStatusToAVLSListioner = new UpdateStatusToAVLSApi.UpdateStatusToAVLSListioner() {
        @Override
        public void onUpdateStatusToAVLSList(String response, int key, long value) {

        }


        @Override
        public void onLoadUpdateStatusToAVLSFail() {

        }

        @Override
        public void ServerError(String errormsg) {

        }
    };
    /**
     * Same rule as the system back key: confirm while the result is unknown, otherwise close at
     * once.
     */
    View.OnClickListener onBackBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showCancelTxnDialog) {
                dialogCancelTransaction();
            } else {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // While the payment is unresolved, back asks before abandoning the page; after a result it
        // simply closes the screen.
        if (showCancelTxnDialog) {
            dialogCancelTransaction();
        } else {
            finish();
        }
    }

    /**
     * Non-cancelable, so the user must choose. Yes closes the screen and abandons the payment
     * page, and No only dismisses the dialog and keeps polling.
     */
    private void dialogCancelTransaction() {

        final Dialog dialog = new Dialog(PaymentWebActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel_transaction);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button yesBtn = (Button) dialog.findViewById(R.id.btn_PaymentWebActivity_YesBtn);
        Button noBtn = (Button) dialog.findViewById(R.id.btn_PaymentWebActivity_NoBtn);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
