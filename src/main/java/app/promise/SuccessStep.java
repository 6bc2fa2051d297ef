/*
 * Success-side callback installed by thenOn; running it only queues a SuccessTask on the chosen
 * executor, so the callback's onSuccess runs there.
 */
package app.promise;

import java.util.concurrent.Executor;

class SuccessStep implements Runnable {
    final Promise promise;
    final Executor executor;
    final Callback callback;

    SuccessStep(Promise promise, Executor executor, Callback callback) {
        this.promise = promise;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void run() {
        executor.execute(new SuccessTask(this));
    }
}
