/*
 * Checks the splash screen: the fonts on its two texts, its log lines, the start of MainActivity
 * once 12 seconds have passed or at once when the interstitial fails, the daily alarm it
 * schedules, and the interstitial that AdsManager builds. Time is moved by idling the main looper
 * for given durations, and started activities and services are read back from Robolectric's
 * shadows. The alarm test also runs GetServerVirusDefsService from the intent the alarm starts,
 * waiting until the service stops itself.
 */
package com.du.master.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import com.du.master.antivirus.security.android.av.services.GetServerVirusDefsService;
import com.du.master.antivirus.security.android.utils.AdsManager;
import com.du.master.antivirus.security.android.utils.GlobalData;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AppPrefs keeps its first context in a static field, so it is cleared before each test's
        // new application.
        TestSupport.resetPrefs();
    }

    /**
     * True only if some message logged under GlobalData.DEBUG_TAG is exactly the given text.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogsForTag(GlobalData.DEBUG_TAG).stream().anyMatch(l -> l.msg.equals(text));
    }

    private static String fontOf(SplashScreenActivity splash, int id) {
        Typeface typeface = ((TextView) splash.findViewById(id)).getTypeface();
        // ShadowTypeface keeps the description the typeface was made from, and its family name
        // here holds the asset path.
        return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    @Test
    public void splashShowsItsFontsThenOpensTheHomeScreenAfter12Seconds() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("fonts/rockwell_bold.ttf", fontOf(splash, R.id.tv_app_title_top));
        assertEquals("fonts/rockwell_regular.ttf", fontOf(splash, R.id.tv_splash_description));
        assertTrue(logged("SplashScreenActivity: app started"));
        assertTrue(logged("SplashScreenActivity: interstitial ad requested"));

        // After 11 s nothing has started, and one more second starts MainActivity, so the delay is
        // more than 11 s and at most 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself so Back from the home screen does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adFailingToLoadOpensTheHomeScreenOnlyOnce() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The ad is a private field, read by reflection to call its listener directly.
        InterstitialAd ad = ReflectionHelpers.getField(splash, "interstitialAds");
        // Failing to load finishes the splash at once, without waiting out the delay.
        ad.getAdListener().onAdFailedToLoad(0);
        assertTrue(splash.isFinishing());
        // Runs the 12-second delayed start as well, to check it does not open the home screen a
        // second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity() consumes what it returns, so null here means only one start was
        // queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void dailyUpdateIsScheduledOnceAndRunsTheEngineUpdate() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // A second launch must find the alarm already set and not add another one.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Fires the alarm's PendingIntent as the system would after a day.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetServerVirusDefsService.class.getName(), started.getComponent().getClassName());
        ServiceController<GetServerVirusDefsService> service =
                Robolectric.buildService(GetServerVirusDefsService.class, started).create().startCommand(0, 1);
        // The update runs off the main thread, so the test waits until the service calls stopSelf.
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Code 0 is the result of an update that ran to its end.
        assertTrue(logged("Virus definitions update ended: 0"));
    }

    @Test
    public void adsManagerBuildsTheInterstitialWithItsMetricsListener() {
        AdsManager ads = new AdsManager(app);
        ads.createAd();
        InterstitialAd ad = ads.getAd();
        // The unit id comes from the app's resources, not from the code.
        assertEquals(app.getString(R.string.admob_interstitial_id), ad.getAdUnitId());
        ad.getAdListener().onAdClosed();
        assertTrue(logged("Application: interstitial ad closed"));
    }
}
