package com.ixvoria.zime;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixvoria.zime";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6031;
  public static final String VERSION_NAME = "2.5.0";
  public static final boolean DEBUG_MODE = false;
  public static final boolean ENABLE_TRACKING = true;
}
