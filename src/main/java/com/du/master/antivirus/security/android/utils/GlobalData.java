package com.du.master.antivirus.security.android.utils;

public class GlobalData {

    // tag used for debug logging
    public static String DEBUG_TAG = "AV_PROTOOL";
}
