/*
 * Owns a pending promise that its holder settles through succeed or fail, while consumers
 * subscribe through getPromise; a second settle reaches Promise and throws IllegalStateException.
 */
package app.promise;

public final class Deferred<ResultType> {
    private final Promise<ResultType> promise = new Promise<>();

    private Deferred() {}

    public static <ResultType> Deferred<ResultType> create() {
        return new Deferred<>();
    }

    public void fail(Exception reason) {
        promise.fail(reason);
    }

    public void succeed(ResultType result) {
        promise.fulfill(result);
    }

    public Promise<ResultType> getPromise() {
        return promise;
    }
}
