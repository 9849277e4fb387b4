/*
 * Resets a forgotten password in two server round trips. Pressing continue validates the mobile
 * number and new password, saves the number in preferences and requests an OTP. A successful OTP
 * reply opens a non-cancelable dialog where the OTP is typed. Submitting it sends the number, new
 * password and OTP to the reset service. The reply status decides whether the dialog stays open,
 * closes with a message, or the screen finishes. The dialog reads the number back from
 * preferences, so the continue step must run before showOTPAlert.
 */
package bbsr.crut.mobus.tracker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import bbsr.crut.mobus.api.ForgotPasswordApi;
import bbsr.crut.mobus.api.ForgotPasswordOTPApi;
import bbsr.crut.mobus.customViews.CustomTextview;
import bbsr.crut.mobus.customViews.ShowHidePasswordEditText;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "ForgotPasswordActivity";
    ImageView backBtn;
    EditText edtMobileNo;
    ShowHidePasswordEditText edtNewPassword;
    ShowHidePasswordEditText edtConfirmPassword;
    Button continueBtn;
    /**
     * Rebound every time showOTPAlert inflates a new dialog, so it always points at the OTP field
     * of the latest dialog.
     */
    EditText edt_otp;
    /**
     * Kept as a field so forgotPassworListioner, which runs outside showOTPAlert, can dismiss the
     * dialog; it is replaced on every showOTPAlert call, including after a resend.
     */
    AlertDialog otpDialog;
    private TextView tv_password_instruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        addView();
    }

    /**
     * Binds the form and routes the back, instruction and continue clicks to onClick; the input
     * fields have no listeners and are only read when continue is pressed.
     */
    private void addView() {
        edtMobileNo = findViewById(R.id.edtMobileNo);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        tv_password_instruction = (TextView) findViewById(R.id.tv_password_instruction);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        tv_password_instruction.setOnClickListener(this);
        continueBtn = findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //--------------Click on back Button
            case R.id.backBtn:
                finish();
                break;
            case R.id.tv_password_instruction:
                Utils.openAlertMessage(this, getResources().getString(R.string.password_instructions_text));
                break;
            //--------------Click on continue
            case R.id.continueBtn:
                String mobileNo = edtMobileNo.getText().toString().trim();
                if (validate()) {
                    // Validation does not check that the two passwords match; it is checked here
                    // on trimmed text, so "abc1 " and "abc1" count as equal.
                    if (edtNewPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())) {
                        //preference added
                        PreferenceUtil.getPref(this).edit().
                                putString("USER_MOBILE_NO", mobileNo)
                                .apply();
                        // The number is saved before the request because the submit and resend
                        // handlers in the dialog read it from preferences rather than from
                        // edtMobileNo.
                        new ForgotPasswordOTPApi(this).executeOTP(mobileNo, listioner);
                    } else {
                        edtConfirmPassword.setError("Password not match");
                        edtConfirmPassword.requestFocus();
                    }
                } else {
                    // By this point validate has already set an error and focus on the first
                    // failing field; the shake only flags the button.
                    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_error_);
                    continueBtn.startAnimation(shake);
                }

                break;
        }
    }

    //------------Validation-------------
    private boolean validate() {
        // Checks run in a fixed order and stop at the first failure, so only one field shows an
        // error at a time; the password format rule lives in Utils.isValidPassword.
        if (TextUtils.isEmpty(edtMobileNo.getText().toString().trim())) {
            edtMobileNo.setError(getResources().getString(R.string.enter_mobile_number));
            edtMobileNo.requestFocus();
            return false;

        } else if (TextUtils.isEmpty(edtNewPassword.getText().toString().trim())) {
            edtNewPassword.setError(getResources().getString(R.string.enter_new_pwd));
            edtNewPassword.requestFocus();
            return false;
        } else if (!Utils.isValidPassword(edtNewPassword.getText().toString().trim())) {
            edtNewPassword.setError(getResources().getString(R.string.enter_valid_password));
            edtNewPassword.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(edtConfirmPassword.getText().toString().trim())) {
            edtConfirmPassword.setError(getResources().getString(R.string.retype_pwd));
            edtConfirmPassword.requestFocus();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Receives the OTP request's result; the returned string is never compared with what the user
     * types, since the reset service checks the OTP.
     */
    private ForgotPasswordOTPApi.OTPListioner listioner = new ForgotPasswordOTPApi.OTPListioner() {
        @Override
        public void onOTPSuccess(String otp) {
            // Only these three exact strings are handled as errors; any other value, including
            // null (TextUtils.equals treats null as unequal here), opens the OTP dialog.
            if (TextUtils.equals(otp, "500")) {
                Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.otp_error), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(otp, "198")) {
                Toast.makeText(ForgotPasswordActivity.this, "Mobile number not exist.", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(otp, "205")) {
                Toast.makeText(ForgotPasswordActivity.this, "Internal error occured.", Toast.LENGTH_SHORT).show();
            }else {
                  showOTPAlert();
            }

        }

        @Override
        public void onOTPFail() {
            // Reached when the OTP request itself fails, as opposed to returning an error code.
            Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.some_error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a fresh dialog on each call, and setCancelable(false) means only the dialog's own
     * buttons close it.
     */
    public void showOTPAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.mobile_number_verification_alert_dailog, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        edt_otp = (EditText) dialogView.findViewById(R.id.edt_otp);

        Button submitBtn = (Button) dialogView.findViewById(R.id.submit_button_alert_dialog);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_button_alert_dialog);
        CustomTextview resendBtn = dialogView.findViewById(R.id.otp_resendBtn);
        final AlertDialog alertDialog = builder.create();
        otpDialog = alertDialog;

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the OTP's length or format is left to the service.
                if (!TextUtils.isEmpty(edt_otp.getText().toString().trim())) {
                    // The password is taken from the activity's field at submit time, the same
                    // trimmed value validated earlier.
                    String password = edtNewPassword.getText().toString().trim();
                    String mobileNo = PreferenceUtil.getPref(ForgotPasswordActivity.this)
                            .getString("USER_MOBILE_NO", "");
                    // the service checks the OTP; the dialog stays open until it is accepted
                    new ForgotPasswordApi(ForgotPasswordActivity.this)
                            .executeForgotPassword(mobileNo, password, edt_otp.getText().toString().trim(), forgotPassworListioner);
                } else {
                    Animation shake = AnimationUtils.loadAnimation(ForgotPasswordActivity.this, R.anim.shake_error_);
                    submitBtn.startAnimation(shake);
                    Toast.makeText(ForgotPasswordActivity.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend closes this dialog before re-requesting. A new dialog appears only if
                // onOTPSuccess gets a non-error reply, so an error code leaves the user on the
                // form.
                edt_otp.setText("");
                alertDialog.dismiss();
                String mobileNo = PreferenceUtil.getPref(ForgotPasswordActivity.this)
                        .getString("USER_MOBILE_NO", "");
                new ForgotPasswordOTPApi(ForgotPasswordActivity.this).executeOTP(mobileNo, listioner);

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; the form keeps its input, so continue can be
                // pressed again.
                alertDialog.dismiss();

            }

        });

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Handles the reset reply, with the status string compared after surrounding quotes are
     * removed.
     */
    private ForgotPasswordApi.ForgotPassworListioner forgotPassworListioner = new ForgotPasswordApi.ForgotPassworListioner() {
        @Override
        public void onSuccess(String status) {
            // Quotes are stripped so a JSON-style reply such as "\"202\"" compares as 202. This
            // code returns before dismissing, so the dialog stays open for another OTP attempt.
            if (TextUtils.equals(status.replaceAll("\"",""), "202")) {
                Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.otp_not_matched), Toast.LENGTH_SHORT).show();
                return;
            }
            // Every other status closes the dialog, including one matching none of the codes
            // below, which then shows no message.
            otpDialog.dismiss();
            if (TextUtils.equals(status.replaceAll("\"",""), "500")) {
                Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.some_error), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(status.replaceAll("\"",""), "201")) {
                Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.number_not_exist), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(status.replaceAll("\"",""), "200")) {
                Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
                // Only this status leaves the screen; the other codes keep the user on the form.
                finish();
            }

        }

        @Override
        public void onFail() {
            // A failed reset call leaves the dialog open, since nothing dismisses it here.
            Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.some_error), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled here; other items go to the superclass, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
