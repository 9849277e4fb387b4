/*
 * Wraps InternetReachability.hasConnection in an object bound to one Context.
 */
package bbsr.crut.mobus.constant;

import android.content.Context;

public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return InternetReachability.hasConnection(context);
    }
}
