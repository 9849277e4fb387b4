/*
 * First step of a password change: an OTP is sent to the mobile number saved under USER_MOBILE_NO
 * and verified, and then control passes to ChangePasswordActivity. addViews shows the number
 * masked down to its last two digits. Get OTP checks the saved number and requests a code through
 * ChangePasswordOTPApi, whose listener opens the OTP dialog built by showOTPAlert. Submitting a
 * code calls VerifyOTPApi. verifyOTPListioner then either opens ChangePasswordActivity and
 * finishes this screen, or leaves the dialog open after a mismatch.
 */
package bbsr.crut.mobus.tracker;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.api.ChangePasswordOTPApi;
import bbsr.crut.mobus.api.VerifyOTPApi;
import bbsr.crut.mobus.customViews.CustomTextview;
import bbsr.crut.mobus.utils.PreferenceUtil;

public class ChangePasswordOTPActivity extends AppCompatActivity {

    EditText edt_otp;
    /**
     * Latest dialog from showOTPAlert, replaced on each call; verifyOTPListioner dismisses it
     * after a 200 reply.
     */
    AlertDialog otpDialog;
    TextView changePasswordOtpETxt;
    Button getOtpBtn;
    CustomTextview toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable upArrow =
                    ContextCompat.getDrawable(ChangePasswordOTPActivity.this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(ChangePasswordOTPActivity.this, R.color.white),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            toolbar_title = toolbar.findViewById(R.id.txt_toolbar_fav_title);
            toolbar_title.setText(getResources().getString(R.string.change_pwd));
            toolbar_title.setTextSize(15);

        }
        addViews();
    }

    private void addViews() {
        changePasswordOtpETxt = findViewById(R.id.changePasswordOtpETxt);
        getOtpBtn = findViewById(R.id.getOtpBtn);
        String mobileNumber =
                PreferenceUtil.getPref(ChangePasswordOTPActivity.this).getString("USER_MOBILE_NO", "");
        // With no saved number the field stays empty. Otherwise it shows eight x characters
        // followed by the last two digits, so 0123456789 becomes xxxxxxxx89.
        if (TextUtils.isEmpty(mobileNumber)) {
            changePasswordOtpETxt.setText(mobileNumber);
        } else {
            changePasswordOtpETxt.setText("xxxxxxxx"+ changeText(mobileNumber));
        }

        getOtpBtn.setOnClickListener(OnGetOtpBtnClicked);
    }

    /**
     * Returns the last two characters. It needs at least two: with a one-character string the
     * start index is -1 and substring throws.
     */
    private String changeText(String mobileNumber) {
        return mobileNumber.substring(mobileNumber.length() -2, mobileNumber.length());
    }

    View.OnClickListener OnGetOtpBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The number is read from preferences, not from the text view, which holds only the
            // masked form.
            String mobileNumber =
                    PreferenceUtil.getPref(ChangePasswordOTPActivity.this).getString("USER_MOBILE_NO", "");
            if (!TextUtils.isEmpty(mobileNumber)) {
                // Only the length is checked: fewer than 10 characters is rejected, and 10 or more
                // is sent unchanged.
                if (mobileNumber.length() < 10) {
                    Toast.makeText(ChangePasswordOTPActivity.this, "Please enter correct phone number",
                            Toast.LENGTH_SHORT).show();
                } else {
                    new ChangePasswordOTPApi(ChangePasswordOTPActivity.this).executeChangePasswordOTP(mobileNumber,
                            changePasswordOTPListioner);
                }
            } else {
                Toast.makeText(ChangePasswordOTPActivity.this, "Please enter your phone number",
                        Toast.LENGTH_SHORT).show();
            }

        }
    };

    ChangePasswordOTPApi.ChangePasswordOTPListioner changePasswordOTPListioner =
            new ChangePasswordOTPApi.
                    ChangePasswordOTPListioner() {
                @Override
                public void onOTPSuccess(String response) {
                    // Codes are compared without stripping quotes. The codes 500, 198 and 205 each
                    // show a toast, and any other reply opens the OTP dialog.
                    if (TextUtils.equals(response, "500")) {
                        Toast.makeText(ChangePasswordOTPActivity.this,
                                getResources().getString(R.string.otp_error),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(response, "198")) {
                        Toast.makeText(ChangePasswordOTPActivity.this,
                                "Mobile number not exist.",
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(response, "205")) {
                        Toast.makeText(ChangePasswordOTPActivity.this,
                                "Internal error occured.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showOTPAlert();
                    }
                }

                @Override
                public void onOTPFail() {
                    Toast.makeText(ChangePasswordOTPActivity.this,
                            getResources().getString(R.string.some_error),
                            Toast.LENGTH_SHORT).show();

                }
            };

    /**
     * Creates a new non-cancelable dialog on each call. Cancel and Resend dismiss it, and so does
     * verifyOTPListioner on a 200 reply.
     */
    public void showOTPAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.mobile_number_verification_alert_dailog, null);
        builder.setView(alertLayout);
        builder.setCancelable(false);

        edt_otp = alertLayout.findViewById(R.id.edt_otp);
        Button btnSubmitOTP = alertLayout.findViewById(R.id.submit_button_alert_dialog);
        Button btnCancel = alertLayout.findViewById(R.id.cancel_button_alert_dialog);

        CustomTextview otp_resendBtn = alertLayout.findViewById(R.id.otp_resendBtn);

        final AlertDialog dialog = builder.create();
        otpDialog = dialog;
        btnSubmitOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code makes no request and shakes the Submit button instead.
                if (!TextUtils.isEmpty(edt_otp.getText().toString().trim())) {
                    String mobileNumber =
                            PreferenceUtil.getPref(ChangePasswordOTPActivity.this).getString("USER_MOBILE_NO", "");
                    // the service checks the OTP; the dialog stays open until it is accepted
                    new VerifyOTPApi(ChangePasswordOTPActivity.this).executeVerifyOTP(mobileNumber,
                            edt_otp.getText().toString().trim(), verifyOTPListioner);
                } else {

                    Animation shake = AnimationUtils.loadAnimation(ChangePasswordOTPActivity.this,
                            R.anim.shake_error_);
                    btnSubmitOTP.startAnimation(shake);
                }
            }
        });

        otp_resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resend clears the field and closes this dialog before asking for a new code. A
                // successful reply builds a new dialog through onOTPSuccess.
                edt_otp.setText("");
                dialog.dismiss();
                String mobileNumber =
                        PreferenceUtil.getPref(ChangePasswordOTPActivity.this).getString("USER_MOBILE_NO", "");

                new ChangePasswordOTPApi(ChangePasswordOTPActivity.this).executeChangePasswordOTP(mobileNumber,
                        changePasswordOTPListioner);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    VerifyOTPApi.VerifyOTPListioner verifyOTPListioner = new VerifyOTPApi.VerifyOTPListioner() {
        @Override
        public void onVerifySuccess(String response) {
            // Double quotes are stripped first, so 200 wrapped in quotes also matches. On success
            // the dialog is dismissed and ChangePasswordActivity is started before this activity
            // finishes, so pressing Back on the next screen does not return here.
            if (TextUtils.equals(response.replaceAll("\"", ""), "200")) {
                otpDialog.dismiss();
                Intent intent = new Intent(ChangePasswordOTPActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Any other reply keeps the dialog open so the code can be typed again.
                Toast.makeText(ChangePasswordOTPActivity.this, getResources().getString(R.string.otp_not_matched)
                        , Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onVerifyFail() {
            Toast.makeText(ChangePasswordOTPActivity.this,
                    getResources().getString(R.string.some_error),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The Up arrow finishes this screen without requesting or verifying anything.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
