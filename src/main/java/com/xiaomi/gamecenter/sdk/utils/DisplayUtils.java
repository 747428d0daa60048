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
    private static DisplayMetrics displayMetrics;
    // Hot-patch hook: when a patch supports a method, its result is returned instead.
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void initDisplayMetrics(final Context context) {
        if (PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true, 1569,
                new Class[]{Context.class}, void.class).a) {
            return;
        }
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    public static float getDensity(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1570, new Class[]{Context.class}, float.class);
        if (proxyResult.a) {
            return (Float) proxyResult.b;
        }
        initDisplayMetrics(context);
        return displayMetrics.density;
    }

    public static int dpToPx(final Activity activity, final float dp) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{activity, new Float(dp)}, null,
                changeQuickRedirect, true, 1577, new Class[]{Activity.class, float.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static int dpToPx(final Context context, final float dp) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context, new Float(dp)}, null,
                changeQuickRedirect, true, 1578, new Class[]{Context.class, float.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(final Activity activity, final float px) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{activity, new Float(px)}, null,
                changeQuickRedirect, true, 1579, new Class[]{Activity.class, float.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (px / displayMetrics.density + 0.5f);
    }

    public static int pxToDp(final Context context, final float px) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context, new Float(px)}, null,
                changeQuickRedirect, true, 1580, new Class[]{Context.class, float.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Pair<Integer, Integer> getScreenSize(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1571, new Class[]{Context.class}, Pair.class);
        if (proxyResult.a) {
            return (Pair<Integer, Integer>) proxyResult.b;
        }
        initDisplayMetrics(context);
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getScreenWidth(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1572, new Class[]{Context.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        initDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1573, new Class[]{Context.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        initDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    public static int getShorterSide(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1574, new Class[]{Context.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        final int width = getScreenWidth(context);
        final int height = getScreenHeight(context);
        return width < height ? width : height;
    }

    public static int getLongerSide(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1575, new Class[]{Context.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        final int width = getScreenWidth(context);
        final int height = getScreenHeight(context);
        return width > height ? width : height;
    }

    public static float getScreenRatio(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1576, new Class[]{Context.class}, float.class);
        if (proxyResult.a) {
            return (Float) proxyResult.b;
        }
        final float width = getScreenHeight(context);
        final float height = getScreenWidth(context);
        return width / height;
    }

    public static int getIdentifiedDimension(final Context context) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context}, null, changeQuickRedirect, true,
                1581, new Class[]{Context.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        final int resourceId = context.getResources().getIdentifier(StringDecoder.decode(new byte[] {  }, 83), StringDecoderAlt.decode(new byte[] {  }, 57), StringDecoder.decode(new byte[] {  }, 39));
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : -1;
    }

    public static int getDimensionPixelSize2(final Context context, final int resourceId) {
        final PatchProxyResult proxyResult = PatchProxy.a(new Object[]{context, new Integer(resourceId)}, null,
                changeQuickRedirect, true, 1582, new Class[]{Context.class, int.class}, int.class);
        if (proxyResult.a) {
            return (Integer) proxyResult.b;
        }
        return context.getResources().getDimensionPixelSize(resourceId);
    }
}
