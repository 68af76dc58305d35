package com.calsavan.sugarwod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calsavan.sugarwod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1204;
  public static final String VERSION_NAME = "6.6.6";
  // Fields from build type: release
  public static final String ROOT_API_SERVER_URL = "https://app.example";
  public static final String ROOT_PARSE_SERVER_URL = "https://android.example";
  public static final String ROOT_WEB_UI_URL = "https://app.example";
}
