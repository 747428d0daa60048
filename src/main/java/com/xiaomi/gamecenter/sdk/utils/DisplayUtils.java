/*
 * Converts between density-independent units and pixels, and reports screen size, shorter and
 * longer side, aspect ratio and a named dimension resource. getDensity and the screen-size getters
 * share one static DisplayMetrics that initDisplayMetrics fills on first use. The dp/px converters
 * instead read fresh metrics on each call, from either the activity's default display or the
 * context's resources. Every method begins with the same proxy check and runs its own body only
 * when no patch handles the call.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import strings.encrypted.runtime.decoding.impl.StringDecoderAlt;
import strings.encrypted.runtime.decoding.impl.StringDecoder;

public class DisplayUtils {
    /**
     * Shared by getDensity and the screen-size getters; null until the first such call.
     */
    private static DisplayMetrics displayMetrics;
    // Hot-patch hook: when a patch supports a method, its result is returned instead.
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void initDisplayMetrics(final Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1569,
                new Class[]{Context.class}, void.class).isSupported) {
            return;
        }
        // Only the first call stores metrics, so the context passed then decides the values every
        // later query sees; this class never refreshes the cache.
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    public static float getDensity(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1570, new Class[]{Context.class}, float.class);
        if (proxyResult.isSupported) {
            return (Float) proxyResult.result;
        }
        // Must run before the field is read, since the cache may still be null.
        initDisplayMetrics(context);
        return displayMetrics.density;
    }

    public static int dpToPx(final Activity activity, final float dp) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity, dp}, null,
                changeQuickRedirect, true, 1577, new Class[]{Activity.class, float.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Filled from the window's default display on every call rather than taken from the shared
        // cache.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Adding 0.5 before the int cast rounds half up for non-negative results: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, so 28 px. The cast then truncates toward zero.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static int dpToPx(final Context context, final float dp) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, dp}, null,
                changeQuickRedirect, true, 1578, new Class[]{Context.class, float.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Same rounding as the Activity overload, but the density comes from the context's
        // resources.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(final Activity activity, final float px) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity, px}, null,
                changeQuickRedirect, true, 1579, new Class[]{Activity.class, float.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Divides by density and rounds the same way: 100 px at density 3 gives 33.33 + 0.5 =
        // 33.83, cast to 33 dp.
        return (int) (px / displayMetrics.density + 0.5f);
    }

    public static int pxToDp(final Context context, final float px) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, px}, null,
                changeQuickRedirect, true, 1580, new Class[]{Context.class, float.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Same as the Activity overload, with density taken from the context's resources.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Pair<Integer, Integer> getScreenSize(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1571, new Class[]{Context.class}, Pair.class);
        if (proxyResult.isSupported) {
            return (Pair<Integer, Integer>) proxyResult.result;
        }
        initDisplayMetrics(context);
        // Width comes first in the pair and height second, both in pixels from the cached metrics.
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getScreenWidth(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1572, new Class[]{Context.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        initDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1573, new Class[]{Context.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        initDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    public static int getShorterSide(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1574, new Class[]{Context.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Both sides come from the cached metrics, so the result follows whatever orientation was
        // stored at initialization; for 1080 by 2340 the shorter side is 1080.
        final int width = getScreenWidth(context);
        final int height = getScreenHeight(context);
        return width < height ? width : height;
    }

    public static int getLongerSide(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1575, new Class[]{Context.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        final int width = getScreenWidth(context);
        final int height = getScreenHeight(context);
        return width > height ? width : height;
    }

    public static float getScreenRatio(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1576, new Class[]{Context.class}, float.class);
        if (proxyResult.isSupported) {
            return (Float) proxyResult.result;
        }
        final float height = getScreenHeight(context);
        final float width = getScreenWidth(context);
        // Height over width as a float, so a 1080 by 2340 screen gives about 2.17; a zero width
        // yields infinity or NaN rather than an exception.
        return height / width;
    }

    public static int getIdentifiedDimension(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                1581, new Class[]{Context.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // The resource name, type and package are decoded at runtime; getIdentifier returns 0 when
        // no such resource exists.
        final int resourceId = context.getResources().getIdentifier(StringDecoder.decode(new byte[] {  }, 83), StringDecoderAlt.decode(new byte[] {  }, 57), StringDecoder.decode(new byte[] {  }, 39));
        // A missing resource is reported as -1. Otherwise getDimensionPixelSize converts to whole
        // pixels, rounding and keeping any non-zero size at least one pixel.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : -1;
    }

    public static int getDimensionPixelSize(final Context context, final int resourceId) {
        final PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, resourceId}, null,
                changeQuickRedirect, true, 1582, new Class[]{Context.class, int.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Unlike getIdentifiedDimension, this does not check the id first, so an unknown id makes
        // the resources call throw Resources.NotFoundException.
        return context.getResources().getDimensionPixelSize(resourceId);
    }
}
