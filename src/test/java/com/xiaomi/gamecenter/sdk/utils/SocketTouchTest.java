/*
 * Tests SocketTouch's random values, sign building, amount formatting, server time offset, package
 * signature lookup and version checks. Patches supply the system version and the remote flag, and
 * pin randomUpTo, so the checks do not depend on the device. Each test clears the static patch
 * afterwards, and the time test overwrites the stored offset in a finally block.
 */
package com.xiaomi.gamecenter.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import cn.com.wali.basetool.KeyValueStore;

import com.xiaomi.gamecenter.sdk.Patch;

import obfuscation.runtime.strings.codec.impl.StringDecoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SocketTouchTest {

    @After
    public void removePatch() {
        SocketTouch.changeQuickRedirect = null;
    }

    @Test
    public void randomValuesAndSigns() {
        // 300 draws with bound 5 should hit every value; the expected set shows the range runs
        // from 1 to 5 inclusive.
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            seen.add(SocketTouch.randomUpTo(5));
        }
        assertEquals(Set.of(1, 2, 3, 4, 5), seen);

        String id = SocketTouch.randomId();
        // 32 lowercase hex digits, and two calls in a row give different ids.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertNotEquals(id, SocketTouch.randomId());

        // a piece of the MD5 of both texts, then where it starts and how long it is
        String hash = MD5.md5Hex("ab".getBytes());
        String sign = SocketTouch.buildSign("a", "b");
        boolean found = false;
        // Tries every start from 1 to 20 and every length that still fits in the hash; for start 3
        // and length 5 the sign would be the hash's characters 3 to 7 followed by "35".
        for (int start = 1; start <= 20 && !found; start++) {
            for (int length = 1; start + length <= hash.length() && !found; length++) {
                found = sign.equals(hash.substring(start, start + length) + start + length);
            }
        }
        assertTrue(sign, found);
        // Null texts still give a sign longer than two characters.
        assertTrue(SocketTouch.buildSign(null, null).length() > 2);

        // Amounts are divided by 100: 500 gives "5", and -300 keeps its sign as "-3".
        assertEquals("5", SocketTouch.formatAmount(500));
        assertEquals("-3", SocketTouch.formatAmount(-300));
        // the digest's algorithm is named by a hidden string, unknown here: the failure answers ""
        assertEquals("", SocketTouch.digestBase64Short("text"));
    }

    @Test
    public void serverTimeDiffTakesTheStoredOffset() {
        String key = StringDecoder.decode(new byte[]{}, 94);
        long before = System.currentTimeMillis();
        // With no offset stored, the answer is the current time in milliseconds, bracketed by
        // readings taken before and after.
        long now = Long.parseLong(SocketTouch.getServerTimeDiff());
        assertTrue(now >= before && now <= System.currentTimeMillis());
        KeyValueStore.getInstance().put(key, "100000");
        try {
            // The stored "100000" is subtracted from the current time, so the answer lies 100000
            // ms behind the same bracket.
            long diff = Long.parseLong(SocketTouch.getServerTimeDiff());
            assertTrue(diff <= System.currentTimeMillis() - 100000 && diff >= before - 100000);
        } finally {
            // Runs even when an assertion fails, overwriting the offset this test stored.
            KeyValueStore.getInstance().put(key, "");
        }
    }

    @Test
    public void packageSignatureInfo() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.versionCode = 42;
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x31})};
        // Robolectric's package manager learns the package so the lookup can find it; the answer
        // has two entries, the second being the versionCode as text.
        shadowOf(context.getPackageManager()).installPackage(info);
        String[] result = SocketTouch.getPackageSignatureInfo(context, "com.example.signed");
        assertEquals(2, result.length);
        assertEquals("42", result[1]);
        // An unknown package gives null rather than an empty array.
        assertNull(SocketTouch.getPackageSignatureInfo(context, "com.example.missing"));
    }

    @Test
    public void versionAndFlagChecksFollowTheSystemVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // the system version and the remote flag are read through hidden names: the patch gives them
        SocketTouch.changeQuickRedirect = new Patch().with(1798, 5).with(1800, true);
        // Version 5 with the flag true: a system version exists and is below six, and the socket
        // may be used.
        assertTrue(SocketTouch.hasSystemVersion(context));
        assertFalse(SocketTouch.isVersionAtLeastSix(context));
        assertTrue(SocketTouch.canUseSocket(context));
        assertFalse(SocketTouch.checkUidFlag(context));
        SocketTouch.changeQuickRedirect = new Patch().with(1798, 3).with(1800, true);
        // Version 3 makes canUseSocket false although the flag is still true.
        assertFalse(SocketTouch.canUseSocket(context));
        SocketTouch.changeQuickRedirect = new Patch().with(1798, 6).with(1800, false);
        // Version 6 with the flag false counts as at least six, and the socket may not be used.
        assertTrue(SocketTouch.isVersionAtLeastSix(context));
        assertFalse(SocketTouch.canUseSocket(context));
        SocketTouch.changeQuickRedirect = new Patch().with(1798, 0).with(1800, false).with(1791, 7);
        // Version 0 counts as no system version; 1791 is randomUpTo's number, so it returns the
        // patched 7.
        assertFalse(SocketTouch.hasSystemVersion(context));
        assertEquals(7, SocketTouch.randomUpTo(100));
    }
}
