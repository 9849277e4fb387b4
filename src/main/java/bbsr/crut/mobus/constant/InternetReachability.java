/*
 * Reports whether the active network is connected and shows the shared no-connection toast.
 */
package bbsr.crut.mobus.constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bbsr.crut.mobus.tracker.R;

public class InternetReachability {

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both end up as false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToestMessageNoInterNetConnection(Context context) {
        // The message text comes from the app's string resources.
        AppUtill.showToestMessage(context, context.getString(R.string.no_internet_connection));
    }
}
