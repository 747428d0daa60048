/*
 * Checks that each version-code getter returns the result a patch holds for its method number, 243
 * and 244. The static patch is cleared after each test so it cannot reach other tests.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class PluginVersionCodeTest {

    @After
    public void removePatch() {
        PluginVersionCode.changeQuickRedirect = null;
    }

    @Test
    public void versionCodesComeFromThePatchThatSupportsThem() {
        PluginVersionCode.changeQuickRedirect = new Patch().with(243, 3020100);
        assertEquals(3020100, PluginVersionCode.getVersionCode());
        PluginVersionCode.changeQuickRedirect = new Patch().with(244, 1050);
        assertEquals(1050, PluginVersionCode.getSdkVersionCode());
    }
}
