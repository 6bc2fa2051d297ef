/*
 * Lets a subscriber ask whether delivery of a promise's outcome is still pending.
 */
package app.promise;

public interface PendingCheck {
    boolean isPending();
}
