/*
 * Callback that receives either a computed value or the exception that prevented it.
 */
package com.evtatra.castme.util;

public interface ResultCallback2<T> {

    void onSuccess(T resultValue);

    void onError(Exception e);
}
