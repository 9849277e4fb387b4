/*
 * Runs the wallet payment from the WolletParametersInfo passed as "walletData". A background task
 * encrypts the amount and currency with the RSA key into encVal. On the main thread the web view
 * then posts the access code, merchant and order ids, redirect and cancel addresses and the
 * encrypted value to the gateway. Each finished page is checked: an empty URL or the failure
 * address shows the failure dialog, the success address shows the success dialog, and any other
 * page just stays loaded. If encVal stays null the screen closes with a toast, and the dialog's OK
 * also closes it.
 */
package bbsr.crut.mobus.wollet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import bbsr.crut.mobus.api.been.WolletParametersInfo;
import bbsr.crut.mobus.tracker.R;

/**
 * The wallet payment of a pass, the pass twin of WolletWebViewTktActivity: the amount and currency
 * are encrypted with the key from GetRSAApi and posted to the wallet gateway, whose redirect to the
 * success or failure address ends in the pass status dialog.
 */
public class WolletWebViewActivity extends AppCompatActivity {
    /**
     * The title doubles as the outcome flag: dialogPassTransactionStatus compares the title
     * against this string to choose green or red.
     */
    private String SuccessTitle = "Transaction Successful";
    private String failureTitle = "Transaction Fail";
    private String PassSuccessMessage = "Congratulation! Your transaction has been done successfully.Enjoy your ride";
    private String TxnFailMessage = "Unable to issue ticket/pass and if amount is deducted then it will be refunded back within 8-11 working days";

    WebView webView;
    WolletParametersInfo walletInfo;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the main thread sees the value.
     */
    String encVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the payment screen out of screenshots and recent-apps previews
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_wollet_pass);
        webView = findViewById(R.id.wv_WolletWebViewActivity);
        walletInfo = (WolletParametersInfo) getIntent().getSerializableExtra("walletData");
        // The RSA work runs off the main thread; the web view is only touched in onPostExecute.
        new RenderView().execute();
    }

    /**
     * Encrypts the payment parameters, then posts them in the web view.
     */
    private class RenderView extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // chkNull turns a null key into "", which the check below treats as missing.
            String key = ServiceUtility.chkNull(walletInfo.getvResponse()).toString();
            // An empty key, or one containing "ERROR", skips encryption and leaves encVal null, so
            // onPostExecute shows the missing-details toast.
            if (!key.equals("") && key.indexOf("ERROR") == -1) {
                // With amount "45" and currency "C" this builds "amount=45&currency=C&"; a null
                // value drops its pair.
                String request = ServiceUtility.addToPostParams("amount", walletInfo.getAmount())
                        + ServiceUtility.addToPostParams("currency", walletInfo.getCurrency());
                // Cuts the trailing "&", so the example encrypts "amount=45&currency=C". A null
                // result from encrypt also leads to the missing-details path.
                encVal = RSAUtility.encrypt(request.substring(0, request.length() - 1), key);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // JavaScript is switched on for the gateway's pages.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Checked on every finished page, so the gateway's final redirect is caught
                    // here; the comparison ignores case and needs the whole address to match.
                    if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("https://api.busapp.example/MWallet/FURL")) {
                        dialogPassTransactionStatus(failureTitle, TxnFailMessage);
                    } else if (url.equalsIgnoreCase("https://api.busapp.example/MWallet/SURL")) {
                        dialogPassTransactionStatus(SuccessTitle, PassSuccessMessage);
                    }
                }
            });
            try {
                if (!TextUtils.isEmpty(encVal)) {
                    // Only enc_val is URL-encoded: its base64 may hold "+", "/" and "=", which
                    // would otherwise be misread in the form body.
                    String postParams = "access_code=" + walletInfo.getAccessCode() + "&merchant_id=" + walletInfo.getMerchantId()
                            + "&order_id=" + walletInfo.getOrderId() + "&redirect_url=" + walletInfo.getRedirectUrl()
                            + "&cancel_url=" + walletInfo.getCancelUrl() + "&enc_val=" + URLEncoder.encode(encVal, "UTF-8");
                    webView.postUrl("https://secure.ccavenue.com/transaction/initTrans", postParams.getBytes());
                } else {
                    Toast.makeText(WolletWebViewActivity.this, "Payment details are missing.Please try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported in Java, so this branch only closes the screen.
                finish();
            }
        }
    }

    /**
     * The pass's outcome, green for success and red otherwise; OK closes the screen.
     */
    private void dialogPassTransactionStatus(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pass_transaction_status);
        // The dialog cannot be cancelled, so only OK dismisses it and closes the screen.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // A transparent window background lets the dialog layout's own shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        boolean success = TextUtils.equals(title, SuccessTitle);
        ((TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnStatus)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_PaymentWebActivity_TxnMessage)).setText(message);
        ((LinearLayout) dialog.findViewById(R.id.ll_PaymentWebActivity_StatusIconLayout))
                .setBackgroundResource(success ? R.drawable.oval_corner_green : R.drawable.oval_corner_red);
        ((ImageView) dialog.findViewById(R.id.iv_PaymentWebActivity_StatusIcon))
                .setImageResource(success ? R.drawable.ic_checked : R.drawable.ic_cross_sign);
        ((Button) dialog.findViewById(R.id.btn_PaymentWebActivity_OkBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closes the payment screen once the outcome has been acknowledged.
                finish();
            }
        });
        dialog.show();
    }
}
