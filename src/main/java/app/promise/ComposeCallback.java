/*
 * Subscribed to the promise that a compose function returns, it passes that promise's result or
 * failure on to the step's next promise, unless the shared completion token reads cancelled.
 */
package app.promise;

class ComposeCallback implements Callback {
    final ComposeTask task;

    ComposeCallback(ComposeTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception nextFailure) {
        if (task.step.promise.token.isCancelled()) {
            return;
        }

        task.step.next.fail(nextFailure);
    }

    @Override
    public void onSuccess(Object nextResult) {
        if (task.step.promise.token.isCancelled()) {
            return;
        }

        task.step.next.fulfill(nextResult);
    }
}
