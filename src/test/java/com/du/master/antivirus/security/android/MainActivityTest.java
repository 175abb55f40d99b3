/*
 * Robolectric tests of the main screen. They cover the status title and description it shows from
 * AppPrefs, how it ages an old scan, redrawing on resume, the check button, pause logging, the
 * options menu and the privacy policy screen. Each test resets preferences first and builds
 * MainActivity through Robolectric's lifecycle controller.
 */
package com.du.master.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.du.master.antivirus.security.android.preferences.AppPrefs;
import com.du.master.antivirus.security.android.utils.GlobalData;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
        // This is the same AppPrefs instance the activity reads, so values set here are seen when
        // it is created.
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A later run: the first-run flag is already cleared. */
    private MainActivity startWith(String status) {
        prefs.setFirstRun(false);
        prefs.setStatus(status);
        // setup drives create, start and resume, so the screen has read the status by the time it
        // is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares against the resource strings, so the check follows any change of wording.
     */
    private static void assertShows(Activity a, int title, int desc) {
        assertEquals(a.getString(title), text(a, R.id.tv_status_title));
        assertEquals(a.getString(desc), text(a, R.id.tv_status_desc));
    }

    @Test
    public void firstRunStoresAndShowsWarning() {
        // With fresh preferences this is a first run, so the warning is both shown and stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(main, R.string.status_warning, R.string.never_scanned);
        assertEquals(AppPrefs.STATUS_WARNING, prefs.getStatus());
    }

    @Test
    public void storedStatusIsShown() {
        assertShows(startWith(AppPrefs.STATUS_OK), R.string.status_ok, R.string.no_threats_found);
        assertShows(startWith(AppPrefs.STATUS_ERROR), R.string.status_threat, R.string.status_threats_found);
        // No scan yet, first run already over: the layout's own text stands.
        assertShows(startWith(AppPrefs.STATUS_WARNING), R.string.status_warning, R.string.never_scanned);
    }

    @Test
    public void oldScanTurnsOkToWarningButKeepsAnError() {
        // Sets the scan time 4 days back (4 × 86400 × 1000 = 345600000 ms). That is old enough for
        // an OK status to be shown, and stored, as a warning.
        prefs.setScanTime(System.currentTimeMillis() - 4 * 86400 * 1000L);
        assertShows(startWith(AppPrefs.STATUS_OK), R.string.status_warning, R.string.long_time_since_last_scan);
        assertEquals(AppPrefs.STATUS_WARNING, prefs.getStatus());
        // A stored error stays an error despite the old scan.
        assertShows(startWith(AppPrefs.STATUS_ERROR), R.string.status_threat, R.string.status_threats_found);
    }

    @Test
    public void resumingRedrawsAChangedStatus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        prefs.setFirstRun(false);
        prefs.setStatus(AppPrefs.STATUS_OK);
        // The activity is left paused. Changing the status now and resuming must redraw from the
        // new value.
        controller.setup().pause();
        prefs.setStatus(AppPrefs.STATUS_ERROR);
        controller.resume();
        assertShows(controller.get(), R.string.status_threat, R.string.status_threats_found);
        prefs.setStatus(AppPrefs.STATUS_OK);
        // A second pause and resume checks that the redraw also goes from error back to OK.
        controller.pause().resume();
        assertShows(controller.get(), R.string.status_ok, R.string.no_threats_found);
    }

    @Test
    public void checkButtonOpensOneScanUntilTheScreenResumes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View button = controller.get().findViewById(R.id.btn_check_device);
        // The second click is ignored, so only one ScanActivity start is recorded.
        button.performClick();
        button.performClick();
        assertEquals(ScanActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Pause and resume re-enable the button, so a third click starts another scan.
        controller.pause().resume();
        button.performClick();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void pauseIsLoggedAsAMoveOnlyAfterOpeningAnotherScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the scan sets MetricsUtility's activity-jump flag, so the following pause is
        // logged as a move within the app.
        controller.get().findViewById(R.id.btn_check_device).performClick();
        controller.pause();
        assertEquals("MainActivity: paused: moved to another screen of the app", lastLog());
        // Resuming clears the flag, so the next pause is logged as leaving the app, here with last
        // interaction 0.
        controller.resume().pause();
        assertEquals("MainActivity: paused: left the app, last interaction at 0", lastLog());
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GlobalData.DEBUG_TAG);
        // Reads the newest entry logged under the app's debug tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void menuIconOpensTheMenuWhoseItemsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_menu).performClick();
        // Opening the menu is posted, so the looper runs before the panel is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The window's options panel holds the inflated menu and is open.
        Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        assertTrue(ReflectionHelpers.<Boolean>getField(panel, "isOpen"));
        Menu menu = ReflectionHelpers.getField(panel, "menu");
        // Invoking items by id runs the activity's item handling, and each item starts its own
        // screen.
        menu.performIdentifierAction(R.id.menu_scansdcard, 0);
        assertEquals(ScanFilesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menu_privacy, 0);
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLoadsThePolicyPageAndSendsItsHit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Network permissions plus a dry run let the analytics library build the hit and log it
        // instead of sending it.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        GoogleAnalytics.getInstance(app).setDryRun(true);
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // The policy screen loads its fixed page into the WebView on creation.
        assertEquals("http://policy-site.example/privacy/",
                shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        // The hit is produced in the background, so the test polls the log for a dry-run
        // screenview hit.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(l -> l.msg.startsWith("Dry run enabled. Would have sent hit") && l.msg.contains("t=screenview")));
    }
}
