/*
 * Exercises the promise library. A Deferred settles a Promise, consumers attach through then,
 * thenOn, thenApply or thenCompose, and Promises builds promises from values, callables and lists.
 * The Outcome callback records what its consumer receives and counts its calls, so the tests can
 * check that each outcome arrives exactly once. With the direct executor, callbacks run on the
 * settling thread and can be asserted at once; with pool executors, the test must wait through
 * Outcome.await.
 */
package app.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class PromiseTest {
    /**
     * Runs each command on the calling thread, so chained steps finish before the call that
     * triggered them returns.
     */
    private static final Executor direct = Runnable::run;

    /** Records the one outcome a callback gets. */
    private static class Outcome<T> implements Callback<T> {
        /**
         * Either callback opens the latch, so await can block on outcomes delivered from other
         * threads; calls counts every delivery, so a second one shows.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T result;
        Exception failure;
        int calls;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls++;
            done.countDown();
        }

        @Override
        public void onFailure(Exception failure) {
            this.failure = failure;
            calls++;
            done.countDown();
        }

        Outcome<T> await() throws InterruptedException {
            // The five-second bound turns a missing callback into a test failure instead of a
            // hang.
            assertTrue("the callback was not called", done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void deferredSettlesOnceAndReachesTheCallbackWhicheverComesFirst() {
        Deferred<String> early = Deferred.create();
        Outcome<String> waiting = new Outcome<>();
        // A consumer attached before settling is reported as pending, and succeed on this thread
        // calls it synchronously.
        PendingCheck check = early.getPromise().then(waiting);
        assertTrue(check.isPending());
        early.succeed("a");
        assertEquals("a", waiting.result);
        assertFalse(check.isPending());

        Deferred<String> late = Deferred.create();
        late.fail(new Exception("boom"));
        Outcome<String> after = new Outcome<>();
        // A consumer attached after settling gets the stored failure at once.
        late.getPromise().then(after);
        assertEquals("boom", after.failure.getMessage());
        assertEquals(1, after.calls);
    }

    @Test
    public void secondSettleAndSecondConsumerThrow() {
        Deferred<Integer> deferred = Deferred.create();
        deferred.succeed(1);
        // Settling happens once: after either outcome, both succeed and fail throw.
        expectIllegalState(() -> deferred.succeed(2));
        expectIllegalState(() -> deferred.fail(new Exception()));

        Deferred<Integer> failed = Deferred.create();
        failed.fail(new Exception());
        expectIllegalState(() -> failed.fail(new Exception()));
        expectIllegalState(() -> failed.succeed(1));

        Promise<Integer> promise = deferred.getPromise();
        promise.then(new Outcome<>());
        // A promise takes a single consumer, and thenApply uses up that slot just as then does.
        expectIllegalState(() -> promise.then(new Outcome<>()));
        expectIllegalState(() -> promise.thenApply(value -> value, direct));
    }

    private static void expectIllegalState(Runnable action) {
        try {
            action.run();
            fail("IllegalStateException expected");
        } catch (IllegalStateException expected) {
            // expected
        }
    }

    @Test
    public void thenOnRunsTheCallbackOnTheExecutor() throws Exception {
        AtomicReference<String> thread = new AtomicReference<>();
        Outcome<String> outcome = new Outcome<String>() {
            @Override
            public void onSuccess(String result) {
                thread.set(Thread.currentThread().getName());
                super.onSuccess(result);
            }
        };
        // The executor starts a new thread named worker for the callback, so the result has to be
        // awaited.
        Promises.fulfilled("x").thenOn(outcome, command -> new Thread(command, "worker").start());
        assertEquals("x", outcome.await().result);
        assertEquals("worker", thread.get());
    }

    @Test
    public void thenApplyAndThenComposeChainValuesAndCarryFailuresDown() throws Exception {
        Deferred<Integer> inner = Deferred.create();
        Outcome<String> chained = new Outcome<>();
        // The value 2 becomes 20 on the fixed pool. thenCompose ignores the 20 and follows inner,
        // so 21 reaches the last step, which gives "v21".
        Promises.fulfilled(2)
            .thenApply(value -> value * 10, ThreadPools.getFixedPool())
            .thenCompose(value -> inner.getPromise(), ThreadPools.getCachedPool())
            .thenApply(value -> "v" + value, direct)
            .then(chained);
        inner.succeed(21);
        assertEquals("v21", chained.await().result);

        Exception thrown = new Exception("in apply");
        Outcome<Integer> failed = new Outcome<>();
        // The thrown exception skips the compose and apply steps and reaches the callback as the
        // same instance.
        Promises.fulfilled(1)
            .thenApply(value -> { throw thrown; }, direct)
            .thenCompose(value -> Promises.fulfilled(1), direct)
            .thenApply(value -> value + 1, direct)
            .then(failed);
        assertSame(thrown, failed.await().failure);

        Exception upstream = new Exception("upstream");
        Outcome<Integer> skipped = new Outcome<>();
        // A failed source never runs thenApply's function; its exception passes through unchanged.
        Promises.<Integer>failed(upstream).thenApply(value -> value + 1, direct).then(skipped);
        assertSame(upstream, skipped.await().failure);
    }

    @Test
    public void aConsumerAddedWhileAnotherThreadSettlesIsCalledOnce() throws Exception {
        // Repeats the race between settling on a pool thread and attaching then here. The brief
        // sleep gives a late duplicate call time to arrive before calls is checked.
        for (int i = 0; i < 2000; i++) {
            Outcome<Integer> outcome = new Outcome<>();
            Promises.fromCallable(() -> 1, ThreadPools.getCachedPool()).then(outcome);
            outcome.await();
            Thread.sleep(0, 1000);
            assertEquals(1, outcome.calls);
        }
    }

    @Test
    public void fromCallableRunsOnTheExecutorAndFailsOnAThrow() throws Exception {
        Outcome<String> ok = new Outcome<>();
        Promises.fromCallable(() -> "called", ThreadPools.getCachedPool()).then(ok);
        assertEquals("called", ok.await().result);

        Outcome<String> bad = new Outcome<>();
        Promises.<String>fromCallable(() -> { throw new Exception("no"); }, direct).then(bad);
        // The callable's exception becomes the promise's failure, message intact.
        assertEquals("no", bad.await().failure.getMessage());
    }

    @Test
    public void allKeepsInputOrderAndFailsOnceOnTheFirstFailure() throws Exception {
        Deferred<String> first = Deferred.create();
        Deferred<String> second = Deferred.create();
        Outcome<List<String>> all = new Outcome<>();
        Promises.all(Arrays.asList(first.getPromise(), second.getPromise())).then(all);
        // Results follow input order, not settle order: the second settling first leaves the list
        // incomplete.
        second.succeed("b");
        assertEquals(0, all.calls);
        first.succeed("a");
        assertEquals(Arrays.asList("a", "b"), all.await().result);

        Deferred<String> one = Deferred.create();
        Deferred<String> two = Deferred.create();
        Outcome<List<String>> failed = new Outcome<>();
        Promises.all(Arrays.asList(one.getPromise(), two.getPromise())).then(failed);
        Exception reason = new Exception("first");
        one.fail(reason);
        // Only the first failure is reported, and it arrives wrapped, with the original exception
        // as its cause.
        two.fail(new Exception("second"));
        assertEquals(1, failed.calls);
        assertSame(reason, failed.failure.getCause());
    }

    @Test
    public void allSettledWrapsEachValue() throws Exception {
        Outcome<List<Promises.Settled>> settled = new Outcome<>();
        // Each Settled holds one input's value, and the caller picks the value's type at getValue.
        Promises.allSettledVarargs(Promises.fulfilled("s"), Promises.fulfilled(3)).then(settled);
        List<Promises.Settled> values = settled.await().result;
        assertEquals("s", values.get(0).<String>getValue());
        assertEquals(Integer.valueOf(3), values.get(1).<Integer>getValue());

        // A failed input settles too, with no value.
        Outcome<List<Promises.Settled>> failed = new Outcome<>();
        Promises.allSettled(Arrays.<Promise>asList(Promises.fulfilled(1), Promises.failed(new Exception("x"))))
            .then(failed);
        List<Promises.Settled> both = failed.await().result;
        assertEquals(Integer.valueOf(1), both.get(0).<Integer>getValue());
        assertNull(both.get(1).getValue());
    }
}
