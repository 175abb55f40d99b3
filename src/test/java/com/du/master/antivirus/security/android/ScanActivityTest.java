/*
 * Robolectric tests of ScanActivity and ScanResultsActivity. They run a full scan over installed
 * test packages and fake cache files, then check the status it stores and the intent it passes to
 * the results screen. They also check the results screen's list, cache total, delete-cache and
 * check actions. Before each test, preferences are reset and services are bound to TestSupport's
 * recorder.
 */
package com.du.master.antivirus.security.android;

import static com.du.master.antivirus.security.android.TestSupport.EICAR;
import static com.du.master.antivirus.security.android.TestSupport.install;
import static com.du.master.antivirus.security.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.du.master.antivirus.security.android.adapter.AppsListItem;
import com.du.master.antivirus.security.android.helper.ProgressWheel;
import com.du.master.antivirus.security.android.preferences.AppPrefs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device scan and its results screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * One mebibyte in bytes (1048576); the screens show sizes in these units.
     */
    private static final long MB = 1024 * 1024;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        TestSupport.bindServiceTo(TestSupport.recorder(new ArrayList<>()));
    }

    static File cacheFile(String packageName, long size) throws Exception {
        // This is the same path CacheManager measures and cleans: <external
        // storage>/Android/data/<package>/cache.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache/data.bin");
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any data, e.g. 11 × MB bytes.
            raf.setLength(size);
        }
        return file;
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    static boolean spinning(Activity a, int id) {
        // Reads ProgressWheel's private flag by reflection, so the field must keep the name
        // spinning.
        return ReflectionHelpers.<Boolean>getField((ProgressWheel) a.findViewById(id), "spinning");
    }

    @Test
    public void scanShowsItsProgressStoresTheStatusAndOpensTheResults() throws Exception {
        // The first app is flagged by its name even though its content is clean; the second
        // carries TestSupport.EICAR content.
        install("com.android.fakebank", "Fake Bank", 0, "clean");
        install("com.example.infected", "Infected", 0, EICAR);
        cacheFile("com.android.fakebank", 11 * MB);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The scan runs in the background and finishes the activity when done, so the test polls
        // for that.
        waitFor(scan::isFinishing);

        // Only non-system apps are counted, so with n such apps the counter reads n / n.
        long apps = scan.getPackageManager().getInstalledApplications(0).stream()
                .filter(ai -> (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0).count();
        assertEquals(apps + " / " + apps, text(scan, R.id.tv_appsscannedof).getText().toString());
        // 11 MB of cache shows as 11 MB in orange, and a found threat colours the threat count
        // light red.
        assertEquals("11 MB", text(scan, R.id.tv_appscachetotal).getText().toString());
        assertEquals(scan.getResources().getColor(R.color.textorangecolor), text(scan, R.id.tv_appscachetotal).getCurrentTextColor());
        assertEquals(scan.getResources().getColor(R.color.textlightredcolor), text(scan, R.id.tv_threats).getCurrentTextColor());
        assertEquals(AppPrefs.STATUS_ERROR, prefs.getStatus());

        Intent results = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultsActivity.class.getName(), results.getComponent().getClassName());
        // Only the name-flagged app is passed on as a threat, together with the measured 11 MB
        // cache total.
        ArrayList<AppsListItem> black = results.getParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST);
        assertEquals(1, black.size());
        assertEquals("com.android.fakebank", black.get(0).getPackageName());
        assertEquals(11 * MB, results.getLongExtra(ScanActivity.EXTRA_APPS_CACHE, 0));
    }

    @Test
    public void scanWithoutBlacklistedAppsStoresOkAndTheScanTime() throws Exception {
        // The scan time starts 4 days old. Afterwards the long-time flag is off, which shows the
        // scan stored a new time.
        prefs.setScanTime(System.currentTimeMillis() - 4 * 86400 * 1000L);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        waitFor(scan::isFinishing);
        assertEquals(AppPrefs.STATUS_OK, prefs.getStatus());
        assertFalse(prefs.getLongTimeSinceScan());
    }

    private ScanResultsActivity results(long cache, String... packages) {
        ArrayList<AppsListItem> items = new ArrayList<>();
        for (String p : packages) {
            // Every item is marked blacklisted, with the package name as its app name, zero sizes
            // and version 1.0.
            items.add(new AppsListItem(p, p, 0, 0, "1.0", false, true));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultsActivity.class)
                .putParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST, items)
                .putExtra(ScanActivity.EXTRA_APPS_CACHE, cache);
        return Robolectric.buildActivity(ScanResultsActivity.class, intent).setup().get();
    }

    @Test
    public void resultsListTheInstalledBlacklistedAppsSortedWithTheirUninstall() throws Exception {
        install("com.b.bad", "B", 0, "");
        install("com.a.bad", "A", 0, "");
        // 5.5 MB shows as 5 MB, with the fraction dropped. com.gone.bad is not installed and is
        // left out, leaving 2 rows sorted so that com.a.bad comes first.
        ScanResultsActivity r = results(5 * MB + MB / 2, "com.b.bad", "com.gone.bad", "com.a.bad");
        ListView list = (ListView) r.findViewById(R.id.blackappsList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.a.bad", ((AppsListItem) list.getAdapter().getItem(0)).getPackageName());
        assertEquals(View.GONE, r.findViewById(R.id.tv_nothreats).getVisibility());
        assertEquals("5 MB", text(r, R.id.tv_totalcache).getText().toString());

        // After sorting, row 1 is com.b.bad, and its button starts the uninstall through the
        // activity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.b.bad", uninstall.getDataString());
    }

    @Test
    public void resultsWithoutThreatsShowTheNoThreatsText() {
        // An empty list hides the list view and shows the no-threats text instead.
        ScanResultsActivity r = results(0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_nothreats).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.blackappsList).getVisibility());
    }

    @Test
    public void deleteCacheSpinsTheWheelAndEmptiesTheCaches() throws Exception {
        install("com.example.cached", "Cached", 0, "");
        File cached = cacheFile("com.example.cached", 3 * MB);
        ScanResultsActivity r = results(3 * MB);
        // The wheel shows and spins at once. The cache text changes to cache_is_cleaned only when
        // the background clean ends, by which point the file is gone and the wheel has stopped.
        r.findViewById(R.id.ll_deletecache).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.progress_wheel).getVisibility());
        assertTrue(spinning(r, R.id.progress_wheel));
        String cleaned = r.getString(R.string.cache_is_cleaned);
        waitFor(() -> cleaned.equals(text(r, R.id.tv_totalcache).getText().toString()));
        assertTrue(!cached.exists() && !spinning(r, R.id.progress_wheel));
    }

    @Test
    public void checkButtonStartsANewScan() {
        ScanResultsActivity r = results(0);
        // Check starts a new scan and closes the results screen.
        r.findViewById(R.id.img_check).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertTrue(r.isFinishing());
    }
}
