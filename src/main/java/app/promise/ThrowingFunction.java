/*
 * Maps a promise's result to a plain value and may throw; thenApply turns a throw into a failed
 * promise.
 */
package app.promise;

public interface ThrowingFunction<ResultType, NextType> {
    NextType onSuccess(ResultType result) throws Exception;
}
