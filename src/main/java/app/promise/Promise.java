/*
 * Holds a result that is set once: fail or fulfill settles it a single time, and one subscription
 * (then, thenOn, thenCompose or thenApply) attaches its callbacks a single time. Both sides read
 * and write the state and callbacks under the lock, then run the callback after releasing it, so
 * whichever side acts second runs it. Steps and tasks send delivery to an executor. Promises
 * chained by thenCompose share one CompletionState token, which delivery tasks check for
 * cancellation and mark completed or failed.
 */
package app.promise;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class Promise<ResultType> {
    /**
     * Runs each command at once on the calling thread, so then delivers on the thread that settles
     * the promise, or on the subscriber's thread if it is already settled.
     */
    private static final Executor directExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    /**
     * Guards state, result, failure, thenCalled and both callbacks between the settling and
     * subscribing threads.
     */
    private final Lock lock = new ReentrantLock();
    ResultType result;
    /**
     * Outcome of this promise alone; settling and installing the callbacks read it under the lock,
     * so exactly one of them runs a callback.
     */
    private volatile Status2 state;
    Exception failure;
    final CompletionState token; // may be shared by multiple promises
    /**
     * Set by the first subscription; a second one throws IllegalStateException.
     */
    private boolean thenCalled;
    /**
     * These stay null until a subscription installs them; settling while they are null only
     * records the outcome for a later subscriber.
     */
    private Runnable fulfilledCallback;
    private Runnable failedCallback;

    Promise() {
        this(new CompletionState());
    }

    /**
     * Already-fulfilled promise with a fresh token, used by fulfilled and by thenApply to wrap a
     * function's value.
     */
    Promise(ResultType result) {
        this.state = Status2.FULFILLED;
        this.token = new CompletionState();
        this.result = result;
        this.failure = null;
    }

    /**
     * Already-failed promise with a fresh token.
     */
    Promise(Exception failure) {
        this.state = Status2.FAILED;
        this.token = new CompletionState();
        this.result = null;
        this.failure = failure;
    }

    /**
     * Pending promise on a given token; thenCompose passes its own token so the chained promise
     * shares it.
     */
    private Promise(CompletionState token) {
        this.state = Status2.PENDING;
        this.token = token;
        this.result = null;
        this.failure = null;
    }

    private static void requireNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Settles as failed and runs the installed failure callback if there is one. Failing a second
     * time, or failing a fulfilled promise, throws IllegalStateException after the lock is
     * released.
     */
    public void fail(Exception failure) {
        lock.lock();
        if (state == Status2.PENDING) {
            state = Status2.FAILED;
            this.failure = failure;
            Runnable callback = failedCallback;
            // The callback is read under the lock but run after unlock, so callback code and
            // executors never run while this lock is held.
            lock.unlock();

            if (callback != null) {
                callback.run();
            }
        } else if (state == Status2.FULFILLED) {
            lock.unlock();
            throw new IllegalStateException(
                "The promise is fulfilled. It can't be failed."
            );
        } else if (state == Status2.FAILED) {
            lock.unlock();
            throw new IllegalStateException("The promise is already failed.");
        }
    }

    public PendingCheck then(Callback<ResultType> callback) {
        return thenOn(callback, directExecutor);
    }

    /**
     * Installs success and failure steps that deliver through the executor, and returns the shared
     * token so the caller can poll for delivery.
     */
    public PendingCheck thenOn(
        Callback<ResultType> callback,
        Executor executor
    ) {
        lock.lock();
        if (thenCalled) {
            lock.unlock();
            throw new IllegalStateException(
                "Then may not be called more than once."
            );
        }

        thenCalled = true;
        fulfilledCallback = new SuccessStep(this, executor, callback);
        failedCallback = new FailureStep(this, executor, callback);
        // State is sampled under the same lock that settling uses: if it is pending, fail or
        // fulfill will later see the new callbacks; if it is settled, they run here.
        Status2 settled = state;
        lock.unlock();

        if (settled == Status2.FULFILLED) {
            fulfilledCallback.run();
        } else if (settled == Status2.FAILED) {
            failedCallback.run();
        }

        return token;
    }

    public void fulfill(ResultType result) {
        lock.lock();
        if (state == Status2.PENDING) {
            state = Status2.FULFILLED;
            this.result = result;
            Runnable callback = fulfilledCallback;
            lock.unlock();

            if (callback != null) {
                callback.run();
            }
        } else if (state == Status2.FULFILLED) {
            lock.unlock();
            throw new IllegalStateException(
                "The promise is already fulfilled."
            );
        } else if (state == Status2.FAILED) {
            lock.unlock();
            throw new IllegalStateException(
                "The promise is failed. It can't be fulfilled."
            );
        }
    }

    /**
     * Chains a function that returns another promise: when this promise fulfills, the function
     * runs on the executor and its promise's outcome settles next; a failure of this promise
     * passes straight to next.
     */
    public <NextType> Promise<NextType> thenCompose(
        PromiseFunction<ResultType, NextType> function,
        Executor executor
    ) {
        requireNonNull(function);
        requireNonNull(executor);

        lock.lock();
        if (thenCalled) {
            lock.unlock();
            throw new IllegalStateException(
                "Then may not be called more than once."
            );
        }

        thenCalled = true;
        // next shares this token, so the whole chain checks and marks one CompletionState.
        Promise<NextType> next = new Promise<>(this.token);
        fulfilledCallback = new ComposeStep(this, executor, function, next);
        // Failure passes on without the executor, on the settling or subscribing thread.
        failedCallback = new Runnable() {
            @Override
            public void run() {
                if (token.isCancelled()) {
                    return;
                }

                // failure was set under the lock before this callback could run.
                next.fail(failure);
            }
        };

        Status2 settled = state;
        lock.unlock();

        if (settled == Status2.FULFILLED) {
            fulfilledCallback.run();
        } else if (settled == Status2.FAILED) {
            failedCallback.run();
        }

        return next;
    }

    /**
     * Adapts a plain throwing function to thenCompose by wrapping its value or exception in an
     * already-settled promise; a function returning 5 yields a fulfilled promise, so next fulfills
     * with 5.
     */
    public <NextType> Promise<NextType> thenApply(
        ThrowingFunction<ResultType, NextType> function,
        Executor executor
    ) {
        return thenCompose(
            new PromiseFunction<ResultType, NextType>() {
                @Override
                public Promise<NextType> onSuccess(ResultType result) {
                    try {
                        return new Promise<NextType>(
                            function.onSuccess(result)
                        );
                    } catch (Exception e) {
                        return new Promise<NextType>(e);
                    }
                }
            },
            executor
        );
    }

    /**
     * Delivery progress shared by chained promises. The volatile state lets isPending and
     * isCancelled read without locking, while the mark methods synchronize on this object, the
     * monitor that delivery tasks hold while they check and mark.
     */
    static class CompletionState implements PendingCheck {
        private enum State {
            PENDING,
            COMPLETED,
            FAILED,
            CANCELLED
        }

        private volatile State state = State.PENDING;

        private CompletionState() {}

        final void markCompleted() {
            synchronized (this) {
                state = State.COMPLETED;
            }
        }

        final void markFailed() {
            synchronized (this) {
                state = State.FAILED;
            }
        }

        @Override
        public boolean isPending() {
            return this.state == State.PENDING;
        }

        public boolean isCancelled() {
            return this.state == State.CANCELLED;
        }
    }

    /**
     * Settle state of one promise, kept apart from the shared delivery token.
     */
    private enum Status2 {
        PENDING,
        FULFILLED,
        FAILED
    }
}
