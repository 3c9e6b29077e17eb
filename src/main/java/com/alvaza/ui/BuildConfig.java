package com.alvaza.ui;

/**
 * 자동 생성된 클래스, 수정하지 마시오.
 * 
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.alvaza.ui";
  public static final String[] PACKAGE_ARRAY = { "com.alvaza.ui" };

  @Deprecated
  public static final String APPLICATION_ID = "com.alvaza.ui";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0.0";

  public static final String SERVER_ADDRESS = "http://203.0.113.1:52001/";
}
