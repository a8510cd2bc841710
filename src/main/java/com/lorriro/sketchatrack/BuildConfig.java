package com.lorriro.sketchatrack;

/**
 * A class to expose generated values at compile time for use in main application code.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.lorriro.sketchatrack";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 185;
  public static final String VERSION_NAME = "2.12.0";
}
