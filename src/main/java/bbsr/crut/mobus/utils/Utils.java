/*
 * Stateless helpers shared across screens: fixed-width numbers and random parts for ticket codes,
 * password and email checks, keyboard hiding, an OK alert, the device id, and the path and
 * orientation of picked photos. isValidEmail and hideSoftKeyboard are instance methods, reached
 * through getInstance.
 */
package bbsr.crut.mobus.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.Random;

public class Utils {

    /**
     * Returns a new object on each call; nothing is kept, because the instance methods use no
     * fields.
     */
    public static Utils getInstance() {
        return new Utils();
    }

    /**
     * This device's id (Settings.Secure.ANDROID_ID); null when there is none.
     */
    public static String getDeviceUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void openAlertMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The rule of R.string.password_instructions_text: 8 to 16 characters with an upper-case
     * letter, a lower-case letter, a digit and a special character.
     */
    public static boolean isValidPassword(String password) {
        // Each lookahead needs one character of its class anywhere in the string, and .{8,16}
        // limits the whole length. "Abcd@1234" passes; "abcd1234" fails, having no upper case or
        // symbol; a 17-character password fails.
        return password.matches("^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{8,16}$");
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String convertToDoubleDigit(int value) {
        // Pads with zeros to the width, so 7 gives "07"; a wider value is not cut, so 123 stays
        // "123".
        return String.format("%02d", value);
    }

    public static String convertTo4Digit(int value) {
        return String.format("%04d", value);
    }

    public static String convertTo7Digit(int value) {
        return String.format("%07d", value);
    }

    public static String get5DigitRandomNumber() {
        // nextInt(90000) gives 0 to 89999, so the result is always 10000 to 99999, five digits.
        return String.valueOf(10000 + new Random().nextInt(90000));
    }

    /**
     * The file path of a picked image, or null when the provider gives none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file URI already holds the path; other URIs are looked up through the media DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A failing provider query is logged and the method returns null, as it does for an
            // empty cursor.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the picture upright as its EXIF orientation says. Without a path it is left as it is.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        if (path == null) {
            return bitmap;
        }
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three rotation tags turn the picture; flipped and other orientations map to 0
        // and return the bitmap unchanged.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new rotated bitmap with filtering on; for 90 and 270 degrees its width and
        // height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
