/*
 * A started service that initialises AVLEngine, asks it to update its virus definitions and logs
 * when the update starts and ends. onStartCommand returns at once. The engine reports through the
 * callback, and the service stops itself when UpdateEnd arrives.
 */
package com.du.master.antivirus.security.android.av.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.avl.engine.AVLEngine;
import com.avl.engine.AVLUpdateCallback;
import com.du.master.antivirus.security.android.utils.GlobalData;

/**
 * Updates the virus definitions through the engine, logs the result and stops.
 */
public class GetServerVirusDefsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		AVLEngine.Init(this);
		AVLEngine.Update(new AVLUpdateCallback() {
			@Override
			public void UpdateStart() {
				Log.d(GlobalData.DEBUG_TAG, "Virus definitions update started");
			}

			@Override
			public void UpdateEnd(int result) {
				Log.d(GlobalData.DEBUG_TAG, "Virus definitions update ended: " + result);
				// Stopping with this start's id leaves the service running if a newer start
				// request arrived in the meantime.
				stopSelf(startId);
			}
		});
		// The service is not sticky: if the process is killed during an update, the system does
		// not restart it without a new start request.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
