/*
 * Shows scan results: onCreate reads the flagged apps and a cache size from intent extras keyed by
 * ScanActivity constants, drops apps that are no longer installed, and lists the rest sorted by
 * package name. Cache deletion goes through the shared CacheManager, which reports back to this
 * activity as its action listener. Between onCleanStarted and onCleanCompleted the delete button
 * is hidden, a progress wheel spins and isCleaning blocks repeated clean requests. The scan
 * callbacks of that listener do nothing here. The check button opens ScanActivity and finishes
 * this screen.
 */
package com.du.master.antivirus.security.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.du.master.antivirus.security.android.adapter.AppsListItem;
import com.du.master.antivirus.security.android.adapter.AppsUninstallListAdapter;
import com.du.master.antivirus.security.android.helper.CacheManager;
import com.du.master.antivirus.security.android.helper.ProgressWheel;
import com.du.master.antivirus.security.android.metrics.MetricsUtility;
import com.du.master.antivirus.security.android.preferences.AppPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanResultsActivity extends Activity implements CacheManager.OnActionListener {
	private ListView mListView;
	private AppsUninstallListAdapter mAppsUninstallListAdapter = null;
	private TextView tvNoThreats;
	private TextView tvTotalcache;
	private ImageView ivDeleteCache;
	private ImageView ivButtonStatus;
	private LinearLayout llDeleteCache;
	private LinearLayout mainLayout;
	private AppPrefs preferences;
	/**
	 * Counts only the apps still installed, so it can be lower than the number received in the
	 * intent.
	 */
	private int threatsfound = 0;
	private CacheManager cacheManager;
	/**
	 * Cache size in bytes, as the conversion to megabytes below shows; 0 when the extra is absent.
	 */
	private long totalCache;
	/**
	 * True only between onCleanStarted and onCleanCompleted.
	 */
	private boolean isCleaning;
	private Animation zoomInOut;
	private ProgressWheel pWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MetricsUtility.onCreateMetrics(this);
		setContentView(R.layout.activity_scanresults);

		preferences = AppPrefs.getInstance(this);
		
		ArrayList<AppsListItem> appsList = getIntent()
				.getParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST);
		totalCache = getIntent().getLongExtra(ScanActivity.EXTRA_APPS_CACHE, 0);
		
		ArrayList<AppsListItem> blackAppsList = new ArrayList<AppsListItem>();
		for (int i = 0; i < appsList.size(); i++) {
			AppsListItem app = appsList.get(i);
			// The icon lookup also works as an installed check: of 5 received apps with 1
			// uninstalled, 4 are kept and threatsfound ends at 4.
			try {
				Drawable icon = getPackageManager().getApplicationIcon(
						app.getPackageName());
				app.setApplicationIcon(icon);
				blackAppsList.add(app);
				threatsfound++;
			} catch (PackageManager.NameNotFoundException e) {
			    //App is no longer installed, skip it
			}
		}

		initBannerAds();
		initLayout(blackAppsList);
	}

	private void initLayout(ArrayList<AppsListItem> blackApps) {
		mainLayout = (LinearLayout) findViewById(R.id.scanresults_layout);
		changeStatusLayout();

		mListView = (ListView) findViewById(R.id.blackappsList);

		tvNoThreats = (TextView) findViewById(R.id.tv_nothreats);

		tvTotalcache = (TextView) findViewById(R.id.tv_totalcache);
		ivDeleteCache = (ImageView) findViewById(R.id.iv_deletecache);

		ivButtonStatus = (ImageView) findViewById(R.id.img_check);

		ivButtonStatus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Marks the switch as an in-app jump for metrics before the new screen starts.
				MetricsUtility.setActivityJump(true, ScanResultsActivity.this);
				Intent nextScreen = new Intent(ScanResultsActivity.this,
						ScanActivity.class);
				startActivity(nextScreen);
				// Finishing removes this screen, so Back from ScanActivity does not return to
				// stale results.
				finish();
			}
		});

		// Must come before the delete listener below, which calls cacheManager.
		initCacheManager();
		llDeleteCache = (LinearLayout) findViewById(R.id.ll_deletecache);
		llDeleteCache.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Ignores taps while a clean is running, so only one clean is requested at a time.
				if (!isCleaning) {
					cacheManager.cleanCache(totalCache);
				}
			}
		});

		// Integer division truncates: 5,000,000 bytes divided by 1,048,576 gives 4, shown as "4
		// MB", and anything under 1 MB shows "0 MB".
		int cacheUsedInMb = (int) (totalCache / (1024 * 1024));

		tvTotalcache.setText(Integer.toString(cacheUsedInMb) + " MB");

		// With no installed threats the list stays hidden and no adapter is created.
		if (blackApps.size() == 0) {
			mListView.setVisibility(View.GONE);
			tvNoThreats.setVisibility(View.VISIBLE);

		} else {
			tvNoThreats.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAppsUninstallListAdapter = new AppsUninstallListAdapter(this);
			mListView.setAdapter(mAppsUninstallListAdapter);
			fillSuspiciousAppsList(blackApps);
			changeStatusLayout();
		}
		
		// Looked up before any click can reach the cleaning callbacks that use it.
		pWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
	}

	private void initBannerAds() {
		AdView adView = (AdView) findViewById(R.id.scanresults_adView);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("BF1AAC523B45F7616AE099865B369F85").build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			public void onAdLeftApplication() {
				MetricsUtility.onLeftAplicationBannerAd(ScanResultsActivity.this);
			}
		});
	}

	private void initCacheManager() {
		// Shared instance; registering this activity replaces the listener it reports clean
		// progress to.
		cacheManager = CacheManager.getInstance(getPackageManager(), this);
		cacheManager.setOnActionListener(this);
	}

	private void fillSuspiciousAppsList(ArrayList<AppsListItem> apps) {
		// Sorts the passed list in place before handing it to the adapter.
		Collections.sort(apps, new AppNameComparator());
		mAppsUninstallListAdapter.setItems(apps);
	}

	private class AppNameComparator implements Comparator<AppsListItem> {
		@Override
		public int compare(AppsListItem app1, AppsListItem app2) {
			// Orders by package name, not the visible label, ignoring case: "Com.A" sorts before
			// "com.b".
			final String appName1 = app1.getPackageName();
			final String appName2 = app2.getPackageName();

		
			return appName1.compareToIgnoreCase(appName2);
		}
	}

	private void changeStatusLayout() {
		String st = preferences.getStatus();
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		Resources res = getResources();
		if (st.equals("STATUS_OK")) {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_normal));
		
		} else if (st.equals("STATUS_WARNING")) {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_warning));
			
			
		} else {
			mainLayout.setBackgroundDrawable(res
					.getDrawable(R.drawable.bg_error));
			
		}
	}

	/**
	 * Scan progress is not shown on this screen, so the three scan callbacks are left empty.
	 */
	@Override
	public void onScanStarted(int appsCount) {
	}

	@Override
	public void onScanProgressUpdated(int appPosition, int appsCount,
			String packageName, long cacheCount, int detectedThreats) {
	}

	@Override
	public void onScanCompleted(ArrayList<AppsListItem> blacklistedApps,
			long cacheCount, int detectedThreats) {
	}

	@Override
	public void onCleanStarted() {
		isCleaning = true;
		// Swaps the delete button for the spinning wheel for the length of the clean.
		llDeleteCache.setVisibility(View.GONE);
		pWheel.setVisibility(View.VISIBLE);
		pWheel.spin();
	}

	@Override
	public void onCleanCompleted(long cacheSize) {
		pWheel.setVisibility(View.GONE);
		llDeleteCache.setVisibility(View.VISIBLE);
		// The delete icon stays hidden and the size text is replaced by the cleaned message, so
		// the button no longer shows a size.
		ivDeleteCache.setVisibility(View.GONE);
		tvTotalcache.setTextSize(16);
		tvTotalcache.setText(getResources().getString(R.string.cache_is_cleaned));
		
		pWheel.stopSpinning();
		// Cleared last, so a tap can request another clean once the layout is restored.
		isCleaning = false;
	}
}
