// Stand-in for Google Play services' PendingResult: the work runs on a background thread once a callback
// is set, and the callback gets the Result on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R extends Result> {
    private final Supplier<R> work;

    public PendingResult(Supplier<R> work) {
        this.work = work;
    }

    /**
     * Each call reruns the work; Play services allows one callback.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = work.get();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "PendingResult");
        worker.setDaemon(true);
        worker.start();
    }
}
