/*
 * Lets a user set a new password, confirmed by an OTP sent to the mobile number saved in
 * preferences under USER_MOBILE_NO. The Change button runs validate and checks that both password
 * fields match, then requests an OTP through ChangePasswordOTPApi. A success reply opens a
 * non-cancelable dialog built by showOTPAlert. Submitting a code there sends the number, the new
 * password and the OTP to ChangePasswordApi, and changePasswordListioner maps the reply code to a
 * message. It keeps the dialog open only when the OTP is rejected and finishes the screen once the
 * password has changed.
 */
package bbsr.crut.mobus.tracker;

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

import bbsr.crut.mobus.api.ChangePasswordApi;
import bbsr.crut.mobus.api.ChangePasswordOTPApi;
import bbsr.crut.mobus.customViews.CustomTextview;
import bbsr.crut.mobus.customViews.ShowHidePasswordEditText;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

public class ChangePasswordActivity extends AppCompatActivity {

    Button changePasswordBtn;
    CustomTextview toolbar_title;
    ShowHidePasswordEditText changePasswordETxt;
    ShowHidePasswordEditText retypePwdETxt;
    /**
     * Shows the saved mobile number. The click handler only checks that this text is non-empty;
     * every request in this class reads the number from preferences again.
     */
    TextView changePasswordOtpETxt;
    TextView tv_password_instruction;
    EditText edt_otp;
    /**
     * Latest dialog built by showOTPAlert. changePasswordListioner dismisses it, so a change reply
     * is only handled after a dialog has been shown.
     */
    AlertDialog otpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable upArrow =
                    ContextCompat.getDrawable(ChangePasswordActivity.this, R.drawable.ic_arrow_back);
            upArrow.setColorFilter(ContextCompat.getColor(ChangePasswordActivity.this, R.color.white),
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
        changePasswordETxt = findViewById(R.id.changePasswordETxt);
        retypePwdETxt = findViewById(R.id.retypePwdETxt);
        changePasswordOtpETxt = findViewById(R.id.changePasswordOtpETxt);
        tv_password_instruction = findViewById(R.id.tv_password_instruction);
        // The field shows the saved number, or an empty string when none is saved.
        String mobileNumber =
                PreferenceUtil.getPref(ChangePasswordActivity.this).getString("USER_MOBILE_NO", "");
        if (TextUtils.isEmpty(mobileNumber)) {
            changePasswordOtpETxt.setText(mobileNumber);
        } else {
            changePasswordOtpETxt.setText(mobileNumber);
        }
        changePasswordBtn = findViewById(R.id.changePasswordBtn);
        changePasswordBtn.setOnClickListener(onChangeBtnClicked);
        tv_password_instruction.setOnClickListener(onInstructionBtnClicked);
    }

