package com.jalretia.drive;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.jalretia.drive";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "Drive";

  public static final int VERSION_CODE = 49;

  public static final String VERSION_NAME = "1.4.2_release";

  public static final String VARIANT = "PRODUCTION";
}
