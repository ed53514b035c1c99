// Stand-in for the Google Play services class GooglePlayServicesUtil. Here getErrorDialog() just builds
// a plain AlertDialog saying that Google Drive (a local folder in this stand-in) can't be reached.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** requestCode is unused: there is no resolution activity to start. */
    public static AlertDialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Drive")
                .setMessage("Google Drive can't be reached (error code " + errorCode + ").")
                .setPositiveButton("OK", null)
                .create();
    }
}
