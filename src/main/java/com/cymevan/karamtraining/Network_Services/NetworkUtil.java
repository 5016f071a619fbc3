package com.cymevan.karamtraining.Network_Services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the active network in words. Any connected network other than Wi-Fi is reported as
 * mobile data; NetworkChangeReceiver treats only "Not connected to Internet" as offline.
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected())
            return "Not connected to Internet";
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            return "Wifi enabled";
        return "Mobile data enabled";
    }
}
