package bbsr.crut.mobus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one preferences file of the app. The key names are in PreferenceKeys.
 */
public class PreferenceUtil {
    public static final String PREF_NAME = "mobus_pref";

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
