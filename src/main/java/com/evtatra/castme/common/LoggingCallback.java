package com.evtatra.castme.common;

import android.util.Log;

public abstract class LoggingCallback<T> extends q.e<T>
{

    private static final String TAG = "f";

    /**
     * Left empty, so only the a() override produces output.
     */
    @Override
    public void d()
    {
    }

    // logs any error raised while loading or processing data
    @Override
    public void a(Throwable throwable)
    {
        Log.e(TAG, "Error occurred while loading or processing data. Caused by: ", throwable);
    }

}
