/*
 * Gathers stateless static helpers: debug logging, short toasts, a JSON shape check, two-digit
 * padding and closing the soft keyboard.
 */
package bbsr.crut.mobus.constant;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtill {

    public static void showLog(String message) {
        Log.d("MoBus", message);
    }

    public static void showToestMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String text) {
        // Tries a JSON object first and an array only if that fails. "{}" and "[]" return true,
        // while "abc" fails both parses and returns false.
        try {
            new JSONObject(text);
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Zero-pads to two digits: 5 becomes "05".
     */
    public static String convertTwoDegit(int value) {
        // Only values from 0 to 9 get a leading zero: 5 gives "05", 12 gives "12" and -3 gives
        // "-3".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public static void hideKeyBoard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token tells the input manager which window's keyboard to close, so the
        // view must be attached.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
