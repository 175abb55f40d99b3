/*
 * Static helpers that read the context's display metrics to return the screen size in pixels or
 * dp, the density dpi, and dp/px conversions rounded to whole numbers.
 */
package com.ralvimex.demo.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenTools {
	/**
	 * None of the methods here assign these fields.
	 */
	public static int statusBarHeight;
	public static int DensityDpi;
	public static int ScreenWidth_px;
	public static int ScreenHeight_px;
	public static int ScreenWidth_dp;
	public static int ScreenHeight_dp;
	public static int GetIntScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	public static int GetIntScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	
	public static int GetDPScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = context.getResources().getDisplayMetrics().density;
		// Divides pixels by density and adds 0.5 before truncating, so 1080 px at density 3.0
		// gives 360 dp, and 1081 px gives 360 as well.
		return (int) (dm.widthPixels / scale + 0.5f);
	}
	public static int GetDPScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dm.heightPixels / scale + 0.5f);
	}

	public static int GetDensityDpi(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.densityDpi;
	}
	
	/**
	 * Rounds to the nearest whole pixel: 10.3 dp at density 1.5 returns 15.
	 */
	public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The rounded value is cast back to float, so callers never get a fractional result.
        return (int) (dpValue * scale + 0.5f);
    }
	/**
	 * Rounds to the nearest whole dp the same way: 15 px at density 1.5 returns 10.
	 */
	public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
