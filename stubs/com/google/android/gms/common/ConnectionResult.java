// Stand-in for the Google Play services class ConnectionResult. Here it only carries the error code
// of a failed GoogleApiClient.connect(); no resolution ever exists, since the "Drive" is a local folder.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Always false: nothing can be done from the app to make the local Drive folder usable. */
    public boolean hasResolution() {
        return false;
    }

    /** There is no resolution to start, so this always throws. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }
}