    View.OnClickListener onChangeBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // validate checks presence and format field by field. Whether the two passwords are
            // equal is checked only afterwards, here.
            if (validate()) {
                String changedPassword = changePasswordETxt.getText().toString().trim();
                String retypedPassword = retypePwdETxt.getText().toString().trim();
                String mobileNumber =
                        PreferenceUtil.getPref(ChangePasswordActivity.this).getString("USER_MOBILE_NO", "");
                // This text comes from preferences, so it is empty only when no number is saved;
                // in that case no OTP is requested.
                if (TextUtils.isEmpty(changePasswordOtpETxt.getText().toString().trim())) {
                    Toast.makeText(ChangePasswordActivity.this, "Please enter mobile number",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The comparison uses trimmed text, so "abc1 " and "abc1" count as matching,
                    // and the trimmed value is what gets sent later.
                    if (TextUtils.equals(changedPassword, retypedPassword)) {
                        new ChangePasswordOTPApi(ChangePasswordActivity.this).executeChangePasswordOTP(mobileNumber,
                                changePasswordOTPListioner);
                    } else {
                        Toast.makeText(ChangePasswordActivity.this,
                                "New password and confirm password not matched", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    ChangePasswordOTPApi.ChangePasswordOTPListioner changePasswordOTPListioner =
            new ChangePasswordOTPApi.
                    ChangePasswordOTPListioner() {
                @Override
                public void onOTPSuccess(String response) {
                    // Reply codes are compared as received, without the quote stripping that
                    // changePasswordListioner applies. The codes 500, 198 and 205 each show their
                    // own toast, and any other reply opens the OTP dialog.
                    if (TextUtils.equals(response, "500")) {
                        Toast.makeText(ChangePasswordActivity.this,
                                getResources().getString(R.string.otp_error),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(response, "198")) {
                        Toast.makeText(ChangePasswordActivity.this,
                                "Mobile number not exist.",
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(response, "205")) {
                        Toast.makeText(ChangePasswordActivity.this,
                                "Internal error occured.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showOTPAlert();
                    }
                }

                @Override
                public void onOTPFail() {
                    Toast.makeText(ChangePasswordActivity.this,
                            getResources().getString(R.string.some_error),
                            Toast.LENGTH_SHORT).show();
                }
            };

    View.OnClickListener onInstructionBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Utils.openAlertMessage(ChangePasswordActivity.this,
                    getResources().getString(R.string.password_instructions_text));


        }
    };

    /**
     * Builds a new non-cancelable dialog on each call, so the back key and outside touches don't
     * close it. Only Cancel, Resend or a handled reply in changePasswordListioner dismisses it.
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
        // Kept in a field so that changePasswordListioner, which runs outside this method, can
        // dismiss this dialog.
        otpDialog = dialog;
        btnSubmitOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty code sends nothing and shakes the Submit button instead.
                if (!TextUtils.isEmpty(edt_otp.getText().toString().trim())) {
                    // The new password is read from the form again at submit time, so it reflects
                    // any edits made after the OTP was requested.
                    String mobileNumber =
                            PreferenceUtil.getPref(ChangePasswordActivity.this).getString("USER_MOBILE_NO", "");
                    // the service checks the OTP; the dialog stays open until it is accepted
                    new ChangePasswordApi(ChangePasswordActivity.this).executeForgotPassword(mobileNumber,
                            changePasswordETxt.getText().toString().trim(),
                            edt_otp.getText().toString().trim(), changePasswordListioner);
                } else {

                    Animation shake = AnimationUtils.loadAnimation(ChangePasswordActivity.this,
                            R.anim.shake_error_);
                    btnSubmitOTP.startAnimation(shake);
                }
            }
        });

        otp_resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resend clears the code and closes this dialog. If the new request succeeds,
                // onOTPSuccess builds a fresh dialog and otpDialog then points to it.
                edt_otp.setText("");
                dialog.dismiss();
                String mobileNumber =
                        PreferenceUtil.getPref(ChangePasswordActivity.this).getString("USER_MOBILE_NO", "");
                new ChangePasswordOTPApi(ChangePasswordActivity.this).executeChangePasswordOTP(mobileNumber,
                        changePasswordOTPListioner);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A dialog that has just been created isn't showing yet, so this call shows it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    ChangePasswordApi.ChangePasswordListioner changePasswordListioner =
            new ChangePasswordApi.ChangePasswordListioner() {

                @Override
                public void onChangePasswordSuccess(String response) {

                    // Double quotes are stripped before each comparison, so a reply of 202 wrapped
                    // in quotes still matches. The code 202 returns early and leaves the dialog
                    // open so the user can enter the code again.
                    if (TextUtils.equals(response.replaceAll("\"", ""), "202")) {
                        Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.otp_not_matched)
                                , Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Every reply other than 202 closes the dialog. The codes 500 and 201 show an
                    // error, and 200 confirms and closes the screen. Any other code closes the
                    // dialog with no message.
                    otpDialog.dismiss();
                    if (TextUtils.equals(response.replaceAll("\"", ""), "500")) {
                        Toast.makeText(ChangePasswordActivity.this,
                                getResources().getString(R.string.some_error),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(response.replaceAll("\"", ""), "201")) {

                        Toast.makeText(ChangePasswordActivity.this,
                                getResources().getString(R.string.number_not_exist),
                                Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(response.replaceAll("\"", ""), "200")) {

                        Toast.makeText(ChangePasswordActivity.this,
                                getResources().getString(R.string.password_changed),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onChangePasswordFail() {
                    Toast.makeText(ChangePasswordActivity.this,
                            getResources().getString(R.string.some_error),
                            Toast.LENGTH_SHORT).show();

                }
            };

    /**
     * Checks the fields in order and stops at the first problem, putting the error message and
     * focus on that field. The order is: empty new password, a new password that
     * Utils.isValidPassword rejects, then an empty retype field. It returns true without comparing
     * the two passwords.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(changePasswordETxt.getText().toString().trim())) {
            changePasswordETxt.setError(getResources().getString(R.string.enter_new_pwd));
            changePasswordETxt.requestFocus();
            return false;
        }else if(!Utils.isValidPassword(changePasswordETxt.getText().toString().trim())){
            changePasswordETxt.setError(getResources().getString(R.string.enter_valid_password));
            changePasswordETxt.requestFocus();
            return false;
        }  else if (TextUtils.isEmpty(retypePwdETxt.getText().toString().trim())) {
            retypePwdETxt.setError(getResources().getString(R.string.retype_pwd));
            retypePwdETxt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The Up arrow only finishes the screen; nothing entered is kept.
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
