/*
 * Provides two shared executors, created once when the class loads: a fixed pool with one thread
 * per available processor, and a cached pool that adds threads as tasks arrive and reuses idle
 * ones.
 */
package app.promise;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadPools {
    private static final Executor fixedPool = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors()
    );
    private static final Executor cachedPool = Executors.newCachedThreadPool();

    public static Executor getFixedPool() {
        return fixedPool;
    }

    public static Executor getCachedPool() {
        return cachedPool;
    }
}
