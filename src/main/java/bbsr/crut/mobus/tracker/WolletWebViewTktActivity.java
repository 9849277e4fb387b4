/*
 * Runs a wallet payment for a bus ticket inside a WebView and then shows the result and a ticket
 * QR code. The activity reads payment parameters from the "walletData" intent extra. RenderView
 * encrypts the amount and currency in the background, then posts them with the merchant fields to
 * the gateway page. The WebViewClient watches each finished URL; the success and failure redirect
 * URLs set IciciStatus, ticketStatus and showCancelTxnDialog and call showTicket. After success,
 * the generate button builds a fixed-layout ticket string and renders it as a QR code, allowing at
 * most three generations per transaction, counted in DatabaseHandler.
 */
package bbsr.crut.mobus.tracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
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
import bbsr.crut.mobus.api.been.PassengerDetails;
import bbsr.crut.mobus.api.been.WolletParametersInfo;
import bbsr.crut.mobus.dbhelper.DatabaseHandler;
import bbsr.crut.mobus.qrcodegenerator.QRCodeEncoder;
import bbsr.crut.mobus.utils.DateTimeUtils;
import bbsr.crut.mobus.utils.Utils;
import bbsr.crut.mobus.wollet.RSAUtility;
import bbsr.crut.mobus.wollet.ServiceUtility;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WolletWebViewTktActivity extends AppCompatActivity {
    /**
     * Filled once from the intent in callGetRASApi. encVal is written by RenderView's background
     * step and read in onPostExecute, so it stays null when vResponse is rejected there.
     */
    String ACCESS_CODE, MERCHANT_ID, CURRENCY, AMOUNT, REDIRECT_URL,
            CANCEL_URL, ORDER_ID, vResponse, encVal;
    WebView wv_WolletWebViewTktActivity;

    private String SuccessTitle = "Transaction Successful";
    private String failureTitle = "Transaction Fail";
    private String PassSuccessMessage = "Congratulation! Your transaction has been done successfully.Enjoy your ride";
    /**
     * Shown as ticketStatus both when the failure redirect loads and when a page finishes with an
     * empty URL.
     */
    private String TxnFailMessage = "Unable to issue ticket/pass and if amount is deducted then it will be refunded back within 8-11 working days";
    /**
     * Stays true until the WebView reaches a result URL. While it is true, both the on-screen back
     * button and the system back key ask for confirmation instead of closing.
     */
    boolean showCancelTxnDialog = true;
    ImageView backBtn,ticketQrCode;
    DatabaseHandler databaseH;
    TextView ticketBookStatus,ticketPriceTxt,fromTxt,toTxt,
            cancelBtn,bookingHistoryBtn;
    Button generateQrBtn;
    ImageView imgInfo;

    ViewSwitcher viewSwitcher;
    LinearLayout generateQrLayout;
    /**
     * Number of QR generations stored for the current transaction; it is reloaded from the
     * database on every click rather than kept across clicks.
     */
    int count;

    /**
     * Closes the screen directly, with no confirmation dialog, unlike the back paths.
     */
    View.OnClickListener onCloseBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * The activity finishes after starting the history screen, so pressing back from history does
     * not return to this payment screen.
     */
    View.OnClickListener onTicketHistoryBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(WolletWebViewTktActivity.this,ViewTicketActivity.class);
            startActivity(intent);
            finish();
        }
    };
    /**
     * Remaining QR generations shown in the toast. It starts at 3 and, after the first click, is
     * recomputed as 3 - count.
     */
    int showTicketUsedCount = 3;
    /**
     * The counter is keyed by transaction id. An empty stored value means no generation yet, so a
     * row is inserted with "1"; otherwise the stored number is raised until it reaches 3. Example:
     * stored "2" becomes 3, the toast says "0 attempt remaining" and a QR is shown; the next click
     * reads "3", fails count < 3 and hides the image.
     */
    View.OnClickListener onGenerateBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The long transaction id is turned into a string so it can serve as the database key.
            String txnId = ""+ BusApiModel.getInstatnce().getPassengerDetails().getTransactionId();
            String ticketCout = databaseH.getTicketGenerationCount(txnId);
            if(TextUtils.isEmpty(ticketCout)){

                // First generation: count ends at 1 and showTicketUsedCount drops from 3 to 2. The
                // insert call is used here, while later clicks go through updateTicketCount.
                count = 0;
                count++;
                showTicketUsedCount--;

                databaseH.addQrCodeValidityCount(txnId,""+count);
                Toast.makeText(WolletWebViewTktActivity.this,showTicketUsedCount+" attempt remaining",Toast.LENGTH_SHORT).show();
                showTicketView();

            }else {

                // The stored value must be a decimal integer string; anything else makes
                // Integer.valueOf throw NumberFormatException.
                count = Integer.valueOf(ticketCout);
                if(count< 3){

                    count++;
                    showTicketUsedCount = 3 - count;
                    databaseH.updateTicketCount(txnId,""+count);
                    Toast.makeText(WolletWebViewTktActivity.this,showTicketUsedCount+" attempt remaining",Toast.LENGTH_SHORT).show();
                    showTicketView();

                }else {
                    // At the limit showTicketView is not called, so no new ticket string or QR is
                    // built; the current image is only hidden.
                    ticketQrCode.setVisibility(View.GONE);
                    Toast.makeText(WolletWebViewTktActivity.this,"You has been exceeded your qr generation limit.",Toast.LENGTH_SHORT).show();
                }


            }

        }
    };
    /**
     * ticketStatus is the text placed in ticketBookStatus. IciciStatus is set by the WebView
     * client to "RIP", "Fail" or "NoResponse" and selects the branch in showTicket and
     * showTicketView. Until a result URL loads, it is empty and both methods take their final else
     * branch.
     */
    String ticketStatus = "", IciciStatus = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // keep the ticket screen out of screenshots and recent-apps previews
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_wollet_tkt);
        databaseH = new DatabaseHandler(this);
        // Must follow setContentView, because the method looks up every view by id and attaches
        // listeners before starting the payment task.
        callGetRASApi();
    }

    private void callGetRASApi() {

        backBtn = findViewById(R.id.backBtn);

        viewSwitcher = findViewById(R.id.viewSwitcher);
        // Child 0 is shown while the payment page loads; showTicket switches to child 1, the
        // result panel.
        viewSwitcher.setDisplayedChild(0);

        ticketBookStatus = findViewById(R.id.ticketBookStatus);
        ticketPriceTxt = findViewById(R.id.ticketPriceTxt);
        fromTxt = findViewById(R.id.fromTxt);
        toTxt = findViewById(R.id.toTxt);
        cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(onCloseBtnClicked);

        bookingHistoryBtn = findViewById(R.id.bookingHistoryBtn);
        bookingHistoryBtn.setOnClickListener(onTicketHistoryBtnClicked);

        wv_WolletWebViewTktActivity = findViewById(R.id.wv_WolletWebViewTktActivity);

        generateQrLayout = findViewById(R.id.generateQrLayout);
        generateQrBtn = findViewById(R.id.generateQrBtn);
        generateQrBtn.setOnClickListener(onGenerateBtnClicked);

        imgInfo = findViewById(R.id.imgInfo);


        ticketQrCode = findViewById(R.id.ticketQrCode);
        // Stays hidden until a QR is successfully encoded in showTicketView.
        ticketQrCode.setVisibility(View.GONE);

        backBtn.setOnClickListener(onBackBtnClicked);
        // If the "walletData" extra is missing, the cast yields null and the next line throws
        // NullPointerException.
        WolletParametersInfo walletInfo = ((WolletParametersInfo) getIntent()
                .getSerializableExtra("walletData"));

        AMOUNT = walletInfo.getAmount();
        ACCESS_CODE = walletInfo.getAccessCode();
        MERCHANT_ID = walletInfo.getMerchantId();
        ORDER_ID = walletInfo.getOrderId();
        CURRENCY = walletInfo.getCurrency();
        vResponse = walletInfo.getvResponse();
        REDIRECT_URL = walletInfo.getRedirectUrl();
        CANCEL_URL = walletInfo.getCancelUrl();
        System.out.println("ACCESS_CODE Tkt : " + ACCESS_CODE + " MERCHANT_ID : "
                + MERCHANT_ID + " CURRENCY : " + CURRENCY + " AMOUNT : " + AMOUNT
                + " REDIRECT_URL : " + REDIRECT_URL + " CANCEL_URL : " + CANCEL_URL
                + " vResponse : " + vResponse);



        // Started last, because doInBackground and onPostExecute read the fields assigned just
        // above.
        new RenderView().execute();

    }
    /**
     * For the success statuses, refreshes the result panel through showTicket and builds and shows
     * a new QR; for any other status it hides both the QR image and the generate button.
     */
    private void showTicketView() {



        if(IciciStatus.equalsIgnoreCase("RIP")
                || IciciStatus.equalsIgnoreCase("SIP")
                || IciciStatus.equalsIgnoreCase("Success")){

            backBtn.setVisibility(View.VISIBLE);
            generateQrBtn.setVisibility(View.VISIBLE);

            viewSwitcher.setDisplayedChild(1);
            showTicket();
            PassengerDetails passengerDetails = BusApiModel.getInstatnce().getPassengerDetails();
            int serviceType = passengerDetails.getIntServiceTypeID();
            int fromStationId = passengerDetails.getFromStationId();
            int toStationId = passengerDetails.getToStationId();
            String passengerDetail = passengerDetails.getPassengerCategoryCount();
            long txnId = passengerDetails.getTransactionId();
            int ticketFare = passengerDetails.getTotalFare();
            String currentDateTime = DateTimeUtils.getCurrentDateTime();
            int extraHour = 6;
            // The timestamp put into the ticket is the current date-time moved forward by
            // extraHour hours, here 6, by the DateTimeUtils helper.
            currentDateTime = DateTimeUtils.add6HrToTicketPurchageTime(currentDateTime,extraHour);


            System.out.println(" serviceType : "+serviceType+" fromStationId : "+fromStationId
                    +" toStationId : "+toStationId+" passengerDetail : "+passengerDetail+" txnId : "+txnId+" ticketFare : "
                    +ticketFare+" currentDateTime : "+currentDateTime);

            // fixed-layout ticket string encoded into the QR code
            String ticketDetailString = "NT"
                    +Utils.get5DigitRandomNumber()
                    +Utils.convertToDoubleDigit(serviceType)
                    +(txnId*3)
                    + "0100"
                    +Utils.convertTo4Digit(fromStationId)
                    +Utils.convertTo4Digit(toStationId)
                    + passengerDetail
                    +DateTimeUtils.add3MinToCurrentTime(3)
                    + currentDateTime
                    + Utils.convertTo7Digit(ticketFare)
                    +Utils.get5DigitRandomNumber()
                    + "00000000000000000000";

            System.out.println("ticketFormat : " + ticketDetailString);
            System.out.println("ticketDetailString : " + ticketDetailString);

            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;
            // The QR side is three quarters of the shorter screen edge. On 1080x1920 that is 1080
            // * 3 / 4 = 810 pixels. Multiplying before dividing keeps integer math from truncating
            // 3/4 to 0.
            smallerDimension = smallerDimension * 3 / 4;


            // Encodes the ticket string as plain text into a square QR bitmap of smallerDimension
            // pixels.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(ticketDetailString,
                    null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
            try {
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                ticketQrCode.setVisibility(View.VISIBLE);
                ticketQrCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
            }


        }else if(IciciStatus.equalsIgnoreCase("Fail")){
            ticketQrCode.setVisibility(View.GONE);
            generateQrBtn.setVisibility(View.GONE);
        }else {
            ticketQrCode.setVisibility(View.GONE);
            generateQrBtn.setVisibility(View.GONE);
        }




    }

    /**
     * Applies the same rule as onBackPressed, so the on-screen arrow and the system back key
     * behave alike.
     */
    View.OnClickListener onBackBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(showCancelTxnDialog){
                dialogCancelTransaction();
            }else {
                finish();
            }

        }
    };

    /**
     * Always switches to the result panel and fills status, fare and station names from the
     * PassengerDetails held by the BusApiModel singleton. The generate layout is shown only for
     * the success statuses. Any exception, such as one raised while reading passenger details, is
     * printed and can leave the panel partly filled.
     */
    private void showTicket(){
        try{
            if(IciciStatus.equalsIgnoreCase("RIP")
                    || IciciStatus.equalsIgnoreCase("SIP")
                    || IciciStatus.equalsIgnoreCase("Success")){
                viewSwitcher.setDisplayedChild(1);
                backBtn.setVisibility(View.VISIBLE);
                generateQrLayout.setVisibility(View.VISIBLE);


                    System.out.println("ShowTicket : " + ticketStatus +
                            " Price : " + BusApiModel.getInstatnce().getPassengerDetails().getTotalFare() +
                            " FromStation : " + BusApiModel.getInstatnce().getPassengerDetails().getFromStationName() +
                            " toStationName : " + BusApiModel.getInstatnce().getPassengerDetails().getToStationName());
                    ticketBookStatus.setText(ticketStatus);
                    ticketPriceTxt.setText(""+ BusApiModel.getInstatnce().getPassengerDetails().getTotalFare());
                    fromTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getFromStationName());
                    toTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getToStationName());

            }else if(IciciStatus.equalsIgnoreCase("Fail")){
                viewSwitcher.setDisplayedChild(1);
                backBtn.setVisibility(View.VISIBLE);
                generateQrLayout.setVisibility(View.GONE);

                ticketBookStatus.setText(ticketStatus);
                ticketPriceTxt.setText(""+ BusApiModel.getInstatnce().getPassengerDetails().getTotalFare());
                fromTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getFromStationName());
                toTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getToStationName());

            }else{
                viewSwitcher.setDisplayedChild(1);
                backBtn.setVisibility(View.VISIBLE);
                generateQrLayout.setVisibility(View.GONE);
                ticketBookStatus.setText(ticketStatus);
                ticketPriceTxt.setText(""+ BusApiModel.getInstatnce().getPassengerDetails().getTotalFare());
                fromTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getFromStationName());
                toTxt.setText(BusApiModel.getInstatnce().getPassengerDetails().getToStationName());
            }
        }catch (Exception e){
            System.out.println("ERROR  ShowTicket==>"+e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {

        if(showCancelTxnDialog){
            dialogCancelTransaction();
        }else {
            finish();
        }


    }

    /**
     * The dialog cannot be dismissed by touching outside it or pressing back, so only its two
     * buttons close it. "Yes" also finishes the activity, while "No" keeps the payment page.
     */
    private void dialogCancelTransaction() {
        final Dialog dialog = new Dialog(WolletWebViewTktActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel_transaction);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        // Full-width, content-height window centred on screen, with a transparent background so
        // only the inflated layout is drawn.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        final Button yesBtn = (Button) dialog
                .findViewById(R.id.btn_PaymentWebActivity_YesBtn);
        final Button noBtn = (Button) dialog
                .findViewById(R.id.btn_PaymentWebActivity_NoBtn);


        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Async Task that encrypts the payment parameters and then posts them in the web view
     */
    private class RenderView extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Encryption runs only when vResponse passes chkNull as non-empty and does not contain
            // "ERROR". Otherwise encVal stays unset and onPostExecute shows the missing-details
            // toast and finishes.
            if (!ServiceUtility.chkNull(vResponse).equals("")
                    && ServiceUtility.chkNull(vResponse).toString()
                    .indexOf("ERROR") == -1) {
                StringBuffer vEncVal = new StringBuffer("");
                vEncVal.append(ServiceUtility.addToPostParams(
                        "amount", AMOUNT));
                vEncVal.append(ServiceUtility.addToPostParams(
                        "currency", CURRENCY));

                // substring(0, length - 1) drops the final character of the assembled parameters.
                // If nothing had been appended, the end index would be -1 and substring would
                // throw.
                System.out.println("Parameters1 : "+vEncVal
                        .substring(0, vEncVal.length() - 1)+" vResponse : "+vResponse);

                System.out.println("Parameters2 : "+vEncVal
                        .substring(0, vEncVal.length() - 1)+" vResponse : "+vResponse);

                // The trimmed amount and currency string is encrypted by RSAUtility with vResponse
                // passed as the key argument.
                encVal = RSAUtility.encrypt(vEncVal
                        .substring(0, vEncVal.length() - 1), vResponse);

                System.out.println("encVal : "+encVal);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            wv_WolletWebViewTktActivity.getSettings()
                    .setJavaScriptEnabled(true);

            // Receives the page markup from the script injected on the redirect page. The checks
            // run in order Failure, Success, Aborted, so a page containing both "Failure" and
            // "Success" counts as declined.
            final class MyJavaScriptInterface {
                @JavascriptInterface
                public void processHTML(String html) {
                    String status = null;
                    if (html.indexOf("Failure") != -1) {
                        status = "Transaction Declined!";
                    } else if (html.indexOf("Success") != -1) {
                        status = "Transaction Successful!";
                    } else if (html.indexOf("Aborted") != -1) {
                        status = "Transaction Cancelled!";
                    } else {
                        status = "Status Not Known!";
                    }
                }

            }

            // Registered under "HTMLOUT", the same name the injected script calls as
            // window.HTMLOUT.processHTML.
            wv_WolletWebViewTktActivity.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            wv_WolletWebViewTktActivity.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(wv_WolletWebViewTktActivity, url);
                    System.out.println("url ...onPageFinished : "+url);
                    // Any URL containing "/RedirectURL" gets a script that passes the document's
                    // inner HTML, wrapped in head tags, to processHTML.
                    if (url.indexOf("/RedirectURL") != -1) {
                        wv_WolletWebViewTktActivity.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }

                     // The match is against the whole URL, ignoring case. The success redirect
                     // turns off the cancel prompt and marks the ticket confirmed with status
                     // "RIP", which later enables QR generation.
                     if(url.equalsIgnoreCase("https://api.busapp.example/MWallet/SURL")){
                        showCancelTxnDialog = false;
                        IciciStatus = "RIP";
                        ticketStatus = "Ticket Confirmed";
                        showTicket();

                    }else if(url.equalsIgnoreCase("https://api.busapp.example/MWallet/FURL")){
                        showCancelTxnDialog = false;
                        IciciStatus = "Fail";
                        ticketStatus = TxnFailMessage;
                        showTicket();
                    }else if(TextUtils.isEmpty(url)){
                         showCancelTxnDialog = false;
                         IciciStatus = "NoResponse";
                         ticketStatus = TxnFailMessage;
                         showTicket();
                     }

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);
                    System.out.println("url ...onPageStarted : "+url);

                }
            });


            try {

                // The gateway page is posted only when encryption produced a value; otherwise the
                // screen closes after a toast.
                if (!TextUtils.isEmpty(encVal)) {
                    // Form body in key=value pairs joined by "&". Only encVal goes through
                    // URLEncoder, so characters in it such as "+", "/" or "=" survive form
                    // decoding; the other values are sent exactly as received.
                    String vPostParams = "access_code" + "="
                            + ACCESS_CODE + "&"
                            + "merchant_id" + "="
                            + MERCHANT_ID + "&"
                            + "order_id" + "="
                            + ORDER_ID + "&"
                            + "redirect_url" + "="
                            + REDIRECT_URL + "&"
                            + "cancel_url" + "="
                            + CANCEL_URL + "&"
                            + "enc_val" + "="
                            + URLEncoder.encode(encVal, "UTF-8");

                    System.out.println(" postData : "+vPostParams);
                    // postUrl sends the body as an HTTP POST. getBytes uses the platform default
                    // charset, which matters only if a parameter holds non-ASCII text.
                    wv_WolletWebViewTktActivity.postUrl(
                            "https://secure.ccavenue.com/transaction/initTrans", vPostParams
                                    .getBytes());

                } else {
                    Toast.makeText(WolletWebViewTktActivity.this,
                            "Payment details are missing.Please try again",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (UnsupportedEncodingException e) {

            }
        }

    }
}
