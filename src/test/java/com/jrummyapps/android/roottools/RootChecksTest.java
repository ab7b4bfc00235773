package com.jrummyapps.android.roottools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.root.RootUtils;

import com.jrummyapps.android.roottools.checks.RootCheck;
import com.jrummyapps.android.roottools.checks.SuCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Root status with stubs/bin/su on PATH (RootChecksWithoutSuTest runs with a PATH without su).
 */
@RunWith(RobolectricTestRunner.class)
public class RootChecksTest {

    @Test
    public void findsTheSuBinaryAndAWorkingRootShell() {
        assertTrue(RootUtils.hasSuBinary());
        SuCheck su = SuCheck.getInstance();
        assertTrue(su.binary.path.endsWith("stubs/bin/su"));
        assertEquals("stub su", su.versionOutput);

        RootCheck check = RootCheck.getInstance();
        assertTrue(check.shellAvailable);
        // the stand-in runs as the caller: root only when the tests run as root
        boolean root = "root".equals(System.getProperty("user.name"));
        assertEquals(root, RootUtils.isRooted());
        assertEquals(root ? 3 : 4, check.status);
    }
}
