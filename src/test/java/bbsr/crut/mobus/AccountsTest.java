/*
 * Robolectric tests that drive the account screens end to end against the stub service's data:
 * sign-in with new-device confirmation, sign-up, forgotten and changed password, and profile
 * editing. Helpers add users to stub.data(), read the last OTP it sent, type into fields, and wait
 * for dialogs and toasts, because service replies arrive on another thread. Within a test, steps
 * share the app's preferences and the stub's user and OTP tables, and each test picks its device
 * with useDevice before signing in. The checks cover what the screens show (field errors, toasts,
 * dialogs, finishing) and what was stored (preference keys, user records).
 */
package bbsr.crut.mobus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import bbsr.crut.mobus.loginType.LoginActivity;
import bbsr.crut.mobus.loginType.SignUpActivity;
import bbsr.crut.mobus.stubs.TransitData;
import bbsr.crut.mobus.tracker.ChangePasswordActivity;
import bbsr.crut.mobus.tracker.ChangePasswordOTPActivity;
import bbsr.crut.mobus.tracker.ForgotPasswordActivity;
import bbsr.crut.mobus.tracker.ProfileActivity;
import bbsr.crut.mobus.tracker.R;
import bbsr.crut.mobus.utils.PreferenceUtil;

/** Log in and confirm a new device, sign up, forgot and change password, profile. */
public class AccountsTest extends StubTestBase {

    /**
     * The same preferences file the app writes, opened on the Robolectric application.
     */
    private static SharedPreferences prefs() {
        return PreferenceUtil.getPref(RuntimeEnvironment.getApplication());
    }

    /** An active account in the stand-in, bound to the given device. */
    private static TransitData.User account(String mobile, String password, String device) {
        TransitData.User u = new TransitData.User();
        // The id grows with the user count, so each added user gets a new one; with 3 users
        // already present the new id is 103.
        u.id = 100 + stub.data().users().size();
        u.firstName = "First";
        u.lastName = "Last";
        u.email = mobile + "@example.com";
        u.mobile = mobile;
        u.password = password;
        // Signing in from any other device id leads to the OTP confirmation dialog instead of a
        // direct sign-in.
        u.deviceId = device;
        stub.data().users().add(u);
        return u;
    }

    /** The last OTP the stand-in texted to the number (its OTPs have 4 digits, so "000" is always wrong). */
    private static String otp(String mobile) {
        // Read at the moment of use, so after a resend it returns the newer OTP.
        return stub.data().otps().get(mobile);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return e == null ? null : e.toString();
    }

    /** The latest dialog once one holding the view is showing (replies come from another thread). */
    private static Dialog dialogWith(int viewId) throws Exception {
        // Waits for all three conditions, since an earlier dialog may still be the latest one
        // before the new dialog opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void submitOtp(Dialog dialog, String otp) {
        ((TextView) dialog.findViewById(R.id.edt_otp)).setText(otp);
        dialog.findViewById(R.id.submit_button_alert_dialog).performClick();
    }

    /** Submits an OTP that the service refuses: the dialog says so and stays open for another try. */
    private static void refusedOtp(Dialog dialog, String otp, String message) throws Exception {
        // Clearing recorded toasts means the wait below can only match a toast raised by this
        // submission.
        ShadowToast.reset();
        submitOtp(dialog, otp);
        waitForToast(message);
        // A refused OTP keeps the same dialog open, so the next attempt can reuse it.
        assertTrue(dialog.isShowing());
    }

    /** The message of LoginActivity's alert, which is then closed with OK. */
    private static String alertMessage() throws Exception {
        Dialog alert = dialogWith(R.id.alertMsgTxt);
        String message = ((TextView) alert.findViewById(R.id.alertMsgTxt)).getText().toString();
        // Closing the alert with OK keeps it from being taken for the next dialog.
        alert.findViewById(R.id.dialog_btnok).performClick();
        return message;
    }

    private static LoginActivity signIn(String mobile, String password) {
        // Each call opens a fresh LoginActivity from the home menu.
        LoginActivity login = openFromHome(R.id.action_login, LoginActivity.class);
        type(login, R.id.phoneNumberETxt, mobile);
        type(login, R.id.passwordETxt, password);
        login.findViewById(R.id.signInBtn).performClick();
        return login;
    }

