/*
 * Static helpers that gather device and app facts and build short strings for requests. They cover
 * a system version number read by reflection and cached, version threshold checks built on it, a
 * reflected boolean flag, a signing string made from an MD5 hex digest with a random slice, a time
 * offset from a KeyValueStore entry, amount formatting in hundredths, and hashed package
 * signatures. Every method first hands its arguments and a per-method number to PatchProxy with
 * changeQuickRedirect, and returns that result when it reports isSupported; otherwise the local
 * body runs. All version checks go through getSystemVersion, so its cache is shared state.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.wali.basetool.KeyValueStore;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import obfuscation.runtime.strings.codec.impl.ByteStringDecoder;
import obfuscation.runtime.strings.codec.impl.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class SocketTouch {



    /**
     * Consulted by each method's PatchProxy.proxy call; when that call yields a supported result,
     * it replaces the method's own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns a random number from 1 to {@code bound}.
     */
    public static int randomUpTo(int bound) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bound}, null, changeQuickRedirect, true, 1791, new Class[]{int.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // nextInt(bound) gives 0..bound-1, so adding 1 gives 1..bound; a bound of zero or less
        // makes nextInt throw IllegalArgumentException.
        return new Random().nextInt(bound) + 1;
    }

    private static final int VERSION_THRESHOLD_HIGH = 6;
    private static final int VERSION_THRESHOLD_LOW = 4;
    /**
     * -1 means not yet read; getSystemVersion repeats the reflective lookup on each call while
     * this stays negative, so a failed lookup is never cached.
     */
    private static int cachedSystemVersion = -1;

    /**
     * Current time minus the stored offset, or the current time if no offset is stored.
     */
    public static String getServerTimeDiff() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1788, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // The stored value is treated as a millisecond offset; non-numeric text makes
        // Long.parseLong throw NumberFormatException out of this method.
        String stored = KeyValueStore.getInstance().get(StringDecoder.decode(new byte[]{}, 94));
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        if (!TextUtils.isEmpty(stored)) {
            // Example: a current time of 1000000 with a stored 250 returns "999750"; a negative
            // stored offset moves the result forward instead.
            return String.valueOf(timeInMillis - Long.parseLong(stored));
        }
        return String.valueOf(timeInMillis);
    }

    private static boolean isVersionAtLeastFour(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1794, new Class[]{Context.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // An unread or failed version (-1) counts as below 4, so this returns false.
        if (getSystemVersion() < VERSION_THRESHOLD_LOW) {
            return false;
        }
        return true;
    }

    private static String hmacHex(byte[] bytes) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bytes}, null, changeQuickRedirect, true, 1787, new Class[]{byte[].class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        if (bytes == null) {
            return null;
        }
        // The signature bytes become hex text, that text is encoded with a named charset and
        // MD5-hashed, and the digest is hex-encoded again, so the result is the MD5 of the hex
        // form rather than of the raw bytes.
        String hmacText = HmacSHA1Encryption.bytesToHex(bytes);
        try {
            return HmacSHA1Encryption.bytesToHex(MD5.md5Bytes(hmacText.getBytes(StringDecoder.decode(new byte[]{}, 41))));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String buildSign(String first, String second) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{first, second}, null, changeQuickRedirect, true, 1790, new Class[]{String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Null and empty inputs are both treated as empty text, so the hash input always has both
        // sides and the separator.
        if (TextUtils.isEmpty(first)) {
            first = "";
        }
        if (TextUtils.isEmpty(second)) {
            second = "";
        }
        String hash = MD5.md5Hex((first + ByteStringDecoder.decode(new byte[]{}, 225) + second).getBytes());
        // start is 1..20 and length is 1..(hash length - start), so start + length never passes
        // the end and the slice is never empty; with a 32-character hash and start 5, length falls
        // in 1..27.
        int start = randomUpTo(20);
        int length = randomUpTo(hash.length() - start);
        String part = hash.substring(start, start + length);
        String range = start + ByteStringDecoder.decode(new byte[]{}, 2) + length;
        // The start and length are sent along with the slice, so the slice can be located again
        // within the same hash.
        return StringDecoder.decode(new byte[]{}, 99) + part + ByteStringDecoder.decode(new byte[]{}, 104) + range;
    }

    public static boolean isVersionAtLeastSix(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1795, new Class[]{Context.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (getSystemVersion() < VERSION_THRESHOLD_HIGH) {
            return false;
        }
        return true;
    }

    private static String reflectiveLookup(String argument) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{argument}, null, changeQuickRedirect, true, 1799, new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            // Loads a class and calls a static String-taking method on it by reflection; any
            // failure, including a missing class or method or a non-String return, yields an empty
            // string instead of an exception.
            return (String) Class.forName(ByteStringDecoder.decode(new byte[]{}, 89)).getMethod(StringDecoder.decode(new byte[]{}, 177), new Class[]{String.class}).invoke(null, new Object[]{argument});
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String randomId() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1789, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Hashes the text of a fresh random UUID, so each call gives a new value.
        return MD5.md5Hex(UUID.randomUUID().toString().getBytes());
    }

    public static boolean readRemoteFlag() {
        boolean flag = false;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1800, new Class[0], boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        try {
            // Reads a static boolean field by reflection; any failure, including a missing class
            // or field or a null value, leaves the default false.
            Class<?> cls = Class.forName(StringDecoder.decode(new byte[]{}, 217));
            flag = (Boolean) cls.getField(ByteStringDecoder.decode(new byte[]{}, 225)).get(cls);
        } catch (Exception e) {
        }
        return flag;
    }

    public static boolean checkUidFlag(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1796, new Class[]{Context.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // Checked only on version 6 or above; below that, or when the version could not be read,
        // the answer is false and no reflection happens.
        if (!isVersionAtLeastSix(context)) {
            return false;
        }
        try {
            int myUid = Process.myUid();
            Class<?> cls = Class.forName(ByteStringDecoder.decode(new byte[]{}, 109));
            // Invokes a static method with this process's uid; only a Boolean result is returned,
            // and any other value or any Throwable gives false.
            Object value = cls.getMethod(StringDecoder.decode(new byte[]{}, 181), new Class[]{Integer.TYPE}).invoke(cls, new Object[]{Integer.valueOf(myUid)});
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public static boolean hasSystemVersion(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1797, new Class[]{Context.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // True only for a positive version; the -1 left by a failed lookup and a parsed 0 both
        // give false.
        if (getSystemVersion() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Looked up by reflection once; the value is cached after a successful lookup.
     */
    private static int getSystemVersion() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1798, new Class[0], int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // The lookup runs only while the cache is negative; after a successful parse, later calls
        // return the stored value directly.
        if (cachedSystemVersion < 0) {
            try {
                Class<?> cls = Class.forName(StringDecoder.decode(new byte[]{}, 137));
                // Calls a static two-String method reflectively and parses its String result as an
                // int; a null or non-numeric result throws into the catch and leaves the cache at
                // -1.
                cachedSystemVersion = Integer.parseInt((String) cls.getMethod(ByteStringDecoder.decode(new byte[]{}, 113), new Class[]{String.class, String.class}).invoke(cls, new Object[]{ByteStringDecoder.decode(new byte[]{}, 177), ByteStringDecoder.decode(new byte[]{}, 134)}));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedSystemVersion;
    }

    public static boolean canUseSocket(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1793, new Class[]{Context.class}, boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // Both conditions must hold; the version check runs first, so on older or unreadable
        // versions the flag is never read.
        if (!isVersionAtLeastFour(context) || !readRemoteFlag()) {
            return false;
        }
        return true;
    }

    public static String formatAmount(long amount) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{amount}, null, changeQuickRedirect, true, 1792, new Class[]{long.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Amounts are in hundredths: whole units print as an integer, e.g. 1200 gives "12", while
        // 1234 goes through the format string with 12.34; a negative amount such as -150 also
        // takes the format branch.
        if (((double) amount) % 100.0d != 0.0d) {
            return String.format(StringDecoder.decode(new byte[]{}, 89), new Object[]{Double.valueOf(((double) amount) / 100.0d)});
        }
        return String.valueOf(amount / 100);
    }

    public static String[] getPackageSignatureInfo(Context context, String packageName) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, packageName}, null, changeQuickRedirect, true, 1786, new Class[]{Context.class, String.class}, String[].class);
        if (proxyResult.isSupported) {
            return (String[]) proxyResult.result;
        }
        String[] info = null;
        try {
            // Only the first signature is used; the array holds its hashed form at index 0 and the
            // versionCode as text at index 1, and an unknown package gives null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                info = new String[]{hmacHex(packageInfo.signatures[0].toByteArray()), packageInfo.versionCode + ""};
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String digestBase64Short(String text) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{text}, null, changeQuickRedirect, true, 1801, new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            // Digests the text's bytes in the platform default charset, Base64-encodes the digest
            // URL-safe and keeps the first 16 characters; any failure, such as null text, returns
            // an empty string.
            return Base64.encodeToString(MessageDigest.getInstance(ByteStringDecoder.decode(new byte[]{}, 138)).digest(text.getBytes()), Base64.URL_SAFE).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
