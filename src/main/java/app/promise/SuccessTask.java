/*
 * Delivers a fulfilled promise's result to its callback after marking the shared token completed,
 * unless the token reads cancelled.
 */
package app.promise;

class SuccessTask implements Runnable {
    final SuccessStep step;

    SuccessTask(SuccessStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        // The check and the mark happen under the token's monitor, which its mark methods also
        // use; onSuccess runs after it is released.
        synchronized (step.promise.token) {
            if (step.promise.token.isCancelled()) {
                return;
            } else {
                step.promise.token.markCompleted();
            }
        }
        step.callback.onSuccess(step.promise.result);
    }
}