    private static void assertSignedIn(LoginActivity login) throws Exception {
        // A successful sign-in is visible only as the login screen finishing.
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
    }

    private static void fillSignUp(SignUpActivity s, String email, String mobile) {
        type(s, R.id.firstNameETxt, "Nila");
        type(s, R.id.lastNameETxt, "Behera");
        type(s, R.id.emailETxt, email);
        // This password has 9 characters with upper case, lower case, a digit and a symbol, so it
        // meets all five strength rules and the password rule.
        type(s, R.id.passwordETxt, "Nila@2024");
        type(s, R.id.retypePwdETxt, "Nila@2024");
        type(s, R.id.mobileETxt, mobile);
    }

    @Test
    public void logInThenConfirmANewDeviceWithItsOtp() throws Exception {
        account("9437200001", "Meera@123", "device-a");
        useDevice("device-a");
        assertSignedIn(signIn("9437200001", "Meera@123"));
        assertTrue(prefs().getBoolean("IS_LOGIN", false));
        assertEquals("First", prefs().getString("USER_FIRSTNAME", ""));
        assertEquals("9437200001", prefs().getString("USER_MOBILE_NO", ""));
        // The password must not be stored in preferences after sign-in.
        assertFalse(prefs().contains("USER_PASSWORD"));

        // The same account signed in from a second device id has to be confirmed by OTP.
        useDevice("device-b");
        signIn("9437200001", "Meera@123");
        submitOtp(dialogWith(R.id.edt_otp), otp("9437200001"));
        // After confirmation the user must sign in again, and this time it succeeds without an
        // OTP.
        assertEquals("This device is confirmed. Please sign in again.", alertMessage());
        assertSignedIn(signIn("9437200001", "Meera@123"));
    }

