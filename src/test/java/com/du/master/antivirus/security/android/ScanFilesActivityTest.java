/*
 * Checks the app scan screen and the storage scan task under Robolectric. Set-up clears the
 * AppPrefs singleton, sets the status to OK, installs one user app, and makes any bind to
 * RalviMexService return a recorder, all before the activity is built. That recorder keeps
 * whatever the screen sends to the service, while relay() plays the service's side by sending
 * messages straight into the screen's mMessengerB. The task tests put files under external storage
 * and set its mounted state before running ScanFilesTask.
 */
package com.du.master.antivirus.security.android;

import static com.du.master.antivirus.security.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.du.master.antivirus.security.android.av.services.ScanFilesTask;
import com.du.master.antivirus.security.android.preferences.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The app scan screen and the storage scan task. */
@RunWith(RobolectricTestRunner.class)
public class ScanFilesActivityTest {
    /**
     * Copies of every message the screen sends over its service binding, in arrival order; the
     * first is the registration message.
     */
    private final List<Message> toService = new ArrayList<>();
    private ScanFilesActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
        // The title text asserted in the first test comes from this status.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setStatus(AppPrefs.STATUS_OK);
        // A non-system app whose APK holds no test string, so the scan has one app to report.
        TestSupport.install("com.example.clean", "Clean", 0, "");
        // Must come before the activity is built, or its bind would not be handed the recorder's
        // binder.
        TestSupport.bindServiceTo(TestSupport.recorder(toService));
        // setup() takes the activity through create, start and resume, so the bind and the first
        // scan are under way when the tests begin.
        screen = Robolectric.buildActivity(ScanFilesActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void screenRegistersWithTheServiceAndRunsTheFastScan() throws Exception {
        assertEquals(screen.getString(R.string.status_ok), text(R.id.tv_status_title));
        // waitFor pumps the main looper every 20 ms and fails after 20 s if the text never
        // appears.
        waitFor(() -> "Scan end".equals(text(R.id.tv_scanelement)));
        assertFalse(ScanActivityTest.spinning(screen, R.id.pw_spinner));
        // Registration is code 0, and its replyTo tells the service where to send events back.
        assertEquals(0, toService.get(0).what);
        assertEquals(screen.mMessengerB, toService.get(0).replyTo);
        assertTrue(text(R.id.tv_appsscannedof).startsWith("Scanning Apps："));
        // A tap on the wheel scans again once the first scan has ended.
        screen.findViewById(R.id.pw_spinner).performClick();
        // The wheel spins only while a scan is running, so it spinning again proves the click
        // started a new scan.
        assertTrue(ScanActivityTest.spinning(screen, R.id.pw_spinner));
    }

    @Test
    public void closingBeforeTheServiceConnectsSendsNothing() {
        // create() then destroy() before the looper runs, so the service connection callback never
        // reaches the screen.
        Robolectric.buildActivity(ScanFilesActivity.class).create().destroy();
        // Runs anything still queued, so a KILL sent late by destroy would be recorded before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toService.stream().noneMatch(m -> m.what == ScanFilesActivity.KILL));
    }

    /**
     * Builds the message the way the service would, with arg1 and the Bundle as obj, not as
     * setData, then idles the looper so the screen handles it at once.
     */
    private void relay(int what, int arg1, Bundle data) throws Exception {
        Message m = Message.obtain(null, what, arg1, 0, data);
        screen.mMessengerB.send(m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineEventsRelayedByTheServiceShow() throws Exception {
        waitFor(() -> "Scan end".equals(text(R.id.tv_scanelement)));
        // The sequence traced: 0 shows "Scanning starts", 1 with arg1 3 sets "0 / 3", 2 puts the
        // app name from "ScanSingleIng" after the prefix, and 5 shows "Scan end".
        relay(0, 0, null);
        assertEquals("Scanning starts", text(R.id.tv_scanelement));
        relay(1, 3, null);
        assertEquals("0 / 3", text(R.id.tv_appsscannedof));
        Bundle single = new Bundle();
        single.putString("ScanSingleIng", "Maps");
        relay(2, 0, single);
        assertEquals("Scanning Apps：Maps", text(R.id.tv_appsscannedof));
        relay(5, 0, null);
        assertEquals("Scan end", text(R.id.tv_scanelement));
    }

    @Test
    public void taskReturnsTheBlacklistedFilesOfMountedStorage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Download").mkdirs();
        // An empty file, so if it is returned it was picked by its name, not its contents.
        new File(root, "Download/eicar.com").createNewFile();
        new File(root, "notes.txt").createNewFile();
        // Set after the files exist; the task gives up early unless the storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // execute() runs the task on a background thread, and get() blocks for its Result for up
        // to 20 s.
        ScanFilesTask.Result result = new ScanFilesTask(screen).execute().get(20, TimeUnit.SECONDS);
        assertTrue(result.success);
        assertEquals("ok", result.message);
        assertEquals(1, result.files.size());
        assertEquals("eicar.com", result.files.get(0).getName());
        // filesCount counts every file visited, flagged or not, here eicar.com and notes.txt.
        assertEquals(2, result.filesCount);
    }

    @Test
    public void taskFailsWithoutStorage() throws Exception {
        // With storage unmounted the task fails before any file is read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ScanFilesTask.Result result = new ScanFilesTask(screen).execute().get(20, TimeUnit.SECONDS);
        assertFalse(result.success);
        assertEquals("External storage not available", result.message);
    }
}
