/*
 * Stand-in for Google Play services' PendingResult: the games stand-in answers at once, so the
 * result is ready; a callback gets it on the calling thread.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
