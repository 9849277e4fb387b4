/*
 * Links a physical travel pass to this device. On each resume, if READ_PHONE_STATE is granted,
 * ActivatedBookPassApi looks up the pass tied to the device id. An authenticated and activated
 * pass stores its dates and service in "ACTIVATEQRCODE" and opens ActivateNowActivity with the raw
 * reply. An authenticated but not activated pass stores its id and opens LinkYourPassActivity.
 * Anything else reveals the pass-number form. Submitting the form sends the typed number and the
 * device id to AuthenticateApi, whose error code decides the next screen or toast.
 */
package bbsr.crut.mobus.tracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.api.ActivatedBookPassApi;
import bbsr.crut.mobus.api.AuthenticateApi;
import bbsr.crut.mobus.constant.AppUtill;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import org.json.JSONObject;

public class User_Authentication extends AppCompatActivity {

    Button btnAuth;
    EditText edtNo;
    private ImageView img_home;
    TextView textText;
    /**
     * Both the resume lookup and the button handler write this device id, and aunthenticate sends
     * whichever value was read last.
     */
    String deviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        if (toolbar != null) {
            TextView toolbar_title = (TextView) toolbar.findViewById(R.id.txt_toolbar_title);
            img_home = (ImageView) toolbar.findViewById(R.id.toolbar_home);

            toolbar_title.setText(getResources().getString(R.string.mopasscard));
            toolbar_title.setTextSize(15);
        }

