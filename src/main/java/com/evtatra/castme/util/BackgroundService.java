/*
 * Android service that clients bind to in-process to reach the instance and hand it a cast
 * manager; a later start command carrying the disconnect action then tells that manager to
 * disconnect.
 */
package com.evtatra.castme.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evtatra.castme.cast.CastManager;

public class BackgroundService extends Service
{
	private final IBinder binder;

	private CastManager castController;
	
	public BackgroundService() {
		binder = new LocalBinder();
	}
	
	/**
	 * Returned from onBind so a client in the same process can call getService and use the
	 * instance directly.
	 */
	public class LocalBinder extends Binder 
	{
		public BackgroundService getService() {
			return BackgroundService.this;
		}
	}

	public void setCastController(CastManager castController)
	{
		this.castController = castController;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return this.binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or any other action does nothing; the field is read once into a local so
		// the null check and the call see the same manager.
		if ((intent != null) && ("ACTION_DISCONNECT".equals(intent.getAction()))) {
			CastManager castController = this.castController;
			if(castController != null)
				castController.disconnect();
		}
		// Not sticky: the system won't recreate the service after killing it.
		return START_NOT_STICKY;
	}
}
