/*
 * Shows a dialog naming the package passed in the intent extra as malicious. Uninstall hands that
 * package to the system uninstall screen, while Ignore or cancelling with back only closes. The
 * activity has no layout of its own, so each of the three exits calls finish so that no empty
 * screen is left behind.
 */
package com.du.master.antivirus.security.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.du.master.antivirus.security.android.av.receivers.InstallServiceReceiver;

/**
 * Warns that a newly installed app is malicious and offers to uninstall it.
 */
public class ThreatDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the name InstallServiceReceiver puts under EXTRA_PCK_NAME. It is kept final so
		// the button listener can still read it after onCreate returns.
		final String packageName = getIntent().getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME);
		new AlertDialog.Builder(this)
				.setTitle("Antivirus")
				.setMessage(packageName + " is malicious. Remove it now?")
				.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent uninstall = new Intent(Intent.ACTION_DELETE);
						// The package: scheme makes ACTION_DELETE target a single app, e.g.
						// package:com.android.fakebank.
						uninstall.setData(Uri.parse("package:" + packageName));
						startActivity(uninstall);
						// Finishing right after starting the uninstall removes this screen, so
						// coming back from the uninstall does not return here.
						finish();
					}
				})
				.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}
}
