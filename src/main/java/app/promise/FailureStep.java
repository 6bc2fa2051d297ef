/*
 * Failure-side callback installed by thenOn; running it only queues a FailureTask on the chosen
 * executor, so the callback's onFailure runs there.
 */
package app.promise;

import java.util.concurrent.Executor;

class FailureStep implements Runnable {
    final Promise promise;
    final Executor executor;
    final Callback callback;

    FailureStep(Promise promise, Executor executor, Callback callback) {
        this.promise = promise;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void run() {
        executor.execute(new FailureTask(this));
    }
}
