/*
 * Process-wide singleton that reports whether an active network is connected, checking again on
 * every call.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection now.
 */
public class NetworkStatusChecker {

    private static NetworkStatusChecker instance;
    private final Context context;

    private NetworkStatusChecker(Context context) {
        this.context = context;
    }

    public static synchronized NetworkStatusChecker getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context where there is one, so the singleton does not hold an
            // Activity alive; later calls ignore their context argument.
            instance = new NetworkStatusChecker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service and no active network both give false.
        return info != null && info.isConnected();
    }
}
