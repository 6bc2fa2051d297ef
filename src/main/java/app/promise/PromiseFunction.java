/*
 * Maps a promise's result to another promise, which thenCompose waits on before settling the
 * chained promise.
 */
package app.promise;

public interface PromiseFunction<ResultType, NextType> {
    Promise<NextType> onSuccess(ResultType result);
}
