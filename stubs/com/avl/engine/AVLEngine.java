// Stands in for the AVL engine (com.avl.engine), which no registry serves. It scans the installed
// apps' APK files, but holds no signature database: the one thing it flags is the EICAR test string.
// There is no update server either: an update only runs its progress and reports the version held.
package com.avl.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.avl.engine.security.AppInfo;
import com.avl.engine.security.InstallScanListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AVLEngine {
	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	static final String EICAR_NAME = "EICAR-Test-File";
	static final String DEFINITIONS_VERSION = "1.0.0";
	/** Result code of an update that ran to its end. */
	static final int UPDATE_DONE = 0;

	private static volatile boolean stopRequested;
	private static volatile int updateProgress;

	public static void Init(Context context) {
		// The stand-in has no signature database to load.
	}

	/** Scans the apps that are not flagged as system apps. */
	public static void FastScan(Context context, AVLScanListener listener) {
		scan(context.getPackageManager(), listener, false);
	}

	/** Scans every installed app. */
	public static void DeepScan(Context context, AVLScanListener listener) {
		scan(context.getPackageManager(), listener, true);
	}

	public static void StopScan(Context context) {
		stopRequested = true;
	}

	public static void CheckUpdate(final AVLUpdateCheckCallBack callBack) {
		post(new Runnable() {
			public void run() {
				callBack.UpdateCheckStart();
				callBack.UpdateCheckEnd(DEFINITIONS_VERSION);
			}
		});
	}

	public static void Update(final AVLUpdateCallback callback) {
		updateProgress = 0;
		post(new Runnable() {
			public void run() {
				callback.UpdateStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				while (updateProgress < 100) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						return;
					}
					updateProgress += 10;
				}
				post(new Runnable() {
					public void run() {
						callback.UpdateEnd(UPDATE_DONE);
					}
				});
			}
		}).start();
	}

	public static int GetUpdateProgress() {
		return updateProgress;
	}

	public static void InstallScan(Context context, final String packageName, final InstallScanListener listener) {
		final PackageManager pm = context.getPackageManager();
		new Thread(new Runnable() {
			public void run() {
				try {
					ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
					final AppInfo info = new AppInfo(pm.getApplicationLabel(ai).toString(),
							holdsEicar(ai.sourceDir) ? 1 : 0);
					post(new Runnable() {
						public void run() {
							listener.ScanResult(info);
						}
					});
				} catch (PackageManager.NameNotFoundException e) {
					// The package is gone again: nothing to report.
				}
			}
		}).start();
	}

	private static void scan(final PackageManager pm, final AVLScanListener listener, final boolean deep) {
		stopRequested = false;
		new Thread(new Runnable() {
			public void run() {
				final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
					if (deep || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						apps.add(ai);
					}
				}
				post(new Runnable() {
					public void run() {
						listener.ScanStart();
						listener.ScanCount(apps.size());
					}
				});
				for (ApplicationInfo ai : apps) {
					if (stopRequested) {
						post(new Runnable() {
							public void run() {
								listener.ScanStop();
							}
						});
						return;
					}
					final String label = pm.getApplicationLabel(ai).toString();
					post(new Runnable() {
						public void run() {
							listener.ScanSingleIng(label);
						}
					});
					final boolean infected = holdsEicar(ai.sourceDir);
					post(new Runnable() {
						public void run() {
							listener.ScanSingleEnd(infected ? 1 : 0, label, infected ? EICAR_NAME : null);
						}
					});
				}
				post(new Runnable() {
					public void run() {
						listener.ScanFinished();
					}
				});
			}
		}).start();
	}

	/** Reads the file in blocks, keeping the tail of each block so a match across two is found. */
	static boolean holdsEicar(String path) {
		if (path == null) {
			return false;
		}
		byte[] buffer = new byte[65536];
		int kept = 0;
		try (InputStream in = new FileInputStream(path)) {
			for (int n; (n = in.read(buffer, kept, buffer.length - kept)) > 0;) {
				int end = kept + n;
				if (new String(buffer, 0, end, StandardCharsets.ISO_8859_1).contains(EICAR)) {
					return true;
				}
				kept = Math.min(EICAR.length() - 1, end);
				System.arraycopy(buffer, end - kept, buffer, 0, kept);
			}
		} catch (IOException e) {
			// An unreadable file holds nothing that can be flagged.
		}
		return false;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
