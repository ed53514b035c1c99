// Stand-in for the Google Play services class PendingResult. Here it holds the work to do on the local
// Drive folder: await() does it on the calling thread, setResultCallback() does it on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R> {
    private final Callable<R> work;

    /** work must report failures in its result, not by throwing. */
    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    public R await() {
        try {
            return work.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(await()));
    }
}
