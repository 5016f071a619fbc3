/*
 * Checks and requests runtime permissions for an Activity through ActivityCompat.
 */
package com.cymevan.karamtraining.constants;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class Check_permissions {

    public static boolean hasPermissions(Activity context,String... permissions) {
        // Below API 23, or with a null context or array, this returns true without checking;
        // otherwise it returns false at the first permission not granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    public static void request_permissions(Activity activity,String... permissions){
        // The answer arrives in the activity's permission callback with request code 1.
        android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, 1);
    }

}
