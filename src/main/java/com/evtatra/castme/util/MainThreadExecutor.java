/*
 * Supplies one shared Executor that posts each task to the main looper's handler, so tasks run
 * later on the UI thread, in posting order.
 */
package com.evtatra.castme.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final Executor executor = new Executor()
	{
		@Override
		public void execute(Runnable command) {
			mainHandler.post(command);
		}
	} ;

	public static Executor getExecutor()
	{
		return executor;
	}
}
