/*
 * Holds what one thenCompose link needs: the source promise, its executor, the function and the
 * next promise to settle. It is installed as the source's fulfilled callback, and run only hands a
 * ComposeTask to the executor, so the function runs there and not on the settling thread.
 */
package app.promise;

import java.util.concurrent.Executor;

class ComposeStep implements Runnable {
    final Promise promise;
    final Executor executor;
    final PromiseFunction function;
    final Promise next;

    ComposeStep(
        Promise promise,
        Executor executor,
        PromiseFunction function,
        Promise next
    ) {
        this.promise = promise;
        this.executor = executor;
        this.function = function;
        this.next = next;
    }

    @Override
    public void run() {
        executor.execute(new ComposeTask(this));
    }
}
