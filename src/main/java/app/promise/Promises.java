/*
 * Combinators over Promise: all joins a list into one promise of the results in input order, and
 * allSettled turns every outcome into a fulfilled Settled before joining. The other methods make
 * already-settled promises or run a Callable on an executor. Both joins subscribe with then, so
 * they run on the threads that settle the inputs, and they need inputs that nothing else has
 * subscribed to.
 */
package app.promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class Promises {
    /**
     * Wraps one input's outcome for allSettled: the result on success, null on failure.
     */
    public static class Settled {
        private final Object value;

        /**
         * The cast is unchecked; a wrong Type fails with ClassCastException where the caller uses
         * the value.
         */
        @SuppressWarnings("unchecked")
        public <Type> Type getValue() {
            return (Type) value;
        }

        private Settled(Object value) {
            this.value = value;
        }
    }

    public static <ResultType> Promise<List<ResultType>> all(final List<Promise<ResultType>> promises) {
        // Copies the input so the count it is compared against stays fixed even if the caller's
        // list changes.
        List<Promise<ResultType>> snapshot = new CopyOnWriteArrayList<>(
            promises
        );
        Deferred<List<ResultType>> deferred = Deferred.create();
        // Filled with one null per input so each callback can set its own index and the results
        // keep input order.
        final List<ResultType> results = new CopyOnWriteArrayList<>();
        for (int i = 0; i < snapshot.size(); i++) {
            results.add(null);
        }
        final AtomicInteger doneCount = new AtomicInteger();
        final AtomicBoolean failed = new AtomicBoolean();
        // Serializes the callbacks' count and failure checks so only one callback settles the
        // deferred.
        Lock lock = new ReentrantLock();
        for (
            int i = 0; i < snapshot.size(); i++
        ) {
            Promise<ResultType> promise = snapshot.get(i);
            final int index = i;

            // Subscribing with then throws IllegalStateException if the input already has a
            // subscription. With an empty list nothing subscribes, and the returned promise stays
            // pending.
            promise.then(
                new Callback<ResultType>() {
                    public void onSuccess(ResultType result) {
                        lock.lock();
                        results.set(index, result);
                        // With three inputs, the third success brings the count to 3 and fulfills
                        // the deferred; a failed input never counts, so after a failure the
                        // deferred cannot fulfill.
                        if (
                            doneCount.incrementAndGet() == snapshot.size()
                        ) {
                            lock.unlock();
                            deferred.succeed(results);
                        } else {
                            lock.unlock();
                        }
                    }

                    public void onFailure(Exception reason) {
                        lock.lock();
                        // Only the first failure fails the deferred, wrapping the cause; later
                        // ones just return, since failing it again would throw.
                        if (failed.get()) {
                            lock.unlock();
                        } else {
                            failed.set(true);
                            lock.unlock();

                            deferred.fail(
                                new Exception(
                                    "Some promise has been failed.",
                                    reason
                                )
                            );
                        }
                    }
                }
            );
        }
        return deferred.getPromise();
    }

    /**
     * Each input gets its own deferred carrying a Settled; a failed input settles with no value
     * (null), so all() fulfills the combined promise once every input has settled.
     */
    public static Promise<List<Settled>> allSettled(Collection<Promise> promises) {
        List<Promise<Promises.Settled>> promiseList = new ArrayList<>();
        // Inputs are taken in the collection's iteration order, which sets the order of the
        // Settled list.
        for (Promise promise : promises) {
            final Deferred<Promises.Settled> deferred = Deferred.create();
            promiseList.add(deferred.getPromise());
            promise.then(new Callback<Object>() {
                @Override
                public void onFailure(Exception reason) {
                    deferred.succeed(new Promises.Settled(null));
                }

                @Override
                public void onSuccess(Object result) {
                    deferred.succeed(new Promises.Settled(result));
                }
            });
        }

        return all(promiseList);
    }

    /**
     * Varargs form of allSettled, over a fixed-size list view of the array.
     */
    public static Promise<List<Settled>> allSettledVarargs(Promise... promises) {
        return allSettled(Arrays.asList(promises));
    }

    /**
     * Returns a promise already failed with reason, with its own token.
     */
    public static <ResultType> Promise<ResultType> failed(Exception reason) {
        return new Promise<>(reason);
    }

    public static <ResultType> Promise<ResultType> fulfilled(ResultType result) {
        return new Promise<>(result);
    }

    /**
     * Starts from an already-fulfilled null and applies the callable through thenApply, so call
     * runs on executor and any exception it throws fails the returned promise.
     */
    public static <ResultType> Promise<ResultType> fromCallable(final Callable<ResultType> callable, Executor executor) {
        return fulfilled((Void) null).thenApply(new ThrowingFunction<Void, ResultType>() {
            @Override
            public ResultType onSuccess(Void result) throws Exception {
                return callable.call();
            }
        }, executor);
    }
}
