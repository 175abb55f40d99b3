package com.du.master.antivirus.security.android.metrics;

import android.content.Context;
import android.util.Log;

import com.du.master.antivirus.security.android.utils.GlobalData;

/**
 * Records the app's usage events in the log under GlobalData.DEBUG_TAG, each with the name of the
 * screen it comes from.
 */
public class MetricsUtility {

	/**
	 * Set by setActivityJump before moving to another screen of the app, so that the next pause
	 * is not counted as leaving the app. Cleared when a screen resumes.
	 */
	private static boolean activityJump = false;

	public static void createMetrics(Context ctx) {
		log(ctx, "app started");
	}

	public static void onCreateMetrics(Context ctx) {
		log(ctx, "screen created");
	}

	public static void onResumeMetrics(Context ctx) {
		activityJump = false;
		log(ctx, "screen resumed");
	}

	public static void onPauseMetrics(Context ctx, long lastInteractionTime) {
		if (activityJump) {
			log(ctx, "paused: moved to another screen of the app");
		} else {
			log(ctx, "paused: left the app, last interaction at " + lastInteractionTime);
		}
	}

	public static void onBackPressedMetrics(Context ctx) {
		log(ctx, "back pressed");
	}

	public static void setActivityJump(boolean jump, Context ctx) {
		activityJump = jump;
	}

	public static void onLoadInterstitialAd(Context ctx) {
		log(ctx, "interstitial ad requested");
	}

	public static void onShowInterstitialAd(long time, Context ctx) {
		log(ctx, "interstitial ad shown at " + time);
	}

	public static void onCloseInterstitialAd(Context ctx) {
		log(ctx, "interstitial ad closed");
	}

	public static void onLeftAplicationInterstitialAd(Context ctx) {
		log(ctx, "left the app through the interstitial ad");
	}

	public static void onLeftAplicationBannerAd(Context ctx) {
		log(ctx, "left the app through the banner ad");
	}

	private static void log(Context ctx, String event) {
		Log.d(GlobalData.DEBUG_TAG, ctx.getClass().getSimpleName() + ": " + event);
	}
}
