/*
 * Registers a connectivity-change broadcast receiver on an activity as soon as the object is
 * built. The receiver calls the supplied Internet callback whenever a change arrives and
 * NetworkUtil's status text is not the not-connected message. unregisterReceiver must later be
 * called to detach the receiver from that activity.
 */
package com.cymevan.karamtraining.Network_Services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkChangeReceiver {
    private BroadcastReceiver receiver;
    private Activity activity;
    /**
     * Because this field is static, each new instance replaces it, so every registered receiver
     * calls the callback from the most recently built instance.
     */
    public static Internet internet;
    public interface Internet{ void net();}

    public NetworkChangeReceiver(Activity activity,Internet internet) {
        this.activity = activity;
        this.internet=internet;
        registerReceiver(activity);
    }

    private void registerReceiver(Activity context) {
        receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String status = NetworkUtil.getConnectivityStatusString(context);

             if(!status.equals("Not connected to Internet")) {
                  if (context != null&&internet!=null) internet.net();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver() { activity.unregisterReceiver(receiver); }
}
