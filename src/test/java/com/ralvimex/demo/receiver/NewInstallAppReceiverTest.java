/*
 * Checks that the install receiver scans an added package and prints its label and level to
 * standard output, and that it does nothing while the scan-new-installs setting is off. The app
 * installed before each test has the EICAR test string in its APK, and System.out is swapped for a
 * buffer that the tests read.
 */
package com.ralvimex.demo.receiver;

import static com.du.master.antivirus.security.android.TestSupport.EICAR;
import static com.du.master.antivirus.security.android.TestSupport.install;
import static com.du.master.antivirus.security.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewInstallAppReceiverTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The package in the data URI is the one installed in set-up.
     */
    private final Intent added = new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:com.example.bad"));

    @Before
    public void captureOutput() throws Exception {
        install("com.example.bad", "Bad App", 0, EICAR);
        // Auto-flush makes each println reach the buffer right away, so waitFor sees it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        // Restored so later tests print to the real console.
        System.setOut(stdout);
    }

    @Test
    public void addedPackageIsScannedAndItsLevelPrinted() throws Exception {
        new NewInstallAppReceiver().onReceive(ctx, added);
        // The label and level are printed with no separator between them; level 1 because the APK
        // holds the test string.
        waitFor(() -> out.toString().contains("Bad Applevel:1"));
    }

    @Test
    public void nothingHappensWhenScanningNewInstallsIsOff() throws Exception {
        // The receiver reads this flag from the "Settings" preferences before scanning.
        ctx.getSharedPreferences("Settings", 0).edit().putBoolean("isScanNewInstall", false).commit();
        new NewInstallAppReceiver().onReceive(ctx, added);
        // Leaves a background scan time to post a result, then runs what it posted, so empty
        // output proves none was started.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("", out.toString());
    }
}
