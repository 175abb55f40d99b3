/*
 * Robolectric tests of the timing rules AppPrefs applies to interstitial ads and notifications,
 * run against the real shared preferences file. Instead of waiting, a test moves time forward by
 * writing an older timestamp straight into the preferences and then checks whether the next call
 * allows a show.
 */
package com.du.master.antivirus.security.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.du.master.antivirus.security.android.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private void storeLong(String key, long value) {
        // Writes to the same file and keys that AppPrefs reads. commit makes the value visible
        // before the next call.
        ctx.getSharedPreferences("antivirus.preferences", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    @Test
    public void interstitialWaitsForItsFirstIntervalUnlessShownFirstTime() {
        // The first call only records the time; the next one within the cap is refused.
        assertFalse(AppPrefs.isTimeToShowInterstitial(60, false, 5, ctx));
        assertFalse(AppPrefs.isTimeToShowInterstitial(60, false, 5, ctx));
        // Backdating the stored time by 61 s puts it past the 60 s interval, so the next call
        // allows a show.
        storeLong("SHARED_PREFS_TIME", System.currentTimeMillis() - 61000);
        assertTrue(AppPrefs.isTimeToShowInterstitial(60, false, 5, ctx));
        // Showing saved the time again, so the interval starts over.
        assertFalse(AppPrefs.isTimeToShowInterstitial(60, false, 5, ctx));
    }

    @Test
    public void interstitialStopsAtItsCapUntilTheCounterIsReset() {
        // With the second argument true, the first show is allowed at once and sets the reload
        // flag. With a cap of 2, the third call is refused and clears the flag.
        assertTrue(AppPrefs.isTimeToShowInterstitial(-1, true, 2, ctx));
        assertTrue(AppPrefs.getInterstitialReloadFlag(ctx));
        assertTrue(AppPrefs.isTimeToShowInterstitial(-1, true, 2, ctx));
        assertFalse(AppPrefs.isTimeToShowInterstitial(-1, true, 2, ctx));
        assertFalse(AppPrefs.getInterstitialReloadFlag(ctx));
        // Resetting the counter allows shows again under the same cap.
        AppPrefs.resetInterstitialShowCounter(ctx);
        assertTrue(AppPrefs.isTimeToShowInterstitial(-1, true, 2, ctx));
    }

    @Test
    public void notificationShowsAtMostOncePerInterval() {
        assertFalse(AppPrefs.isTimeToShowNotification(60, ctx));
        assertFalse(AppPrefs.isTimeToShowNotification(60, ctx));
        // This is the same 61 s backdating as for interstitials, applied to the notification
        // timestamp.
        storeLong("SHARED_PREFS_NOTIFICATION_TIME", System.currentTimeMillis() - 61000);
        assertTrue(AppPrefs.isTimeToShowNotification(60, ctx));
        assertFalse(AppPrefs.isTimeToShowNotification(60, ctx));
    }
}
