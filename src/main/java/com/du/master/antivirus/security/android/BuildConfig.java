package com.du.master.antivirus.security.android;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
