/*
 * Handles package broadcasts. A removal does nothing. An install or add posts a "Scanning"
 * notification, sleeps 2 s on the receiver thread, looks up the package and checks it with
 * ApkScan.isBlackListed. A blacklisted package sets the stored status to STATUS_ERROR, opens
 * ThreatDialogActivity and posts a notification whose tap opens the uninstall prompt. Otherwise a
 * "safe" notification is posted. Every notification uses id 1, so each replaces the previous one.
 * The instance fields only hold working values for the current broadcast.
 */
package com.du.master.antivirus.security.android.av.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import com.du.master.antivirus.security.android.MainActivity;
import com.du.master.antivirus.security.android.R;
import com.du.master.antivirus.security.android.ThreatDialogActivity;
import com.du.master.antivirus.security.android.preferences.AppPrefs;
import com.du.master.antivirus.security.android.utils.ApkScan;

public class InstallServiceReceiver extends BroadcastReceiver {
	private AppPrefs preferences;
	Intent i;

	PendingIntent destIntent;
	String message;

	/**
	 * Key under which ThreatDialogActivity gets the package name.
	 */
	public static final String EXTRA_PCK_NAME = "EXTRA_PCK_NAME";


	String appFile;

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = AppPrefs.getInstance(context);
		Uri app = intent.getData();
		// This is the whole data URI, e.g. "package:com.example.app", and that full string is what
		// the notification texts show.
		String appName = app.toString();

		String action = intent.getAction();
		if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			//do nothing on uninstall
		} else {
			// Any action other than these three, besides removal, falls through with no effect.
			if (action.equals("android.intent.action.PACKAGE_INSTALL")
					|| action.equals("android.intent.action.PACKAGE_ADDED")) {
				//create notification
				i = new Intent(context, MainActivity.class);
				NotificationManager notiManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification noti = new Notification(R.drawable.ic_launcher,
						"Scanning " + appName, System.currentTimeMillis());
				destIntent = PendingIntent.getActivity(context, 0, i, 0);
				noti.setLatestEventInfo(context, "Antivirus", "Scanning "
						+ appName, destIntent);
				// Id 1 is shared with the result notifications below, which replace this one.
				notiManager.notify(1, noti);
				
				//wait briefly before scanning the installed package
				SystemClock.sleep(2000);

				try {
					PackageManager pm = context.getPackageManager();
					// package name follows the "package:" scheme of the data uri
					String packageName = appName.substring(appName.lastIndexOf(":")+1);
					// This throws if the package is no longer installed. The catch below then
					// removes the "Scanning" notification.
					ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
					appFile = ai.sourceDir;

					// The check is done by package name; the APK path read just above plays no
					// part in it.
					if (ApkScan.isBlackListed(context, packageName)) {

						preferences.setStatus("STATUS_ERROR");

						i = new Intent(context, ThreatDialogActivity.class);
						// The receiver's context is not an Activity, so starting an activity from
						// it needs a new task.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra(EXTRA_PCK_NAME,packageName );
						context.startActivity(i);
						
						// ACTION_DELETE with a "package:" URI opens the system uninstall prompt
						// for that package.
						Intent k = new Intent(Intent.ACTION_DELETE);
						k.setData(Uri.parse("package:" + packageName));
						destIntent = PendingIntent.getActivity(context, 0, k, 0);

							message = appName + " is malicious. Click to remove.";
									
							Notification noti1 = new Notification(
									R.drawable.ic_launcher,
									message, System.currentTimeMillis());		
							noti1.setLatestEventInfo(context, "Antivirus",
									message, destIntent);
							// The threat notification is removed once tapped; the safe one sets no
							// such flag and stays.
							noti1.flags = Notification.FLAG_AUTO_CANCEL;
							notiManager.notify(1, noti1);				
						
					} 
					else {
					//no viruses detected
						i = new Intent(context, MainActivity.class);
						destIntent = PendingIntent.getActivity(context, 0, i, 0);
						
						message = "Scan completed. \n" + appName + " is safe.";
						
						Notification noti2 = new Notification(R.drawable.ic_launcher,message, System.currentTimeMillis());
						noti2.setLatestEventInfo(context, "Antivirus", message, destIntent);
						notiManager.notify(1, noti2);	
					}
				} catch (Exception e) {
					e.printStackTrace();
					notiManager.cancel(1);
				}
			}
		}

	}
	
}
