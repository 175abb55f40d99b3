/*
 * Walks the installed applications on a background thread. For each one it adds up the size of its
 * Android/data/<package>/cache folder on external storage, checks it against ApkScan's blacklist
 * and collects it as an AppsListItem. cleanCache deletes the contents of those same folders. One
 * shared instance holds the package manager, application context and listener that the latest
 * caller set, so setOnActionListener should come before scanCache or cleanCache. onScanStarted and
 * onCleanStarted run on the calling thread, while progress and results are posted through a
 * main-looper handler.
 */
package com.du.master.antivirus.security.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.du.master.antivirus.security.android.adapter.AppsListItem;
import com.du.master.antivirus.security.android.utils.ApkScan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures and cleans the cache that the user can clear: each installed app's cache folder on
 * external storage (Android/data/&lt;package&gt;/cache). The work runs in the background, and the
 * listener is called on the main thread.
 */
public class CacheManager {

	public interface OnActionListener {
		void onScanStarted(int appsCount);

		void onScanProgressUpdated(int current, int max, String currentPackageName, long cacheCount,
				int detectedThreats);

		void onScanCompleted(ArrayList<AppsListItem> appsList, long cacheCount, int detectedThreats);

		void onCleanStarted();

		void onCleanCompleted(long cacheSize);
	}

	private static CacheManager instance = null;
	private PackageManager packageManager;
	private Context context;
	private OnActionListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private CacheManager() {
	}

	/**
	 * One manager serves every screen; each call hands it the caller's package manager and the
	 * application context.
	 */
	public static CacheManager getInstance(PackageManager pm, Context ctx) {
		if (instance == null) {
			instance = new CacheManager();
		}
		instance.packageManager = pm;
		// Keeping the application context rather than the caller's means the long-lived instance
		// holds on to no screen.
		instance.context = ctx.getApplicationContext();
		return instance;
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	public void scanCache() {
		// The package list is fetched on the calling thread before the worker starts, so the count
		// given to onScanStarted matches the max in every progress update.
		final List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		if (listener != null) {
			listener.onScanStarted(packages.size());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<AppsListItem> apps = new ArrayList<AppsListItem>();
				long cacheCount = 0;
				int threats = 0;
				for (int i = 0; i < packages.size(); i++) {
					ApplicationInfo ai = packages.get(i);
					// A missing folder measures 0 (see sizeOf).
					long cacheSize = sizeOf(cacheFolder(ai.packageName));
					boolean blackListed = ApkScan.isBlackListed(context, ai.packageName);
					String version = null;
					try {
						version = packageManager.getPackageInfo(ai.packageName, 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						// Uninstalled while scanning: listed without a version.
					}
					// Only the base APK file at sourceDir is counted; an app without one counts as
					// 0.
					long appSize = ai.sourceDir == null ? 0 : new File(ai.sourceDir).length();
					apps.add(new AppsListItem(ai.packageName, packageManager.getApplicationLabel(ai).toString(),
							cacheSize, appSize, version, (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0, blackListed));
					cacheCount += cacheSize;
					if (blackListed) {
						threats++;
					}
					// These values are copied into finals because the posted runnable runs later,
					// after the loop has moved on. For example, for the third of 40 apps it
					// reports current 3 and max 40, with totals that include that app.
					final int current = i + 1;
					final String packageName = ai.packageName;
					final long cacheSoFar = cacheCount;
					final int threatsSoFar = threats;
					// One post is made per app, so the main thread receives the progress updates
					// in package order.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onScanProgressUpdated(current, packages.size(), packageName, cacheSoFar,
										threatsSoFar);
							}
						}
					});
				}
				final long total = cacheCount;
				final int detected = threats;
				final ArrayList<AppsListItem> result = apps;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onScanCompleted(result, total, detected);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Empties every app's cache folder and reports the bytes that were really freed, which can
	 * differ from the size last measured.
	 */
	public void cleanCache(long cacheSize) {
		if (listener != null) {
			listener.onCleanStarted();
		}
		final List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				long freed = 0;
				for (ApplicationInfo ai : packages) {
					// listFiles gives null for a missing or unreadable folder, and the loop
					// condition treats that as empty. The cache folder itself is kept; only its
					// contents are deleted.
					File[] files = cacheFolder(ai.packageName).listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						freed += delete(files[i]);
					}
				}
				final long total = freed;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onCleanCompleted(total);
						}
					}
				});
			}
		}).start();
	}

	private static File cacheFolder(String packageName) {
		// The path is built from the external storage root on each call, e.g. for com.example.app
		// it is <root>/Android/data/com.example.app/cache.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
	}

	private static long sizeOf(File file) {
		// listFiles returns null for a plain file as well as for a missing path. So null here
		// means: count the length if it is a file, otherwise 0.
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			// Folders contribute only the lengths of the files beneath them. For example, a cache
			// holding a 1 MB file and a subfolder with 2 MB measures 3 MB.
			size += sizeOf(child);
		}
		return size;
	}

	/** Deletes a file or a whole folder, returning the bytes of the files that went. */
	private static long delete(File file) {
		long freed = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				freed += delete(child);
			}
		}
		// Children are deleted first, because a folder can only be removed once it is empty. A
		// file's length is read before deleting and counted only if the delete succeeds. A folder
		// that stays because a child failed still returns the bytes of the children that did go.
		long length = file.isFile() ? file.length() : 0;
		return file.delete() ? freed + length : freed;
	}
}
