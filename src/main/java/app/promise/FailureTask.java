/*
 * Delivers a failed promise's exception to its callback after marking the shared token failed,
 * unless the token reads cancelled.
 */
package app.promise;

class FailureTask implements Runnable {
    final FailureStep step;

    FailureTask(FailureStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        // The check and the mark share the token's monitor with its mark methods, so they cannot
        // interleave; onFailure runs after the monitor is released.
        synchronized (step.promise.token) {
            if (step.promise.token.isCancelled()) {
                return;
            } else {
                step.promise.token.markFailed();
            }
        }
        step.callback.onFailure(step.promise.failure);
    }
}
