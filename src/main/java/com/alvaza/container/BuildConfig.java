package com.alvaza.container;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.alvaza.container";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0.0";
  public static final String[] PACKAGE_ARRAY = {"com.alvaza.container", 
"com.alvaza.ui", 
"com.alvaza.core"};
  public static final String SERVER_ADDRESS = "http://203.0.113.10:52001/";
}
