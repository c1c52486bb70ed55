package com.cyrelia.common.ui.sqmobile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.cyrelia.common.ui.sqmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skin37Mobile";
  public static final String BUILD_TIME = "20240829_182914";
  public static final String GIT_SHA = "48ce6ddcd";
}
