/*
 * Runs the root checks where no su is found. RootUtils, SuCheck and RootCheck must all report no
 * root, and starting BusyboxActivity must end in a "Root access failed" dialog.
 */
package com.jrummyapps.android.roottools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.root.RootUtils;

import com.jrummyapps.android.roottools.checks.RootCheck;
import com.jrummyapps.android.roottools.checks.SuCheck;
import com.valdaza.busybox.installer.BusyboxActivity;
import com.valdaza.busybox.installer.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Root status on a device without su: the pom runs this class alone with a PATH that has no su.
 */
@RunWith(RobolectricTestRunner.class)
public class RootChecksWithoutSuTest {

    @Test
    public void reportsNoRoot() {
        assertFalse(RootUtils.hasSuBinary());
        assertFalse(RootUtils.isRooted());
        // With no su found, SuCheck keeps no binary at all rather than an empty one.
        assertNull(SuCheck.getInstance().binary);
        RootCheck check = RootCheck.getInstance();
        assertFalse(check.shellAvailable);
        assertEquals(0, check.status);
    }

    @Test
    public void theLauncherSaysRootAccessFailed() throws Exception {
        Robolectric.buildActivity(BusyboxActivity.class).setup();
        // The test waits until any alert dialog exists before reading the latest one's title,
        // rather than expecting it straight after setup.
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Root access failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
