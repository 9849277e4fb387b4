/*
 * Runs the sign-in screen. It checks that the mobile number and password are filled in and that a
 * device unique id exists, then calls LoginApi with loginListioner. That listener branches on the
 * userId and otpIs pair in the first returned record: it stores the session in preferences and
 * closes, shows an alert, or opens the OTP dialog. Submitting the OTP calls DeviceChangeOTPApi,
 * whose result reaches otpListioner and is shown in the same alert dialog. addViews runs in both
 * onCreate and onResume, so views and click listeners are bound again on every resume.
 */
package bbsr.crut.mobus.loginType;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.api.DeviceChangeOTPApi;
import bbsr.crut.mobus.api.LoginApi;
import bbsr.crut.mobus.api.been.LoginUserInfo;
import bbsr.crut.mobus.customViews.CustomEditText;
import bbsr.crut.mobus.customViews.CustomTextview;
import bbsr.crut.mobus.customViews.ShowHidePasswordEditText;
import bbsr.crut.mobus.tracker.ForgotPasswordActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    CustomTextview registrationBtn, forgotBtn;

    Button signInBtn;

    CustomEditText phoneNumberETxt;

    ShowHidePasswordEditText passwordETxt;

    CustomTextview  toolbar_title;

    /**
     * Callback given to LoginApi in login(). Each branch reads only element 0, so the list must
     * hold at least one record. A pair that matches no branch, such as userId 5 with otpIs 3,
     * shows nothing.
     */
    private LoginApi.LoginListioner loginListioner=new LoginApi.LoginListioner() {
        @Override
        public void onLoginSuccess(ArrayList<LoginUserInfo> loginUserInfo) {
            // A userId of 0 with otpIs -1 is treated as a wrong mobile number and password pair.
            if(loginUserInfo.get(0).getUserId()==0 && loginUserInfo.get(0).getOtpIs()==-1){
                showAccountLoginAlert("Mobile number/password does not match.");

            }else if(loginUserInfo.get(0).getUserId()==-1 && loginUserInfo.get(0).getOtpIs()==-1){
                // A userId of -1 with otpIs -1 means the account exists but is not yet active.
                showAccountLoginAlert("Your account will be activated soon");

            }else if(loginUserInfo.get(0).getUserId()>0 && loginUserInfo.get(0).getOtpIs()==0){
                String message=loginUserInfo.get(0).getMessage();
                // All session keys are written in one apply(). The numeric id is stored as text,
                // so userId 42 is saved as "42".
                PreferenceUtil.getPref(LoginActivity.this).edit().putBoolean("IS_LOGIN", true)
                        .putString("USER_ID", "" + loginUserInfo.get(0).getUserId())
                        .putString("USER_FIRSTNAME", loginUserInfo.get(0).getUserFirstName())
                        .putString("USER_LASTNAME", loginUserInfo.get(0).getUserLastName())
                        .putString("USER_EMAIL", loginUserInfo.get(0).getUserEmailId())
                        .putString("USER_MOBILE_NO", loginUserInfo.get(0).getUserMobileNumber())
                        .putString("USER_PROFILE_IMG", loginUserInfo.get(0).getUserImageURL())
                        .putString("AUTH_TOKEN", loginUserInfo.get(0).getAuth_token())
                        .apply();
                // Closes this screen without starting another activity, so the user returns to
                // whichever screen opened it.
                finish();
            }else if(loginUserInfo.get(0).getUserId()>0 && loginUserInfo.get(0).getOtpIs()==1){
                // Device verification is required here. The OTP dialog opens only if a device id
                // is available, and that same id is later sent with the OTP.
                if(!TextUtils.isEmpty(Utils.getDeviceUniqueID(LoginActivity.this)))
                    showOTPAlert(loginUserInfo.get(0).getUserId(),Utils.getDeviceUniqueID(LoginActivity.this));
                else
                    Toast.makeText(LoginActivity.this,"Device id not found",Toast.LENGTH_SHORT).show();
            }else if(loginUserInfo.get(0).getUserId()==0 && loginUserInfo.get(0).getOtpIs()==2){
                // A userId of 0 with otpIs 2 means device changes are blocked. The server's
                // message is shown when it is non-empty; otherwise the fixed text is used.
                String message=loginUserInfo.get(0).getMessage();
                if(!TextUtils.isEmpty(message)){
                    showAccountLoginAlert(message);
                }else {
                    showAccountLoginAlert("You have exceeded monthly device change requests. Please use the app on your older device only. 2");
                }

            }

        }

        @Override
        public void onLoginFail(String message) {
            // The failure text from LoginApi is shown unchanged as a short toast.
            Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void activateIMEI(String imei) {
            // The imei argument is not shown; the fixed activation notice appears instead.
            showAccountLoginAlert("Your account will be activate tomorrow");

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            // Replaces the default up arrow with the back icon tinted white. The tint is applied
            // only when an action bar exists.
            Drawable icon= ContextCompat.getDrawable(this,R.drawable.ic_arrow_back);
            icon.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            // The title view is looked up inside the toolbar, not the activity layout, and its
            // text is set at size 15.
            toolbar_title = (CustomTextview)toolbar.findViewById(R.id.txt_toolbar_fav_title);
            toolbar_title.setText(getResources().getString(R.string.sing_in_title));
            toolbar_title.setTextSize(15);
        }

        addViews();
    }

    private void addViews(){
        // Binds the views and registers this activity as the click handler for all three buttons,
        // so each click goes to onClick. onResume calls this again.
        registrationBtn= findViewById(R.id.registrationBtn);
        forgotBtn= findViewById(R.id.forgotBtn);
        signInBtn=findViewById(R.id.signInBtn);
        phoneNumberETxt= findViewById(R.id.phoneNumberETxt);
        passwordETxt= findViewById(R.id.passwordETxt);

        registrationBtn.setOnClickListener(this);
        forgotBtn.setOnClickListener(this);
        signInBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The view id picks the action; a click from any other view does nothing.
        switch (v.getId()){
            case R.id.registrationBtn:
                startActivity(new Intent(LoginActivity.this,SignUpActivity.class));
                break;
            case R.id.forgotBtn:
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                break;
            case R.id.signInBtn:
                signIn();
                break;
        }

    }



    /**
     * Validation runs first. The device id is then required, because login() sends it to the
     * server. A failed validation shakes the sign-in button, and validate() has already set the
     * field error.
     */
    private void signIn() {
        if (validate()) {
            System.out.println("getUniqueIMEIId : "+ Utils.getDeviceUniqueID(this));
            if(!TextUtils.isEmpty(Utils.getDeviceUniqueID(this))){
                login();
            }else{
                Toast.makeText(this,"Device unique id not found",Toast.LENGTH_SHORT).show();
            }

        } else {
            signInBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_error_));
        }
    }

    private void login(){
        // Both inputs are trimmed before sending, so " 9876 " is sent as "9876". The result
        // arrives asynchronously in loginListioner.
        String mobileNumber=phoneNumberETxt.getText().toString().trim();
        String password=passwordETxt.getText().toString().trim();
        System.out.println(" mobileNumber : "+mobileNumber);

        new LoginApi(LoginActivity.this).executeLogin(mobileNumber,password,Utils.getDeviceUniqueID(this),loginListioner);

    }

    private boolean validate(){
        // The phone number is checked first, so when both fields are empty only the phone field
        // gets the error and focus. A value of only spaces counts as empty because of trim().
        if(TextUtils.isEmpty(phoneNumberETxt.getText().toString().trim())){
            phoneNumberETxt.setError(getResources().getString(R.string.enter_mobile_number));
            phoneNumberETxt.requestFocus();
            return false;
        }
        if(TextUtils.isEmpty(passwordETxt.getText().toString().trim())){
            passwordETxt.setError(getResources().getString(R.string.enter_password));
            passwordETxt.requestFocus();
            return false;
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow leaves the screen the same way as the back key and then
                // calls finish(). Other menu items go to the superclass.
                onBackPressed();
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks up the views and sets the click listeners again. Since the view ids do not change,
        // this rebinds the same buttons.
        addViews();
    }

    public void showAccountLoginAlert(String message){
        // Passing a null listener means the OK button only dismisses the dialog.
        showAccountLoginAlert(message, null);
    }

    /**
     * Builds a dialog that back presses and outside taps cannot close, so it closes only through
     * its two buttons. An empty or null message leaves the layout's own default text in place.
     */
    public void showAccountLoginAlert(String message, final AlertDialogListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        View alertView = getLayoutInflater().inflate(R.layout.acc_activate_dialog, null);
        builder.setView(alertView);
        builder.setCancelable(false);
        final Button okButton = (Button) alertView.findViewById(R.id.dialog_btnok);
        final Button cancelButton = (Button) alertView.findViewById(R.id.dialog_btncancel);
        final TextView messageTxt= (TextView) alertView.findViewById(R.id.alertMsgTxt);
        final AlertDialog alertDialog = builder.create();

        if(!TextUtils.isEmpty(message)){
            messageTxt.setText(message);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed, and only for OK; Cancel just
                // dismisses the dialog.
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
                alertDialog.dismiss();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Shows a dialog that cannot be cancelled and that takes the OTP code. The resend control is
     * hidden. The userId and device id given here are sent along with the code.
     */
    public void showOTPAlert(final int userId, final String uniqueDeviceId){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        View alertView = getLayoutInflater().inflate(R.layout.imei_verification_alert_dailog, null);
        builder.setView(alertView);
        builder.setCancelable(false);
        final EditText edt_otp=alertView.findViewById(R.id.edt_otp);
        final Button okButton = (Button) alertView.findViewById(R.id.submit_button_alert_dialog);
        Button cancelButton = (Button) alertView.findViewById(R.id.cancel_button_alert_dialog);
        final TextView resendBtn=alertView.findViewById(R.id.otp_resendBtn);
        final AlertDialog alertDialog = builder.create();
        resendBtn.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // A blank or all-space OTP keeps the dialog open and shakes the submit button.
                    // Otherwise the dialog is dismissed before the request is sent, so the reply
                    // is shown in a new alert.
                    if(!TextUtils.isEmpty(edt_otp.getText().toString().trim())){
                        alertDialog.dismiss();
                        new DeviceChangeOTPApi(LoginActivity.this).executeOTP(userId,uniqueDeviceId,edt_otp.getText().toString().trim(),otpListioner);
                    }else{
                        okButton.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake_error_));
                    }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Handles the reply to the OTP request. The response must be a JSON array whose first object
     * has an int "flag" and a string "result". For example, [{"flag":1,"result":"Verified"}] shows
     * an alert reading Verified. A missing key, an empty array or text that is not JSON throws,
     * and the catch routes that to onOTPFail.
     */
    DeviceChangeOTPApi.OTPListioner otpListioner=new DeviceChangeOTPApi.OTPListioner() {
        @Override
        public void onOTPSuccess(String responseString) {
            System.out.println("responseString : "+responseString);
            try{
                JSONArray jsonArray=new JSONArray(responseString);
                JSONObject resultObject=jsonArray.getJSONObject(0);
                int flag=resultObject.getInt("flag");
                String message=resultObject.getString("result");
                    showAccountLoginAlert(message);
            }catch (Exception e){
                System.out.println("ERROR==> "+e.getMessage());
                onOTPFail();
            }

        }

        @Override
        public void onOTPFail() {
            // Used both for failures reported by the API and for replies that cannot be parsed, so
            // the user sees the same toast in either case.
            Toast.makeText(LoginActivity.this,"OTP verification failed.Please try after sometime.",Toast.LENGTH_SHORT).show();

        }
    };



    /**
     * Callback for the OK button of showAccountLoginAlert. It runs before the dialog is dismissed.
     */
    public interface AlertDialogListener {
        void onPositiveButtonClick();
    }

}
