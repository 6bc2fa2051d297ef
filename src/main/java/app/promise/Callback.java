/*
 * Receives the outcome of a promise it is attached to: the result on success, or the exception on
 * failure.
 */
package app.promise;

public interface Callback<ResultType> {
    void onSuccess(ResultType result);
    void onFailure(Exception failure);
}
