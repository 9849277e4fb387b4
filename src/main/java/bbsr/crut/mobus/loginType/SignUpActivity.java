/*
 * Runs the registration screen: the user fills in name, email, password and mobile, can attach a
 * profile photo, and signs up in two steps. signUp validates the form, saves the name, email and
 * mobile to shared preferences and requests an OTP. otpListioner opens the OTP dialog on success,
 * and the dialog's submit button sends the saved values with the live password, the device id, the
 * typed OTP and the Base64 photo held in encoded. The photo path runs from a bottom-sheet chooser
 * through runtime permission checks and onActivityResult to the ConvertToByte task that fills
 * encoded, while typing in the password field updates a strength bar.
 */
package bbsr.crut.mobus.loginType;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.api.OTPApi;
import bbsr.crut.mobus.api.RegistrationApi;
import bbsr.crut.mobus.customViews.CustomEditText;
import bbsr.crut.mobus.customViews.ShowHidePasswordEditText;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PasswordStrength;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own click listener for the sign-up and back buttons, and as the TextWatcher on the
 * password field that drives the strength indicator.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    CustomEditText firstNameETxt;
    CustomEditText lastNameETxt;
    CustomEditText emailETxt;
    ShowHidePasswordEditText passwordETxt;
    ShowHidePasswordEditText retypePwdETxt;
    CustomEditText mobileETxt;
    ImageView backBtn;
    Button signUpBtn;
    ImageView profileImageBtn;
    TextView txtdefaultimage, tv_password_instruction;
    CircleImageView circleImageView;
    EditText edt_otp;
    /**
     * Holds the most recent OTP dialog so the registration callback can dismiss it once the server
     * answers; it is null until showOTPAlert has run.
     */
    AlertDialog otpDialog;
    /**
     * These request codes route results: REQUEST_IMAGE_CAPTURE and PICk_IMAGE are matched in
     * onActivityResult, and the two permission codes are matched in onRequestPermissionsResult, so
     * they must stay distinct within each callback.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Base64 PNG of the chosen profile picture, written by ConvertToByte on a background thread
     * and read when the OTP is submitted; it stays empty when no picture was chosen or encoding
     * failed, and that empty string is sent as is.
     */
    String encoded = "";
    static final int REQUEST_MULTIPLE_PERMISSION = 2;
    private static final int PICk_IMAGE = 202;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 201;

    /**
     * Shared by the profile image button, its placeholder text and the circular preview, so
     * tapping any of them opens the same camera or gallery chooser.
     */
    View.OnClickListener onPhotoSelectionBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CustomAlertDialog();
        }
    };

    //password instruction
    ///strong  password alert open
    View.OnClickListener onPassInstructionBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the fixed password rules text; the check actually applied on submit is
            // Utils.isValidPassword inside validate.
            Utils.openAlertMessage(SignUpActivity.this, getResources().getString(R.string.password_instructions_text));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // addView must run before the watcher is attached because it assigns passwordETxt; the
        // TextWatcher is attached only here, while click listeners are set again on every resume.
        addView();
        passwordETxt.addTextChangedListener(this);
    }


    /**
     * Binds each field to its view and wires the click handlers; calling it more than once
     * replaces the listeners with equivalent ones.
     */
    private void addView() {
        firstNameETxt = (CustomEditText) findViewById(R.id.firstNameETxt);
        lastNameETxt = (CustomEditText) findViewById(R.id.lastNameETxt);
        emailETxt = (CustomEditText) findViewById(R.id.emailETxt);
        passwordETxt = (ShowHidePasswordEditText) findViewById(R.id.passwordETxt);
        retypePwdETxt = (ShowHidePasswordEditText) findViewById(R.id.retypePwdETxt);
        mobileETxt = (CustomEditText) findViewById(R.id.mobileETxt);
        profileImageBtn = (ImageView) findViewById(R.id.profileImageBtn);
        signUpBtn = (Button) findViewById(R.id.signUpBtn);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        txtdefaultimage = (TextView) findViewById(R.id.txtdefaultimage);
        tv_password_instruction = (TextView) findViewById(R.id.tv_password_instruction);
        circleImageView = (CircleImageView) findViewById(R.id.circleImageView);

        signUpBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        profileImageBtn.setOnClickListener(onPhotoSelectionBtnClicked);
        txtdefaultimage.setOnClickListener(onPhotoSelectionBtnClicked);
        tv_password_instruction.setOnClickListener(onPassInstructionBtnClicked);
        circleImageView.setOnClickListener(onPhotoSelectionBtnClicked);
    }

    /**
     * Builds a bottom sheet offering camera, gallery or cancel. Each choice dismisses the sheet
     * first, then either launches the picker directly when permission is already held, or asks for
     * permission, in which case onRequestPermissionsResult launches the picker after the grant.
     */
    public void CustomAlertDialog() {
        try {
            final Dialog imageSourceDialog = new BottomSheetDialog(this);
            imageSourceDialog.setContentView(R.layout.image_selection_alert_dailog);
            imageSourceDialog.setCancelable(true);

            final TextView txtCamera = (TextView) imageSourceDialog.findViewById(R.id.txtCamera);
            final TextView txtGallery = (TextView) imageSourceDialog.findViewById(R.id.txtGallery);
            final TextView txtCancel = (TextView) imageSourceDialog.findViewById(R.id.txtCancel);

            txtCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageSourceDialog.dismiss();
                    if (checkPermissionForCamera()) {
                        openCamera();
                    } else {
                        requestPermissionForCamera();
                    }
                }
            });

            txtGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageSourceDialog.dismiss();
                    if (checkPermissionForGallery()) {
                        openGallery();
                    } else {
                        requestPermissionForGallery();
                    }
                }
            });

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageSourceDialog.dismiss();
                }
            });

            imageSourceDialog.show();

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up and back buttons use this listener; other views have their own
        // listeners, so any other id passes through the switch with no effect.
        switch (v.getId()) {
            case R.id.signUpBtn:
                // Sign-up proceeds only when a device id is available, since that id is sent later
                // with the registration request.
                if (!TextUtils.isEmpty(Utils.getDeviceUniqueID(this))) {
                    signUp();
                } else {
                    Toast.makeText(this, "Device id not found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.backBtn:
                finish();
                break;

        }
    }

    //check persmission for camera at runtime
    public boolean checkPermissionForCamera() {
        // Camera capture is allowed only when both CAMERA and READ_EXTERNAL_STORAGE are granted,
        // matching the pair requested in requestPermissionForCamera.
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return camera == PackageManager.PERMISSION_GRANTED && readStorage == PackageManager.PERMISSION_GRANTED;
    }


    //opening camera
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture; in that case
        // nothing is launched and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    //request permission for camera
    private void requestPermissionForCamera() {
        // The order of this array matters: onRequestPermissionsResult reads index 0 as the camera
        // result and index 1 as the storage result.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_MULTIPLE_PERMISSION);
    }

    //check permission for open gallery
    public boolean checkPermissionForGallery() {
        // The gallery path checks and requests only WRITE_EXTERNAL_STORAGE, separately from the
        // camera pair.
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writeStorage == PackageManager.PERMISSION_GRANTED;
    }

    //open gallery
    private void openGallery() {
        try {
            // ACTION_PICK on the external images URI returns the chosen image's content URI in the
            // result intent, which is handled under PICk_IMAGE.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, PICk_IMAGE);
        } catch (Exception e) {

        }
    }

    //request persmission for open gallery
    private void requestPermissionForGallery() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST_CODE);
    }

    //after response permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MULTIPLE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Indexes follow the request order, camera first and storage second; the
                    // camera opens right away only when both are granted.
                    boolean camera = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readstorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (camera && readstorage) {
                        openCamera();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case GALLERY_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // This is a single-permission request, so only index 0 is checked before the
                    // gallery is opened.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        Toast.makeText(this, getResources().
                                getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure: required fields and password
     * rules, then password match, email format, and finally a 10-digit mobile number. Only when
     * all of them pass are the name, email and mobile saved and an OTP requested; the password is
     * not saved and is read from its field again when the OTP is submitted.
     */
    private void signUp() {

        if (validate()) {
            // Both sides are trimmed, so "abc " and "abc" count as matching.
            if (passwordETxt.getText().toString().trim().equals(retypePwdETxt.getText().toString().trim())) {
                if (!Utils.getInstance().isValidEmail(emailETxt.getText().toString().trim())) {
                    emailETxt.setError(getResources().getString(R.string.invalid_email));
                    emailETxt.requestFocus();
                } else if (validatePhoneNumber()) {

                    String firstNmae = firstNameETxt.getText().toString().trim();
                    String lastNmae = lastNameETxt.getText().toString().trim();
                    String email = emailETxt.getText().toString().trim();
                    String mobile = mobileETxt.getText().toString().trim();

                    // The submit and resend handlers in showOTPAlert read these preference keys
                    // back, so the values must be stored before the OTP request, and renaming a
                    // key here requires the same change there.
                    PreferenceUtil.getPref(SignUpActivity.this).edit()
                            .putString("USER_FIRSTNAME", firstNmae)
                            .putString("USER_LASTNAME", lastNmae)
                            .putString("USER_EMAIL", email)
                            .putString("USER_MOBILE_NO", mobile)
                            .apply();

                    // The OTP dialog is not opened here; otpListioner opens it only when the
                    // response is none of its handled error codes.
                    new OTPApi(this).executeOTP(mobile, otpListioner);
                } else {
                    mobileETxt.setError(getResources().getString(R.string.invalid_mobile));
                    mobileETxt.requestFocus();
                }
            } else {
                retypePwdETxt.setError(getResources().getString(R.string.pwd_not_match));
                retypePwdETxt.requestFocus();
                Toast.makeText(SignUpActivity.this, "Password and Confirm Password does not match", Toast.LENGTH_SHORT).show();
            }
        } else {
            // validate has already set the error on the first empty or invalid field; the shake
            // only signals that the click was rejected.
            signUpBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_error_));
        }
    }


    //on activity result for gallery and camera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two result paths feed the preview and the encoder. A gallery pick is decoded from its
        // content URI, scaled, and rotated by Utils.modifyOrientation, while a camera result uses
        // the bitmap in the "data" extra and is only scaled. Both paths hand the scaled bitmap to
        // ConvertToByte, which fills encoded, and cancelled results or other request codes are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri;
        Bitmap thumbnail = null;
        if (requestCode == PICk_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                imageUri = data.getData();
                // try-with-resources closes the stream whether decoding succeeds or not.
                try (InputStream stream = getContentResolver().openInputStream(imageUri)) {
                    Bitmap picked = BitmapFactory.decodeStream(stream);
                    // decodeStream returns null for content it cannot decode; turning that into an
                    // IOException sends it to the same catch as a read failure, leaving thumbnail
                    // null so the toast below is shown.
                    if (picked == null) throw new IOException("not an image: " + imageUri);
                    // The target size is fixed at 1024 by 1280 whatever the source is, so the
                    // aspect ratio is not kept: a 3000 by 3000 photo becomes 1024 by 1280.
                    thumbnail = Bitmap.createScaledBitmap(picked, 1024, 1280, true);
                    // Rotation is applied after scaling, using the file path resolved from the
                    // URI.
                    thumbnail = Utils.modifyOrientation(thumbnail,
                            Utils.getRealPathFromURI(this, imageUri));
                    txtdefaultimage.setVisibility(View.GONE);
                    circleImageView.setVisibility(View.VISIBLE);
                    circleImageView.setImageBitmap(thumbnail);
                } catch (IOException e) {
                    encoded = "";
                }
                try {
                    if (thumbnail != null) {
                        new ConvertToByte(thumbnail).execute();
                    } else {
                        Toast.makeText(this, "Image not found.Please select again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    encoded = "";
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap under the
            // "data" extra; it is shown as-is in the preview, and a scaled copy is encoded.
            Bundle extras = data.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");
            imageUri = data.getData();
            txtdefaultimage.setVisibility(View.GONE);
            circleImageView.setVisibility(View.VISIBLE);
            circleImageView.setImageBitmap(bitmap);

            try {
                Bitmap userImageBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1280, true);
                try {
                    if (userImageBitmap != null) {
                        new ConvertToByte(userImageBitmap).execute();
                    } else {
                        Toast.makeText(this, "Image not found.Please select again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    encoded = "";
                }
            } catch (Exception e) {
                Toast.makeText(this, "Exception", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /*
     * Asyn task for convert image into byte[]
     * */
    private class ConvertToByte extends AsyncTask<String, String, String> {

        /**
         * The bitmap passed in by onActivityResult; the task only reads it.
         */
        Bitmap bitmap;
        private ProgressDialog progressDialog;

        private ConvertToByte(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Runs on the UI thread before the background work, and the progress dialog stays up until
         * onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SignUpActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect on the output; the size
                // depends only on the pixel content.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
                byte[] imageBytes = baos.toByteArray();
                // Base64.DEFAULT inserts a line break every 76 characters and pads with '=', so
                // the string sent to the registration API contains newlines.
                encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            } catch (Exception e) {
                encoded = "";
            }
            // The result is written straight into the activity's encoded field from the background
            // thread; the returned value only reaches onPostExecute, which does not use it.
            return encoded;
        }


        protected void onPostExecute(String encoded) {
            super.onPostExecute(encoded);
            // Dismissing here, on the UI thread, ends the wait whether encoding succeeded or fell
            // back to an empty string.
            progressDialog.dismiss();
        }

    }

    //alert dialog for opt
    public void showOTPAlert() {
        // Builds the OTP dialog and stores it in otpDialog so registerationListioner can close it.
        // Submit sends the stored profile values, the current password field, the encoded image,
        // the device id and the typed OTP. Resend closes this dialog and requests a new OTP, whose
        // success opens a fresh dialog, and cancel only closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.mobile_number_verification_alert_dailog, null);

        builder.setView(view);
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only cancel, resend, or a server answer other than the OTP mismatch code does.
        builder.setCancelable(false);
        edt_otp = (EditText) view.findViewById(R.id.edt_otp);
        final Button submitBtn = (Button) view.findViewById(R.id.submit_button_alert_dialog);
        final Button cancelBtn = (Button) view.findViewById(R.id.cancel_button_alert_dialog);
        final TextView resendBtn = (TextView) view.findViewById(R.id.otp_resendBtn);
        final AlertDialog alertDialog = builder.create();
        otpDialog = alertDialog;

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only OTP shakes the submit button instead of calling the
                // service.
                if (!TextUtils.isEmpty(edt_otp.getText().toString().trim())) {
                    if (TextUtils.isEmpty(edt_otp.getText().toString())) {
                        Toast.makeText(SignUpActivity.this, "Please enter otp", Toast.LENGTH_SHORT).show();
                    } else {

                        // The values saved in signUp are read back from preferences, except the
                        // password, which is read live from its field.
                        String firstNmae = PreferenceUtil.getPref(SignUpActivity.this).getString("USER_FIRSTNAME", "");
                        String lastNmae = PreferenceUtil.getPref(SignUpActivity.this).getString("USER_LASTNAME", "");
                        String email = PreferenceUtil.getPref(SignUpActivity.this).getString("USER_EMAIL", "");
                        String password = passwordETxt.getText().toString().trim();
                        String mobile = PreferenceUtil.getPref(SignUpActivity.this).getString("USER_MOBILE_NO", "");

                        // the service checks the OTP; the dialog stays open until it is accepted
                        new RegistrationApi(SignUpActivity.this).executeRegisteration(firstNmae, lastNmae,
                                email, password, mobile, encoded, Utils.getDeviceUniqueID(SignUpActivity.this),
                                edt_otp.getText().toString().trim(), registerationListioner);
                    }
                } else {
                    submitBtn.startAnimation(AnimationUtils.loadAnimation(SignUpActivity.this
                            , R.anim.shake_error_));
                }
            }
        });
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = PreferenceUtil.getPref(SignUpActivity.this).getString("USER_MOBILE_NO", "");
                // The old dialog is closed first; a new one is built only when the new OTP request
                // succeeds.
                alertDialog.dismiss();
                new OTPApi(SignUpActivity.this).executeOTP(mobile, otpListioner);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    /**
     * Response strings may arrive wrapped in double quotes, so quotes are stripped before
     * comparing; for example "\"198\"" becomes 198. The mismatch code returns early and keeps the
     * dialog open for another try, and every other response closes it. Only the success code also
     * finishes the activity, and a response matching none of the three codes just closes the
     * dialog with no message.
     */
    private RegistrationApi.RegisterationListioner registerationListioner = new RegistrationApi.RegisterationListioner() {
        @Override
        public void onRegisterationSuccess(String response) {
            if (TextUtils.equals(response.replaceAll("\"", ""), "202")) {
                Toast.makeText(SignUpActivity.this, "OTP not matched.Please enter valid OTP", Toast.LENGTH_SHORT).show();
                return;
            }
            otpDialog.dismiss();
            if (TextUtils.equals(response.replaceAll("\"", ""), "197")) {
                Toast.makeText(SignUpActivity.this, "Email Already Exists", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(response.replaceAll("\"", ""), "198")) {
                Toast.makeText(SignUpActivity.this, "User Registration Successful", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onRegisterationFail() {
            // The dialog is left open on failure, so the user can submit again with the same OTP.
            Toast.makeText(SignUpActivity.this, "Registration fail.Please try again", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Quotes are stripped the same way. Three codes show an error toast and stop, while any other
     * response is treated as a sent OTP and opens the dialog.
     */
    private OTPApi.OTPListioner otpListioner = new OTPApi.OTPListioner() {
        @Override
        public void onOTPSuccess(String response) {
            if (TextUtils.equals(response.replaceAll("\"", ""), "205")) {
                Toast.makeText(SignUpActivity.this, getResources().getString(R.string.otp_error), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(response.replaceAll("\"", ""), "199")) {
                Toast.makeText(SignUpActivity.this, "Mobile Number Already Exist", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(response.replaceAll("\"", ""), "500")) {
                Toast.makeText(SignUpActivity.this, "Something went wrong.Please try again", Toast.LENGTH_SHORT).show();
            } else {
                showOTPAlert();
            }
        }

        @Override
        public void onOTPFail() {
            // Failure only shows a toast; no dialog is opened, and the saved preference values
            // remain for a later attempt.
            Toast.makeText(SignUpActivity.this, "Something went wrong.Please try again", Toast.LENGTH_SHORT).show();
        }
    };


    //vaidate mobile number
    private boolean validatePhoneNumber() {
        // Counts digits only, ignoring spaces and punctuation: "(987) 654-3210" strips to
        // 9876543210 and passes with 10 digits, while "+91 98765 43210" gives 12 digits and fails.
        // signUp still saves and sends the raw trimmed text, not the stripped digits.
        String phoneNumber = mobileETxt.getText().toString().trim();
        String simpleNumber = phoneNumber.replaceAll("[^\\d]", "");
        int countNumber = simpleNumber.length();
        if (countNumber == 10)
            return true;
        else
            return false;
    }


    /**
     * Checks fields from top to bottom and stops at the first problem, marking only that field
     * with an error and focusing it. It covers presence and the password rules; the password
     * match, email format and phone length are checked afterwards in signUp.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(firstNameETxt.getText().toString().trim())) {
            firstNameETxt.setError(getResources().getString(R.string.enter_FN));
            firstNameETxt.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(lastNameETxt.getText().toString().trim())) {
            lastNameETxt.setError(getResources().getString(R.string.enter_LN));
            lastNameETxt.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(emailETxt.getText().toString().trim())) {
            emailETxt.setError(getResources().getString(R.string.enter_email));
            emailETxt.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(passwordETxt.getText().toString().trim())) {
            passwordETxt.setError(getResources().getString(R.string.enter_password));
            passwordETxt.requestFocus();
            return false;
        } else if (!Utils.isValidPassword(passwordETxt.getText().toString().trim())) {
            passwordETxt.setError(getResources().getString(R.string.enter_valid_password));
            passwordETxt.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(retypePwdETxt.getText().toString().trim())) {
            retypePwdETxt.setError(getResources().getString(R.string.retype_password));
            retypePwdETxt.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(mobileETxt.getText().toString().trim())) {
            mobileETxt.setError(getResources().getString(R.string.enter_mobile_number));
            mobileETxt.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the id of the action bar's up arrow.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rebinds the same views and resets their click listeners.
        addView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Recomputes the indicator on every keystroke; s holds the field's full current text, not
        // just the change.
        updatePasswordStrengthView(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Looks the views up on each call. When the strength label is not visible, the method returns
     * before changing anything, so the layout's visibility setting switches the indicator off.
     */
    private void updatePasswordStrengthView(String password) {
        ProgressBar strengthBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView strengthText = (TextView) findViewById(R.id.password_strength);
        if (strengthText.getVisibility() != View.VISIBLE) {
            return;
        }

        // Empty input clears the label and resets the bar instead of scoring an empty password.
        if (password.isEmpty()) {
            strengthText.setText("");
            strengthBar.setProgress(0);
            return;
        }

        PasswordStrength strength = PasswordStrength.calculateStrength(password);
        strengthText.setText(strength.getText(this));
        strengthText.setTextColor(strength.getColor());

        // SRC_IN tints the bar's drawable with the strength colour while keeping its shape.
        strengthBar.getProgressDrawable().setColorFilter(strength.getColor(), PorterDuff.Mode.SRC_IN);
        // The bar level is chosen by comparing the displayed label text: Weak gives 25, Medium 50,
        // Strong 75, and any other label 100. Because the comparison uses the text from
        // strength.getText, a label that differs from these three words lands in the 100 case.
        if (strength.getText(this).equals("Weak")) {
            strengthBar.setProgress(25);
        } else if (strength.getText(this).equals("Medium")) {
            strengthBar.setProgress(50);
        } else if (strength.getText(this).equals("Strong")) {
            strengthBar.setProgress(75);
        } else {
            strengthBar.setProgress(100);
        }
    }
}
