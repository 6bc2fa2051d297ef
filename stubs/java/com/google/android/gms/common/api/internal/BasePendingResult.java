// Stand-in for Google Play services' BasePendingResult (play-services-base): a PendingResult that
// its producer completes with setResult; the callback runs on the main thread.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public class BasePendingResult<R extends Result> extends PendingResult<R> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    public final synchronized void setResult(R result) {
        this.result = result;
        deliver();
    }

    @Override
    public final synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        if (result == null || callback == null) {
            return;
        }
        final R r = result;
        final ResultCallback<? super R> cb = callback;
        callback = null;
        handler.post(() -> cb.onResult(r));
    }
}
