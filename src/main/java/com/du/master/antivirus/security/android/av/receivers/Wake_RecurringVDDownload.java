/*
 * When the daily alarm set in SplashScreenActivity fires, this starts GetServerVirusDefsService
 * with an intent carrying no extras.
 */
package com.du.master.antivirus.security.android.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.du.master.antivirus.security.android.av.services.GetServerVirusDefsService;

public class Wake_RecurringVDDownload extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent){
		Intent i = new Intent(context, GetServerVirusDefsService.class);

		context.startService(i);
	}

}
