/*
 * Shows the signed-in user's profile from shared preferences and lets them edit their name, email
 * and photo, then sends the changes to the server. The screen opens read-only; the edit button
 * unlocks the fields and shows the save button. Tapping the photo checks the storage permission,
 * opens the image picker, crops the result to a square and Base64-encodes it in the background
 * into the shared encoded field. Saving sends the user id, names, email and encoded to
 * UpdateProfileApi. The listener writes the returned profile back to preferences and locks the
 * screen again.
 */
package bbsr.crut.mobus.tracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bbsr.crut.mobus.api.UpdateProfileApi;
import bbsr.crut.mobus.constant.AppUtill;
import com.soundcloud.android.crop.Crop;
import bbsr.crut.mobus.customprogressdialog.ProgressDialogController;
import bbsr.crut.mobus.utils.PreferenceUtil;
import bbsr.crut.mobus.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private static final int GALLERY_PERMISSION_REQUEST_CODE = 201;
    /**
     * Request code for a picked image that is decoded, re-oriented and encoded directly, without
     * the crop step.
     */
    private static final int PICk_IMAGE = 202;
    ImageView profileImage;
    EditText input_fn;
    EditText input_ln;
    EditText input_email;
    EditText input_pancard;
    EditText input_aadhar_card;
    EditText input_mobile;
    TextInputLayout firstNameLayout;
    TextInputLayout lastNameLayout;
    TextInputLayout emailIdLayout;
    TextInputLayout mobileNoLayout;
    TextInputLayout panCardLayout;
    TextInputLayout aadharCardLayout;
    ImageView backBtn;
    FloatingActionButton editFab;
    ImageView saveProfileBtn;
    /**
     * Base64 text of the most recently chosen image; it stays empty when no photo was picked or
     * encoding failed, and it is sent unchanged with every save.
     */
    String encoded = "";

    private ProgressDialogController mProgressDialogController;

    /**
     * Receives the stored profile photo loaded in addViews; a load failure falls back to the
     * default user icon, and the placeholder callback does nothing.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            profileImage.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            profileImage.setImageResource(R.drawable.ic_user_profile_icon);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    View.OnClickListener onBackBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Switches the screen into edit mode; the mobile field is left disabled because enableViews
     * does not touch it.
     */
    View.OnClickListener onEditFabBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enableViews();
            focusViews();
            saveProfileBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The storage permission gates the picker; when it is missing, the request result arrives in
     * onRequestPermissionsResult, which opens the gallery if access was granted.
     */
    View.OnClickListener onProfileImageClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkPermissionForGallery()) {
                openGallery();
            } else {
                requestPermissionForGallery();
            }
        }
    };

    View.OnClickListener onSaveProfileBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty user id is sent as-is if the preference was never stored.
            String userid = PreferenceUtil.getPref(ProfileActivity.this).getString("USER_ID", "");
            String fn = input_fn.getText().toString();
            String ln = input_ln.getText().toString();
            String emailId = input_email.getText().toString();
            // Fields are checked in order (first name, last name, email), and only the first empty
            // one is reported; a value of spaces passes because it is not equal to "".
            if (fn.equalsIgnoreCase("")) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.enter_fname), Toast.LENGTH_SHORT).show();
            } else if (ln.equalsIgnoreCase("")) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.enter_lname), Toast.LENGTH_SHORT).show();
            } else if (emailId.equalsIgnoreCase("")) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.enter_email_id), Toast.LENGTH_SHORT).show();
            } else {

                // The API receives six arguments in this order, with the listener last; encoded
                // may still be empty or in progress if a conversion has not finished.
                new UpdateProfileApi(ProfileActivity.this).execute(userid, fn, ln, emailId, encoded, updateProfileListioner);
            }
        }
    };

    /**
     * Handles the server reply, which is parsed as a JSON array of result objects.
     */
    private UpdateProfileApi.Listioner updateProfileListioner = new UpdateProfileApi.Listioner() {
        @Override
        public void onSuccess(String result) {
            try {
                if (AppUtill.isJSONValid(result)) {
                    JSONArray json = new JSONArray(result);
                    // Each entry shows its own toast, so an array of two entries shows two
                    // messages, and an empty array shows nothing.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObj = json.getJSONObject(i);
                        // Only entries whose flag is 198 update the stored profile and the screen;
                        // any other flag tells the user the update failed.
                        if (jsonObj.getInt("flag") == 198) {
                            int userId = jsonObj.getInt("userid");
                            String firstname = jsonObj.getString("firstname");
                            String lastName = jsonObj.getString("lastname");
                            String emailId = jsonObj.getString("emailid");
                            String profilePath = jsonObj.getString("profilepath");

                            // Every key is read before this write, so a missing key throws in the
                            // lines above and leaves the stored profile unchanged; USER_MOBILE_NO
                            // is not part of the reply and keeps its old value.
                            PreferenceUtil.getPref(ProfileActivity.this).edit().putBoolean("IS_LOGIN", true).putString("USER_ID", userId + "").
                                    putString("USER_FIRSTNAME", firstname).putString("USER_LASTNAME", lastName).
                                    putString("USER_EMAIL", emailId).putString("USER_PROFILE_IMG", profilePath).apply();

                            // Values "null", "N/A" and the empty string, in any case, mean no
                            // photo, so the current image stays on screen.
                            if (profilePath != null &&
                                    !profilePath.equalsIgnoreCase("null") &&
                                    !profilePath.equalsIgnoreCase("N/A") &&
                                    !profilePath.equalsIgnoreCase("")) {
                                Picasso.with(ProfileActivity.this).
                                        load(profilePath).placeholder(R.drawable.ic_user_profile_icon).error(R.drawable.ic_user_profile_icon).into(profileImage);
                            }

                            disableViews();
                            unFocusViews();
                            saveProfileBtn.setVisibility(View.GONE);
                            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_updated_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A JSON error, such as a missing key or a non-integer flag, is only printed, and
                // the user sees no message.
                System.out.println("Error => " + e.getMessage());
            }
        }

        @Override
        public void onFail() {
            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Created before addViews so that a later image conversion can show and hide its progress
        // dialog.
        mProgressDialogController = new ProgressDialogController(getSupportFragmentManager());
        addViews();
    }

    /**
     * Finds the views, wires the click listeners and fills the fields from preferences.
     */
    private void addViews() {
        profileImage = findViewById(R.id.profileImage);
        profileImage.setOnClickListener(onProfileImageClicked);
        firstNameLayout = findViewById(R.id.input_layout_fn);
        lastNameLayout = findViewById(R.id.input_layout_ln);
        emailIdLayout = findViewById(R.id.input_layout_email);
        mobileNoLayout = findViewById(R.id.input_layout_mobile);
        panCardLayout = findViewById(R.id.input_layout_pancard);
        aadharCardLayout = findViewById(R.id.input_layout_aadharcard);
        input_fn = findViewById(R.id.input_fn);
        input_ln = findViewById(R.id.input_ln);
        input_email = findViewById(R.id.input_email);
        input_mobile = findViewById(R.id.input_mobile);
        input_pancard = findViewById(R.id.input_pancard);
        input_aadhar_card = findViewById(R.id.input_aadhar_card);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(onBackBtnClicked);
        editFab = findViewById(R.id.editFab);
        editFab.setOnClickListener(onEditFabBtnClicked);
        saveProfileBtn = findViewById(R.id.saveProfileBtn);
        // Save is hidden until edit mode is entered and is hidden again after a successful update.
        saveProfileBtn.setVisibility(View.GONE);
        saveProfileBtn.setOnClickListener(onSaveProfileBtnClicked);

        // Starts read-only so the stored values cannot be changed until the edit button is
        // pressed.
        disableViews();
        unFocusViews();

        String fn = PreferenceUtil.getPref(ProfileActivity.this).getString("USER_FIRSTNAME", "");
        String ln = PreferenceUtil.getPref(ProfileActivity.this).getString("USER_LASTNAME", "");
        String emailId = PreferenceUtil.getPref(ProfileActivity.this).getString("USER_EMAIL", "");
        // The mobile number and the photo are read from keys that the save reply partly refreshes.
        String mobile = PreferenceUtil.getPref(ProfileActivity.this).getString("USER_MOBILE_NO", "");
        String profileImg = PreferenceUtil.getPref(ProfileActivity.this).getString("USER_PROFILE_IMG", "");

        input_fn.setText(fn.toString());
        input_ln.setText(ln.toString());
        input_email.setText(emailId.toString());
        input_mobile.setText(mobile.toString());

        // The same placeholder checks as in the save reply decide whether a stored photo path is
        // loaded.
        if (profileImg != null && !profileImg.equalsIgnoreCase("null") && !profileImg.equalsIgnoreCase("N/A") && !profileImg.equalsIgnoreCase("")) {
            Picasso.with(ProfileActivity.this).load(profileImg).into(target);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes this screen after the default back handling.
        finish();
    }

    public boolean checkPermissionForGallery() {
        // The gallery flow depends on WRITE_EXTERNAL_STORAGE being granted.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionForGallery() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST_CODE);

    }

    private void openGallery() {
        // The picker returns through onActivityResult with Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    /**
     * The mobile field is not included here, so it stays disabled while editing.
     */
    private void enableViews() {
        profileImage.setEnabled(true);
        input_fn.setEnabled(true);
        input_ln.setEnabled(true);
        input_email.setEnabled(true);
        input_pancard.setEnabled(true);
        input_aadhar_card.setEnabled(true);
    }

    private void disableViews() {
        profileImage.setEnabled(false);
        input_fn.setEnabled(false);
        input_ln.setEnabled(false);
        input_email.setEnabled(false);
        input_mobile.setEnabled(false);
        input_pancard.setEnabled(false);
        input_aadhar_card.setEnabled(false);
    }

    /**
     * The name and email fields also get touch focus so the keyboard can open on tap; the photo,
     * PAN and Aadhaar views are made focusable only.
     */
    private void focusViews() {
        profileImage.setFocusable(true);
        input_fn.setFocusable(true);
        input_fn.setFocusableInTouchMode(true);
        input_ln.setFocusable(true);
        input_ln.setFocusableInTouchMode(true);
        input_email.setFocusable(true);
        input_email.setFocusableInTouchMode(true);
        input_pancard.setFocusable(true);
        input_aadhar_card.setFocusable(true);
    }

    /**
     * Reverses focusViews and also clears focus on the mobile field.
     */
    private void unFocusViews() {
        profileImage.setFocusable(false);
        input_fn.setFocusable(false);
        input_ln.setFocusable(false);
        input_email.setFocusable(false);
        input_mobile.setFocusable(false);
        input_pancard.setFocusable(false);
        input_aadhar_card.setFocusable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bitmap = null;
        // In this branch the bitmap is rotated using the file path behind the uri, and the rotated
        // bitmap is then encoded.
        if (requestCode == PICk_IMAGE && resultCode == RESULT_OK) {
            if (null != data) {
                Uri uri = data.getData();  // for selecting image (get image uri)
                System.out.println("image uri : " + uri);
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    String filePath = Utils.getRealPathFromURI(this, uri);
                    System.out.println("MM_AbsulePath :" + filePath);
                    bitmap = Utils.modifyOrientation(bitmap, filePath);
                    // set image to image view
                    profileImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    // When decoding fails, bitmap stays null, so the conversion below also ends
                    // with an empty encoded value.
                    encoded = "";
                }

                try {
                    new ConvertToByte(bitmap).execute();
                } catch (Exception e) {
                    encoded = "";
                }
            }
        } else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // A cancelled pick skips this branch and nothing happens.
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop is written to the same "cropped" file in the cache directory, so each new
        // crop replaces the last.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        System.out.println("ImageCropActivity destination : " + destination + " source : " + source);
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * A successful crop is decoded, shown and encoded; a crop error shows its message; a cancelled
     * crop changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                encoded = "";
            }

            try {
                new ConvertToByte(bitmap).execute();
            } catch (Exception e) {
                encoded = "";
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses a bitmap to PNG and stores its Base64 text in encoded, off the main thread, while
     * a progress dialog is shown.
     */
    private class ConvertToByte extends AsyncTask<String, String, String> {

        Bitmap bitmap;

        private ConvertToByte(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The dialog starts in the constructor, on the thread that creates the task, and
            // closes in onPostExecute.
            mProgressDialogController.startProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // A null bitmap throws here, and the catch then sets encoded to empty.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
                byte[] byteArrayImage = baos.toByteArray();

                // Base64.DEFAULT inserts line breaks into the output, and that text is sent to the
                // server as it is.
                encoded = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                System.out.println("gallery base 64 : " + encoded);
            } catch (Exception exception) {
                encoded = "";
            }
            return encoded;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("onPostExecute : " + result);
            // Closes the dialog opened in the constructor, including after a failed encode.
            mProgressDialogController.finishProgress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty results array, which occurs when the request is cancelled, is ignored, and only
        // the first result is checked because a single permission is requested.
        if (requestCode == GALLERY_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean permission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permission) {
                openGallery();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denied_for_gallery), Toast.LENGTH_LONG).show();
            }
        }
    }

}
