package com.evtatra.castme.common;

import android.util.Log;

public abstract class LoggingCallback<T> extends rx.Subscriber<T>
{

    private static final String TAG = "LoggingCallback";

    /**
     * Left empty, so only the onError() override produces output.
     */
    @Override
    public void onCompleted()
    {
    }

    // logs any error raised while loading or processing data
    @Override
    public void onError(Throwable throwable)
    {
        Log.e(TAG, "Error occurred while loading or processing data. Caused by: ", throwable);
    }

}
