/*
 * Shows a web page inside the app. The "url" and "name" intent extras give the page address and
 * the toolbar title. bindView sets up the WebView with JavaScript, DOM storage and zoom, then
 * loads the address. If the address is missing or empty, it stops after finding the view and
 * leaves the page blank. MyBrowser keeps link navigation inside the WebView and shows a
 * non-cancelable loading dialog from page start until page finish.
 */
package bbsr.crut.mobus.tracker;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.customViews.CustomTextview;

public class TermsConditionActivity extends AppCompatActivity {

    private String url="",pageName="";
    WebView termconditionWebview;
    CustomTextview toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        url = getIntent().getStringExtra("url");
        pageName = getIntent().getStringExtra("name");

        if (toolbar != null) {
            toolbar_title = (CustomTextview) toolbar.findViewById(R.id.txt_toolbar_fav_title);
            // A missing or empty name gives a blank title instead of "null".
            toolbar_title.setText(TextUtils.isEmpty(pageName) ? "" : pageName);
            toolbar_title.setTextSize(15);
        }
        bindView();
    }

    private void bindView() {
        termconditionWebview = (WebView) findViewById(R.id.termconditionWebview);
        // With no address, no client is attached and nothing loads, so the WebView stays empty.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        termconditionWebview.setWebViewClient(new MyBrowser());
        termconditionWebview.getSettings().setDomStorageEnabled(true);
        termconditionWebview.getSettings().setSaveFormData(true);
        termconditionWebview.getSettings().setAllowContentAccess(true);
        termconditionWebview.getSettings().setAllowFileAccess(true);
        // File access is on, but pages loaded from file URLs cannot read other files or other
        // origins.
        termconditionWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        termconditionWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        termconditionWebview.getSettings().setSupportZoom(true);
        termconditionWebview.getSettings().setLoadsImagesAutomatically(true);
        termconditionWebview.getSettings().setJavaScriptEnabled(true);

        termconditionWebview.loadUrl(url);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow simply closes this screen.
                finish();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }

    public class MyBrowser extends WebViewClient {
        ProgressDialog progressDialog;

        /**
         * Loading the link in the same view and returning true keeps navigation in this WebView
         * instead of handing it to an outside browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.println("onPageStarted : "+url);
            // The null check means redirects or repeated starts do not stack extra dialogs; only
            // one is open per load.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(TermsConditionActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            System.out.println("onLoadResource : "+url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            System.out.println("onPageFinished : "+url);
            // Clearing the reference after dismissing lets the next page start create a fresh
            // dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