        bindViews();
    }

    private void bindViews() {
        textText = (TextView) findViewById(R.id.textText);
        edtNo = (EditText) findViewById(R.id.edtNo);
        btnAuth = (Button) findViewById(R.id.btnAuth);
        btnAuth.setOnClickListener(onAuthBtnClicked);

        // The form starts hidden. The lookup shows it when this device has no pass, or its reply
        // lacks a key.
        textText.setVisibility(View.GONE);
        edtNo.setVisibility(View.GONE);
        btnAuth.setVisibility(View.GONE);
    }

    View.OnClickListener onAuthBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The id is read again at tap time. If it is empty, a toast is shown and no request is
            // sent.
            deviceid = Utils.getDeviceUniqueID(User_Authentication.this);
            System.out.println("MM_deviceid :" + deviceid);
            if (TextUtils.isEmpty(deviceid))
                Toast.makeText(User_Authentication.this, "Device IMEI number not found", Toast.LENGTH_SHORT).show();
            else
                aunthenticate();

        }
    };

    private void showViews() {

        textText.setVisibility(View.VISIBLE);
        edtNo.setVisibility(View.VISIBLE);
        btnAuth.setVisibility(View.VISIBLE);
    }

    private boolean validate() {
        // Only length is checked: 10 characters are rejected with an inline error and focus, 11 or
        // more pass. There is no upper limit and no digit check here.
        if (edtNo.length() < 11) {

            edtNo.setError(getResources().getString(R.string.enter_valid_number));
            edtNo.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and again each time the screen returns, so the lookup repeats. Without
     * the phone-state permission, nothing is requested and the form stays hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (doesUserHavePermission()) {
            getActivatedBookPass();
        }

    }

    private boolean doesUserHavePermission() {
        return (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public void getActivatedBookPass() {
        deviceid = Utils.getDeviceUniqueID(User_Authentication.this);
        System.out.println("getActivatedBookPass deviceid :" + deviceid);
        ActivatedBookPassApi activatedBookPassApi = new ActivatedBookPassApi(this);
        activatedBookPassApi.executeAuthenticate(deviceid, activatedListener);
    }

    /**
     * Any JSON parse error, including a missing flag or a missing "strUniquePassId", is caught and
     * shows the form. That happens even for an otherwise activated pass, because the pass id is
     * read before the flags are checked.
     */
    private ActivatedBookPassApi.UpdateUserTokenListener activatedListener = new ActivatedBookPassApi.UpdateUserTokenListener() {
        @Override
        public void onSuccess(String responseString) {
            try {
                System.out.println("respnsestring : " + responseString);
                // A reply that is not valid JSON does nothing, so the form stays hidden.
                if (AppUtill.isJSONValid(responseString.toString())) {
                    JSONObject jsonObject = new JSONObject(responseString);
                    boolean isAuthenticate = jsonObject.getBoolean("bIsAuthenticated");
                    boolean isActivate = jsonObject.getBoolean("bIsActivated");
                    String passNo = jsonObject.getString("strUniquePassId");

                    System.out.println("bIsAuthenticated :" + isAuthenticate + ",bIsActivated :" + isActivate);
                    if (isAuthenticate && isActivate) {
                        String startDate = jsonObject.getString("strFromDate");
                        String endDate = jsonObject.getString("strToDate");
                        String busService = jsonObject.getString("intServiceType");

                        // The three values are joined with commas. Example: from "A", to "B",
                        // service "1" is saved as "A,B,1".
                        PreferenceUtil.getPref(User_Authentication.this).edit().putString("ACTIVATEQRCODE", startDate + "," + endDate + "," + busService).apply();
                        Intent intent = new Intent(User_Authentication.this, ActivateNowActivity.class);
                        intent.putExtra("physicalPass", responseString);
                        startActivity(intent);
                        finish();

                    } else if (isAuthenticate) {
                        // Authenticated but not activated: the server's pass id is saved before
                        // linking. If neither flag is set, the form is shown.
                        PreferenceUtil.getPref(User_Authentication.this).edit().putString("PASSNO", "" + passNo).apply();
                        Intent intent = new Intent(User_Authentication.this, LinkYourPassActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        showViews();
                    }
                }
            } catch (Exception e) {
                System.out.println("ERROR ==>" + e.getMessage());
                showViews();
            }
        }

        // A failed lookup shows a toast and closes the screen.
        @Override
        public void onFail() {
            Toast.makeText(User_Authentication.this, "There was some problem in receiving a response,Please try again later.", Toast.LENGTH_SHORT).show();
            finish();

        }
    };

    private void aunthenticate() {

        // Nothing is sent unless the number passes the length check.
        if (validate()) {
            AuthenticateApi authenticateApi = new AuthenticateApi(this);
            authenticateApi.executeAuthenticate(edtNo.getText().toString().trim(), deviceid, authenticateListener);
        }
    }

    private AuthenticateApi.UpdateUserTokenListener authenticateListener = new AuthenticateApi.UpdateUserTokenListener() {
        @Override
        public void onAuthenticateSuccess(String responseString) {
            try {
                System.out.println("respnsestring : " + responseString);
                if (AppUtill.isJSONValid(responseString.toString())) {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A reply without "ErrorCode" throws, and the empty catch below swallows it,
                    // so the user sees nothing.
                    String code = jsonObject.getString("ErrorCode");
                    System.out.println("ErrorCode :" + code);
                    // Codes are compared as text. Only "200" moves on, saving the trimmed typed
                    // number as "PASSNO" before opening the linking screen. "201", "202" and "404"
                    // show a toast and keep the form, and any other code does nothing.
                    if (code.equalsIgnoreCase("200")) {

                        PreferenceUtil.getPref(User_Authentication.this).edit().putString("PASSNO", "" + edtNo.getText().toString().trim()).apply();
                        Intent intent = new Intent(User_Authentication.this, LinkYourPassActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (code.equalsIgnoreCase("201")) {
                        Toast.makeText(User_Authentication.this, "Already authenticated.", Toast.LENGTH_SHORT).show();

                    } else if (code.equalsIgnoreCase("202")) {
                        Toast.makeText(User_Authentication.this, "Pass Expired ", Toast.LENGTH_SHORT).show();

                    } else if (code.equalsIgnoreCase("404")) {
                        Toast.makeText(User_Authentication.this, "Invalid Pass No.", Toast.LENGTH_SHORT).show();

                    }
                }
            } catch (Exception e) {

            }
        }

        // Unlike a failed lookup, a failed submit keeps the screen open so the user can try again.
        @Override
        public void onAuthenticateFail() {
            Toast.makeText(User_Authentication.this, "There was some problem in receiving a response,Please try again later.", Toast.LENGTH_SHORT).show();
        }
    };
}
