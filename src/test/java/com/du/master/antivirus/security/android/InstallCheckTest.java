/*
 * Robolectric tests that feed package broadcasts straight into InstallServiceReceiver and check
 * the notification, stored status and started activity it produces. They then build
 * ThreatDialogActivity and click its buttons. Each test starts from reset preferences, with
 * packages installed through TestSupport.
 */
package com.du.master.antivirus.security.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.du.master.antivirus.security.android.av.receivers.InstallServiceReceiver;
import com.du.master.antivirus.security.android.preferences.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The check of each new install, and the dialog it opens for a malicious app. */
@RunWith(RobolectricTestRunner.class)
public class InstallCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPrefs();
    }

    private Notification receive(String action, String packageName) {
        // Calls onReceive directly with data package:<name>, then returns notification id 1, or
        // null when none is showing.
        new InstallServiceReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void blacklistedInstallStoresTheThreatAndOffersTheUninstall() throws Exception {
        // The content is empty, so only the package name marks this app as a threat.
        TestSupport.install("com.android.fakebank", "Fake Bank", 0, "");
        Notification n = receive("android.intent.action.PACKAGE_ADDED", "com.android.fakebank");
        assertEquals(AppPrefs.STATUS_ERROR, AppPrefs.getInstance(app).getStatus());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreatDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("com.android.fakebank", dialog.getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME));
        // The text quotes the intent's data string, so the name appears with its package: prefix.
        assertEquals("package:com.android.fakebank is malicious. Click to remove.", text(n));
        // Tapping the notification opens the system uninstall for the same package.
        Intent uninstall = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.android.fakebank", uninstall.getDataString());
    }

    @Test
    public void otherInstallIsReportedSafe() throws Exception {
        TestSupport.install("com.example.good", "Good", 0, "");
        // PACKAGE_INSTALL is handled like PACKAGE_ADDED for a package that is present.
        Notification n = receive("android.intent.action.PACKAGE_INSTALL", "com.example.good");
        assertEquals("Scan completed. \npackage:com.example.good is safe.", text(n));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scanningNotificationIsRemovedWhenThePackageIsGone() {
        // A package that is not installed leaves no notification behind.
        assertNull(receive("android.intent.action.PACKAGE_ADDED", "com.example.gone"));
    }

    @Test
    public void removalDoesNothing() {
        // A removal starts no check, shows no notification and opens no activity.
        assertNull(receive("android.intent.action.PACKAGE_REMOVED", "com.example.good"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private ThreatDialogActivity dialogFor(String packageName, int button) {
        Intent intent = new Intent(app, ThreatDialogActivity.class).putExtra(InstallServiceReceiver.EXTRA_PCK_NAME, packageName);
        // setup runs onCreate, which shows the dialog, so the latest dialog is this activity's.
        ThreatDialogActivity activity = Robolectric.buildActivity(ThreatDialogActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper lets the button handling run before the test checks for started
        // activities and finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void threatDialogUninstallOpensTheSystemUninstall() {
        ThreatDialogActivity activity = dialogFor("com.android.fakebank", DialogInterface.BUTTON_POSITIVE);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.android.fakebank", uninstall.getDataString());
        // Uninstall both starts the delete intent and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threatDialogOtherChoiceCloses() {
        ThreatDialogActivity activity = dialogFor("com.android.fakebank", DialogInterface.BUTTON_NEGATIVE);
        // Ignore starts nothing and only finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
