package com.allevo.apps.lockscreenzip;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
