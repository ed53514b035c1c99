// Stand-in for the Google Play services interface ResultCallback: receives the result of a
// PendingResult on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
