/*
 * Drives RalviMexService through the Messenger returned by onBind, as a bound client would. Set-up
 * installs a clean user app, a user app whose APK holds the EICAR string, and a system app holding
 * it too, then registers with a SCANSTART request. Each later request sends a code (1 fast scan, 2
 * deep scan, 3 stop, 4 update check, 5 update), and every reply lands in one shared list in
 * arrival order. Helpers read that list back as codes or as the result Bundle for one app.
 */
package com.ralvimex.demo.service;

import static com.du.master.antivirus.security.android.TestSupport.EICAR;
import static com.du.master.antivirus.security.android.TestSupport.install;
import static com.du.master.antivirus.security.android.TestSupport.recorder;
import static com.du.master.antivirus.security.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RalviMexServiceTest {
    /**
     * Every message the service sends back, from any request's replyTo.
     */
    private final List<Message> got = new ArrayList<>();
    private Messenger service;

    @Before
    public void bindAndRegister() throws Exception {
        install("com.example.clean", "Clean", 0, "nothing here");
        install("com.example.infected", "Infected", 0, EICAR);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, EICAR);
        RalviMexService s = Robolectric.setupService(RalviMexService.class);
        service = new Messenger(s.onBind(new Intent()));
        request(RalviMexService.SCANSTART);
    }

    /**
     * Each call makes a new recorder, but all of them add to the same list.
     */
    private void request(int what) throws Exception {
        Message m = Message.obtain();
        m.what = what;
        m.replyTo = recorder(got);
        service.send(m);
    }

    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (Message m : got) {
            codes.add(m.what);
        }
        return codes;
    }

    /** The Bundle of each SCANSINGLEEND, by the app's name. */
    private Bundle resultOf(String label) {
        // Finds the first SCANSINGLEEND whose Bundle names the app, or null when the app was never
        // reported.
        for (Message m : got) {
            if (m.what == RalviMexService.SCANSINGLEEND && label.equals(((Bundle) m.obj).getString("ScanSingleEnd_1"))) {
                return (Bundle) m.obj;
            }
        }
        return null;
    }

    @Test
    public void fastScanReportsEachUserAppAndFlagsTheEicarFile() throws Exception {
        request(1);
        waitFor(() -> codes().contains(RalviMexService.SCANFINISHED));
        assertEquals(RalviMexService.SCANSTART, (int) codes().get(0));
        assertEquals(RalviMexService.SCANCOUNT, (int) codes().get(1));
        // arg1 of SCANCOUNT is how many apps the scan will take; each of them must get one
        // SCANSINGLEING.
        int count = got.get(1).arg1;
        assertEquals(count, codes().stream().filter(c -> c == RalviMexService.SCANSINGLEING).count());
        assertEquals(0, resultOf("Clean").getInt("ScanSingleEnd_num"));
        assertNull(resultOf("Clean").getString("ScanSingleEnd_2"));
        assertTrue(resultOf("Infected").getInt("ScanSingleEnd_num") > 0);
        assertEquals("EICAR-Test-File", resultOf("Infected").getString("ScanSingleEnd_2"));
        // A fast scan leaves out apps flagged FLAG_SYSTEM, so the system app has no result at all.
        assertNull(resultOf("System"));
    }

    @Test
    public void deepScanTakesTheSystemAppsToo() throws Exception {
        request(2);
        waitFor(() -> codes().contains(RalviMexService.SCANFINISHED));
        assertTrue(resultOf("System").getInt("ScanSingleEnd_num") > 0);
    }

    @Test
    public void stopEndsTheScanWithScanStop() throws Exception {
        // Fifty more apps keep the scan busy long enough for the stop request to arrive mid-scan.
        for (int i = 0; i < 50; i++) {
            install("com.example.app" + i, "App " + i, 0, "clean");
        }
        request(1);
        request(3);
        waitFor(() -> codes().contains(RalviMexService.SCANSTOP));
        // Gives a late SCANFINISHED time to be posted and handled before asserting it never came.
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(codes().contains(RalviMexService.SCANFINISHED));
    }

    @Test
    public void checkUpdateReportsTheDefinitionsVersion() throws Exception {
        request(4);
        waitFor(() -> codes().contains(RalviMexService.UPDATECHECKEND));
        assertEquals(RalviMexService.UPDATECHECKSTART, (int) codes().get(0));
        // The second reply's Bundle carries the definitions version under "UpdateCheckEnd".
        assertFalse(((Bundle) got.get(1).obj).getString("UpdateCheckEnd").isEmpty());
    }

    @Test
    public void updateSendsProgressEverySecondUntilItEnds() throws Exception {
        request(5);
        waitFor(() -> codes().contains(RalviMexService.UPDATEEND));
        assertEquals(RalviMexService.UPDATESTART, (int) codes().get(0));
        assertTrue(codes().contains(RalviMexService.UPDATEPROGRESS));
        // The last reply is UPDATEEND, and 0 is an update that ran to its end.
        assertEquals(0, ((Bundle) got.get(got.size() - 1).obj).getInt("UpdateEnd"));
    }
}