    @Test
    public void signUpWithTheTextedOtpThenLogIn() throws Exception {
        useDevice("device-s");
        LoginActivity login = openFromHome(R.id.action_login, LoginActivity.class);
        login.findViewById(R.id.registrationBtn).performClick();
        SignUpActivity signUp = next(login, SignUpActivity.class);
        fillSignUp(signUp, "nila@example.com", "9437300001");
        signUp.findViewById(R.id.signUpBtn).performClick();
        Dialog dialog = dialogWith(R.id.edt_otp);
        // Nothing with the password is stored while the OTP is still pending.
        assertFalse(prefs().contains("USER_PASSWORD"));
        submitOtp(dialog, otp("9437300001"));
        waitForToast("User Registration Successful");
        assertTrue(signUp.isFinishing());
        assertSignedIn(signIn("9437300001", "Nila@2024"));
        assertEquals("Nila", prefs().getString("USER_FIRSTNAME", ""));
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        account("9437400001", "Old@12345", "device-f");
        useDevice("device-f");
        LoginActivity login = openFromHome(R.id.action_login, LoginActivity.class);
        login.findViewById(R.id.forgotBtn).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edtMobileNo, "9437400001");
        type(forgot, R.id.edtNewPassword, "New@12345");
        type(forgot, R.id.edtConfirmPassword, "New@12345");
        forgot.findViewById(R.id.continueBtn).performClick();
        Dialog dialog = dialogWith(R.id.edt_otp);
        assertFalse(prefs().contains("USER_PASSWORD"));
        submitOtp(dialog, otp("9437400001"));
        waitForToast(forgot.getString(R.string.password_changed));
        assertTrue(forgot.isFinishing());
        assertSignedIn(signIn("9437400001", "New@12345"));
    }

    @Test
    public void changeThePasswordWithTwoOtps() throws Exception {
        account("9437500001", "Old@12345", "device-c");
        useDevice("device-c");
        assertSignedIn(signIn("9437500001", "Old@12345"));
        ChangePasswordOTPActivity ask = openFromHome(R.id.action_change_password, ChangePasswordOTPActivity.class);
        // The number shows masked, with only its last two digits visible.
        assertEquals("xxxxxxxx01", text(ask, R.id.changePasswordOtpETxt));
        ask.findViewById(R.id.getOtpBtn).performClick();
        Dialog first = dialogWith(R.id.edt_otp);
        // A wrong code and then the right one are entered in the same dialog.
        refusedOtp(first, "000", ask.getString(R.string.otp_not_matched));
        submitOtp(first, otp("9437500001"));
        waitFor(ask::isFinishing);

        ChangePasswordActivity change = next(ask, ChangePasswordActivity.class);
        // The next screen shows the full number.
        assertEquals("9437500001", text(change, R.id.changePasswordOtpETxt));
        type(change, R.id.changePasswordETxt, "New@12345");
        type(change, R.id.retypePwdETxt, "New@12345");
        change.findViewById(R.id.changePasswordBtn).performClick();
        submitOtp(dialogWith(R.id.edt_otp), otp("9437500001"));
        waitForToast(change.getString(R.string.password_changed));
        assertTrue(change.isFinishing());
        assertSignedIn(signIn("9437500001", "New@12345"));
    }

    @Test
    public void editAndSaveTheProfileWithASquareCroppedPhoto() throws Exception {
        TransitData.User user = account("9437600001", "Old@12345", "device-p");
        useDevice("device-p");
        assertSignedIn(signIn("9437600001", "Old@12345"));
        ProfileActivity profile = openFromHome(R.id.action_profile, ProfileActivity.class);
        assertEquals("First", text(profile, R.id.input_fn));
        // Profile fields stay disabled until the edit button is pressed.
        assertFalse(profile.findViewById(R.id.input_fn).isEnabled());
        profile.findViewById(R.id.editFab).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.saveProfileBtn).getVisibility());
        type(profile, R.id.input_fn, "");
        profile.findViewById(R.id.saveProfileBtn).performClick();
        // An empty first name is refused with a toast before anything is sent.
        assertEquals(profile.getString(R.string.enter_fname), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.input_fn, "Renamed");

        // Storage permission is granted so that tapping the photo starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.profileImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        // Returns a 60 by 40 picture from the picker, which must lead to a crop request.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png", 60, 40))));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop must be asked for at a 1:1 aspect ratio.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));
        // what the crop screen hands back: a square picture written to the output it was given
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 by 40 picture to the crop screen's output file.
        picture(new File(output.getPath()).getName(), 40, 40);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Runs the queued main-thread work, then waits until the progress dialog is gone before
        // saving.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);

        profile.findViewById(R.id.saveProfileBtn).performClick();
        waitForToast(profile.getString(R.string.profile_updated_successfully));
        assertEquals(View.GONE, profile.findViewById(R.id.saveProfileBtn).getVisibility());
        // The saved profile path is a file URI.
        assertTrue(user.profilePath.startsWith("file:"));
        // Reopening the profile shows the saved name, so the change reached the stored account.
        assertEquals("Renamed", text(openFromHome(R.id.action_profile, ProfileActivity.class), R.id.input_fn));
    }

    @Test
    public void logInRefusesEmptyFieldsWrongPasswordInactiveAccountAndAWrongDeviceOtp() throws Exception {
        account("9437700001", "Good@1234", "device-a");
        useDevice("device-b");
        LoginActivity empty = signIn("", "Good@1234");
        // An empty mobile is caught on the screen: a field error and no dialog.
        assertEquals(empty.getString(R.string.enter_mobile_number), error(empty, R.id.phoneNumberETxt));
        assertNull(ShadowDialog.getLatestDialog());

        signIn("9437700001", "Wrong@1234");
        assertEquals("Mobile number/password does not match.", alertMessage());
        // This number is not added here; it must already exist in the stub's data as an inactive
        // account.
        signIn("9437000002", "Ravi@2024");
        assertEquals("Your account will be activated soon", alertMessage());

        signIn("9437700001", "Good@1234");
        // On sign-in a wrong device OTP ends in an alert rather than keeping the dialog open, and
        // the next sign-in offers the OTP dialog again.
        submitOtp(dialogWith(R.id.edt_otp), "000");
        assertEquals("Invalid OTP. Please try again.", alertMessage());
        signIn("9437700001", "Good@1234");
        dialogWith(R.id.edt_otp);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpRefusesTakenNumberOrEmailAndAnOtpThatIsWrongOrReplaced() throws Exception {
        account("9437800001", "Good@1234", "device-x");
        useDevice("device-s");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signUp.findViewById(R.id.profileImageBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtGallery).performClick();
        File notAPicture = new File(signUp.getCacheDir(), "notes.png");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notAPicture)));
        // A file that is not a picture is refused with this toast.
        assertEquals("Image not found.Please select again", ShadowToast.getTextOfLatestToast());

        signUp.findViewById(R.id.signUpBtn).performClick();
        assertEquals(signUp.getString(R.string.enter_FN), error(signUp, R.id.firstNameETxt));
        type(signUp, R.id.passwordETxt, "abc");
        // "abc" meets only the lower-case rule, one of five, which rates as weak.
        assertEquals("Weak", text(signUp, R.id.password_strength));

        fillSignUp(signUp, "new@example.com", "9437800001");
        assertEquals("Very strong", text(signUp, R.id.password_strength));
        // A very strong password fills the strength bar to 100.
        assertEquals(100, ((ProgressBar) signUp.findViewById(R.id.progressBar)).getProgress());
        signUp.findViewById(R.id.signUpBtn).performClick();
        // The mobile of an existing account is refused before any OTP is sent.
        waitForToast("Mobile Number Already Exist");

        // With the existing account's email and a new mobile, the OTP is sent first and only the
        // right OTP brings the email refusal; the screen stays open.
        type(signUp, R.id.emailETxt, "9437800001@example.com");
        type(signUp, R.id.mobileETxt, "9437800002");
        signUp.findViewById(R.id.signUpBtn).performClick();
        Dialog first = dialogWith(R.id.edt_otp);
        String replaced = otp("9437800002");
        refusedOtp(first, "000", "OTP not matched.Please enter valid OTP");
        // Resending replaces the OTP, so the second dialog refuses the old code and accepts the
        // new one.
        first.findViewById(R.id.otp_resendBtn).performClick();
        Dialog second = dialogWith(R.id.edt_otp);
        assertNotEquals(replaced, otp("9437800002"));
        refusedOtp(second, replaced, "OTP not matched.Please enter valid OTP");
        submitOtp(second, otp("9437800002"));
        waitForToast("Email Already Exists");
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void passwordResetAndChangeRefuseUnknownNumberMismatchAndWrongOtp() throws Exception {
        // Built directly, without signing in or going through the login screen.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.edtMobileNo, "9437900009");
        type(forgot, R.id.edtNewPassword, "weak");
        forgot.findViewById(R.id.continueBtn).performClick();
        // "weak" fails the password rule and gets a field error.
        assertEquals(forgot.getString(R.string.enter_valid_password), error(forgot, R.id.edtNewPassword));
        type(forgot, R.id.edtNewPassword, "New@12345");
        type(forgot, R.id.edtConfirmPassword, "Other@12345");
        forgot.findViewById(R.id.continueBtn).performClick();
        assertEquals("Password not match", error(forgot, R.id.edtConfirmPassword));
        type(forgot, R.id.edtConfirmPassword, "New@12345");
        forgot.findViewById(R.id.continueBtn).performClick();
        // With valid fields, an unknown number is reported by toast.
        waitForToast("Mobile number not exist.");

        account("9437900001", "Old@12345", "device-c");
        type(forgot, R.id.edtMobileNo, "9437900001");
        forgot.findViewById(R.id.continueBtn).performClick();
        refusedOtp(dialogWith(R.id.edt_otp), "000", forgot.getString(R.string.otp_not_matched));

        // ChangePasswordActivity is built directly, so the number a sign-in would have saved is
        // put in preferences first.
        prefs().edit().putString("USER_MOBILE_NO", "9437900001").apply();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.changePasswordETxt, "New@12345");
        type(change, R.id.retypePwdETxt, "Other@12345");
        change.findViewById(R.id.changePasswordBtn).performClick();
        // Mismatched passwords are refused with a toast on the change screen.
        assertEquals("New password and confirm password not matched", ShadowToast.getTextOfLatestToast());
    }
}
