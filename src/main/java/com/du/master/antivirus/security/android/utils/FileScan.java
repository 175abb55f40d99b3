/*
 * Matches only the file's name, not its directory, exactly against blacklisted_files, so a listed
 * name matches in any folder.
 */
package com.du.master.antivirus.security.android.utils;

import android.content.Context;

import com.du.master.antivirus.security.android.R;

import java.io.File;
import java.util.Arrays;

public class FileScan {

    public static  boolean isBlackListed(Context context, File file) {
        String[] blacklist = context.getResources().getStringArray(R.array.blacklisted_files);
        String fileName = file.getName();
        return Arrays.asList(blacklist).contains(fileName);

    }
}
