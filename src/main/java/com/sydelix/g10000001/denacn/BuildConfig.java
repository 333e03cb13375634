package com.sydelix.g10000001.denacn;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sydelix.g10000001.denacn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.5.0";
  public static final int VERSION_CODE = 540;
}
