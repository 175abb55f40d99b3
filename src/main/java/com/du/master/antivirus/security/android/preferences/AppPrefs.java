/*
 * Persists the app's settings and throttling state in one private SharedPreferences file,
 * antivirus.preferences. Typed put and get helpers write each value with its own commit and read
 * it back with a fixed default. Named wrappers cover status, first run and last scan time. Static
 * methods, which take a Context on each call, keep an interstitial show time, show counter and
 * reload flag, plus a notification show time, in the same file. The two isTimeTo methods decide
 * whether enough seconds have passed and record the new time themselves when they answer yes, so
 * call them only when ready to show.
 */
package com.du.master.antivirus.security.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPrefs {

    /**
     * Every method opens this same file, so instance and static helpers see each other's keys; a
     * key written as one type must be read back as that type, or SharedPreferences throws
     * ClassCastException.
     */
    private static final String AV_PREFERENCES = "antivirus.preferences";

    private static final String SHARED_PREFS_STATUS = "SHARED_PREFS_STATUS";
    private static final String SHARED_PREFS_FIRST_TIME_RUN = "SHARED_PREFS_FIRST_TIME_RUN";
    private static final String SHARED_PREFS_SCAN_TIME = "SHARED_PREFS_SCAN_TIME";
    private static final String SHARED_PREFS_COUNTER = "SHARED_PREFS_COUNTER";
    private static final String SHARED_PREFS_TIME = "SHARED_PREFS_TIME";
    private static final String SHARED_PREFS_RELOAD_FLAG = "SHARED_PREFS_RELOAD_FLAG";
    private static final String SHARED_PREFS_NOTIFICATON_TIME = "SHARED_PREFS_NOTIFICATION_TIME";

    public static final int NO_THREATS_FOUND = 0;

    public static final String STATUS_OK = "STATUS_OK";
    public static final String STATUS_WARNING = "STATUS_WARNING";
    public static final String STATUS_ERROR = "STATUS_ERROR";

    /**
     * Public so callers can store the sort order with putIntValue; getIntValue yields
     * SORT_BY_APP_NAME (0) when nothing was saved.
     */
    public static final String SHARED_PREFS_SORT_BY = "SHARED_PREFS_SORT_BY";
    public static final int SORT_BY_APP_NAME = 0;
    public static final int SORT_BY_TOTAL_SIZE = 1;

    // 259200
    // 86400 = 24 hours
    // 3 days --> 3 * 86400
    private static final float TIME_MAX_SINCE_SCAN_S = 3 * 86400;

    /**
     * Holds the instance built by getInstance; the public constructor below makes separate
     * instances that share only the preferences file.
     */
    private static AppPrefs instance = null;
    private Context context;

    private AppPrefs() {
        super();
    }

    /**
     * Keeps the Context from the first call only; contexts passed on later calls are ignored.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs();
            instance.context = context;
        }
        return instance;
    }

    public AppPrefs(Context context) {
        super();
        this.context = context;
    }

    /**
     * commit writes synchronously before returning, so a read straight after sees the new value.
     */
    public void putLongValue(String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Returns 0 for a key never written, so a stored 0 and a missing key look the same.
     */
    public long getLongValue(String key) {
        return context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public void putIntValue(String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntValue(String key) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public void putStringValue(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as the empty string; the overload below lets the caller pick another
     * default.
     */
    public String getStringValue(String key) {
        return context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    public String getStringValue(String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    public void putBooleanValue(String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as false.
     */
    public boolean getBooleanValue(String key) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public void putFloatValue(String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloatValue(String key) {
        return context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE).getFloat(key, 0);
    }

    public void setStatus(String status) {
        putStringValue(SHARED_PREFS_STATUS, status);
    }

    /**
     * Returns the empty string until setStatus has run, not one of the STATUS_ constants.
     */
    public String getStatus() {
        return getStringValue(SHARED_PREFS_STATUS);
    }

    public void setFirstRun(boolean status) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putBoolean(SHARED_PREFS_FIRST_TIME_RUN, status);
        edit.commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first run until setFirstRun(false) is stored.
     */
    public boolean getFirstRun() {
        return context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE).getBoolean(
                SHARED_PREFS_FIRST_TIME_RUN, true);
    }

    /**
     * getLongTimeSinceScan compares this value with System.currentTimeMillis, so it must be in
     * epoch milliseconds.
     */
    public void setScanTime(long time) {
        SharedPreferences pref = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong(SHARED_PREFS_SCAN_TIME, time);
        edit.commit();
    }

    /**
     * A missing scan time defaults to now, giving a difference near zero, so a device that never
     * scanned reports false. Example: a scan 4 days ago gives 345600 s, above 259200, so true.
     */
    public boolean getLongTimeSinceScan() {
        SharedPreferences sp = context.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        // get the last scan time
        long lastTime = sp.getLong(SHARED_PREFS_SCAN_TIME, System.currentTimeMillis());
        // get the duration between now and the last scan
        float timeDiffInSeconds = (System.currentTimeMillis() - lastTime) / 1000.0F;
        return (timeDiffInSeconds > TIME_MAX_SINCE_SCAN_S);
    }

    /**
     * Clears the count that isTimeToShowInterstitial compares with capTimes; without it the count
     * only grows and shows stop once it reaches the cap.
     */
    public static void resetInterstitialShowCounter(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor spe = sp.edit();
        // set back to 0
        spe.putInt(SHARED_PREFS_COUNTER, 0);
        spe.commit();
    }

    /**
     * Called only after a show is approved, so the counter tracks approved shows.
     */
    private static void incrementInterstitialShowCounter(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        int count = sp.getInt(SHARED_PREFS_COUNTER, 0);
        Editor spe = sp.edit();
        count++;
        spe.putInt(SHARED_PREFS_COUNTER, count);
        spe.commit();
    }

    private static void saveInterstitialShowTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor spe = sp.edit();
        // save the time now
        spe.putLong(SHARED_PREFS_TIME, System.currentTimeMillis());
        spe.commit();
    }

    private static void setInterstitialReloadFlag(boolean status, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor spe = sp.edit();
        // save the reload flag
        spe.putBoolean(SHARED_PREFS_RELOAD_FLAG, status);
        spe.commit();
    }

    /**
     * Defaults to true until a declined interstitial check has written the flag.
     */
    public static boolean getInterstitialReloadFlag(Context ctx) {
        return ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE).getBoolean(
                SHARED_PREFS_RELOAD_FLAG, true);
    }

    /**
     * Determines whether an interstitial ad may be displayed now, based on the
     * time since the last display and the number of times already shown.
     *
     * @param capInSeconds - interval cap
     * @param showFirstTime - show when its first time
     * @param capTimes - max number of times this can be shown
     * @param ctx - context used to access the preferences
     * @return true if the interstitial may be shown
     */
    public static boolean isTimeToShowInterstitial(
            float capInSeconds,
            boolean showFirstTime,
            int capTimes,
            Context ctx) {
        boolean result = false;

        SharedPreferences sp = ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        // get the last time interstitial was shown
        long lastTime = sp.getLong(SHARED_PREFS_TIME, 0);
        // This counter rises only through approved shows here and falls only through
        // resetInterstitialShowCounter.
        int count = sp.getInt(SHARED_PREFS_COUNTER, 0);

        // With no stored time and showFirstTime false, only the current time is saved: the call
        // returns false, the counter is unchanged, and the earliest show comes capInSeconds later.
        // With showFirstTime true, a stored 0 makes the difference the whole epoch in seconds,
        // which exceeds any realistic cap.
        if (!showFirstTime && lastTime == 0) {
            // save the first time
            saveInterstitialShowTime(ctx);

        } else {

            // get the duration between now and the last interstitial was
            // shown
            float timeDiffInSeconds = (System.currentTimeMillis() - lastTime) / 1000.0F;

            // the interval and the number of times allow for showing of an
            // interstitial
            if (timeDiffInSeconds > capInSeconds && count < capTimes) {
                // save the new time
                saveInterstitialShowTime(ctx);
                // increment the counter
                incrementInterstitialShowCounter(ctx);

                result = true;

            } else if (count + 1 >= capTimes) {
                // next counter would exceed the max, set reload flag to
                // false
                setInterstitialReloadFlag(false, ctx);
            } else {
                // otherwise always reload
                setInterstitialReloadFlag(true, ctx);
            }
        }
        // Only declined calls write the reload flag; approved ones leave it as it was. Example:
        // capTimes 3, cap 60 s, last show 30 s ago; a count of 2 gives 2 + 1 >= 3 and stores
        // false, a count of 0 stores true.
        return result;
    }

    private static void saveNotificationShowTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        Editor spe = sp.edit();
        // save the time now
        spe.putLong(SHARED_PREFS_NOTIFICATON_TIME, System.currentTimeMillis());
        spe.commit();
    }

    /**
     * Here the first call always declines and only records the time, regardless of any
     * showFirstTime choice. Later, each call more than capInSeconds after the stored time returns
     * true and moves the stored time to now. Example: cap 3600, last shown 2 h ago, 7200 > 3600,
     * true.
     */
    public static boolean isTimeToShowNotification(float capInSeconds, Context ctx) {
        boolean result = false;

        SharedPreferences sp = ctx.getSharedPreferences(AV_PREFERENCES, Context.MODE_PRIVATE);
        // get the last time notification was shown
        long lastTime = sp.getLong(SHARED_PREFS_NOTIFICATON_TIME, 0);

        if (lastTime == 0) {
            // save the first time
            saveNotificationShowTime(ctx);

        } else {

            // get the duration between now and the last notification was
            // shown
            float timeDiffInSeconds = (System.currentTimeMillis() - lastTime) / 1000.0F;

            // the interval will allow for showing of a notification
            if (timeDiffInSeconds > capInSeconds) {

                // save the new time
                saveNotificationShowTime(ctx);
                result = true;
            }
        }
        return result;
    }
}
