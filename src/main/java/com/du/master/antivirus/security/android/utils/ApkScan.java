/*
 * Reports whether a package name exactly and case-sensitively matches an entry of
 * blacklisted_apps, which is reread from resources each call.
 */
package com.du.master.antivirus.security.android.utils;

import android.content.Context;

import com.du.master.antivirus.security.android.R;

import java.util.Arrays;

public class ApkScan {

    public static boolean isBlackListed(Context context, String pckName) {
        String[] blacklist = context.getResources().getStringArray(R.array.blacklisted_apps);
        return Arrays.asList(blacklist).contains(pckName);

    }
}
