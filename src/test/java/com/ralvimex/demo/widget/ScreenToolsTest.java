/*
 * Checks the dp and px conversions and the screen sizes in ScreenTools by setting the display
 * metrics' density and pixel sizes directly.
 */
package com.ralvimex.demo.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenToolsTest {

    @Test
    public void conversionsKeepOrRoundTheHalf() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dm.density = 1.5f;
        // dp <-> px are rounded to whole values.
        assertEquals(15f, ScreenTools.dip2px(context, 10.3f), 0.001f);
        assertEquals(10f, ScreenTools.px2dip(context, 15), 0.001f);
        // The screen size in dp is rounded to the nearest whole dp.
        dm.density = 2.75f;
        dm.widthPixels = 1080;
        dm.heightPixels = 1925;
        assertEquals(1080, ScreenTools.GetIntScreenWidth(context));
        // 1080 ÷ 2.75 = 392.7, rounded to 393; 1925 ÷ 2.75 = 700 exactly.
        assertEquals(393, ScreenTools.GetDPScreenWidth(context));
        assertEquals(700, ScreenTools.GetDPScreenHeight(context));
    }
}
