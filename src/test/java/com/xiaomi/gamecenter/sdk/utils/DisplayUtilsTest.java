/*
 * Runs DisplayUtils on a fixed 320 by 480 dp portrait screen at xhdpi, so every expected pixel
 * value follows from a density of 2. A second test shows that a patch overrides only the methods
 * whose numbers it holds.
 */
package com.xiaomi.gamecenter.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.xiaomi.gamecenter.sdk.Patch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-port-xhdpi")
public class DisplayUtilsTest {

    @After
    public void removePatch() {
        DisplayUtils.changeQuickRedirect = null;
    }

    @Test
    public void convertsAndMeasuresTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(2f, DisplayUtils.getDensity(context), 0f);
        // 10.3 dp times 2 is 20.6, which comes out as 21, for an Activity and for a plain Context
        // alike.
        assertEquals(21, DisplayUtils.dpToPx(activity, 10.3f));
        assertEquals(21, DisplayUtils.dpToPx(context, 10.3f));
        assertEquals(5, DisplayUtils.pxToDp(activity, 10f));
        // 9 px over 2 is 4.5, which comes out as 5, so the result is rounded and not truncated.
        assertEquals(5, DisplayUtils.pxToDp(context, 9f));
        // 320 and 480 dp times 2 give 640 by 960 px.
        assertEquals(new Pair<>(640, 960), DisplayUtils.getScreenSize(context));
        assertEquals(640, DisplayUtils.getScreenWidth(context));
        assertEquals(960, DisplayUtils.getScreenHeight(context));
        assertEquals(640, DisplayUtils.getShorterSide(context));
        assertEquals(960, DisplayUtils.getLongerSide(context));
        // The ratio is the longer side over the shorter: 960 / 640 = 1.5.
        assertEquals(1.5f, DisplayUtils.getScreenRatio(context), 0.0001f);
        // The platform icon size, converted to pixels at density 2.
        assertEquals(96, DisplayUtils.getDimensionPixelSize(context, android.R.dimen.app_icon_size));
        // the resource's name is a hidden string: not found here
        assertEquals(-1, DisplayUtils.getIdentifiedDimension(context));
    }

    @Test
    public void aPatchThatSupportsAMethodAnswersForIt() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayUtils.changeQuickRedirect = new Patch().with(1572, 1080).with(1573, 1920);
        assertEquals(1080, DisplayUtils.getShorterSide(context));
        assertEquals(1920, DisplayUtils.getLongerSide(context));
        // The patch has no entry for density, so it is still computed from the screen.
        assertEquals(2f, DisplayUtils.getDensity(context), 0f);
    }
}
