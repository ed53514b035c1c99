// Stand-in for the Google Play services class Status. Here it only tells whether an operation on the
// local Drive folder really worked.
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public Status getStatus() {
        return this;
    }
}
