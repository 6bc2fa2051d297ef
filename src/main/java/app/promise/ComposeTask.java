/*
 * Runs a compose function on the source promise's result and subscribes a ComposeCallback to the
 * promise it returns, chaining that outcome into the next promise.
 */
package app.promise;

class ComposeTask implements Runnable {
    final ComposeStep step;

    ComposeTask(ComposeStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        if (step.promise.token.isCancelled()) {
            return;
        }

        try {
            step.function.onSuccess(step.promise.result)
                .then(new ComposeCallback(this));
        } catch (Exception e) {
            // Any exception from the function, including a null return reaching then, fails the
            // next promise instead.
            step.next.fail(e);
        }
    }
}
