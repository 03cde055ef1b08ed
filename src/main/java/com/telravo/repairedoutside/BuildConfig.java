package com.telravo.repairedoutside;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telravo.repairedoutside";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 12500;
  public static final String VERSION_NAME = "1.25.0";
  public static final int OCFT_WORK_ENV = 0;
  public static final int OCFT_LOG_CONFIG = 0;
  public static final int OCFT_SAFE_CONFIG = 1;
  public static final String OCFT_IXREZA_APPID = "YOUR_IXREZA_APP_ID";
  public static final String OCFT_APPID = "YOUR_APP_ID";
  public static final String OCFT_HOST_URL = "https://host.example";
  public static final String OCFT_WEBVIEW_HOST_URL = "https://host.example/repairedOutside_h5/index.html#";
  public static final String OCFT_UPGRADE_URL = "https://upgrade.example";
  public static final boolean MONKEY_TEST = false;
}
