package com.privoza.official;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.privoza.official";
  public static final boolean DEBUG =
      Boolean.parseBoolean("false")
  ;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skin37Mobile";
  // Fields from build type: release
  public static final String BUILD_TIME = "20240829_182914";
  public static final String GIT_SHA = "48ce6ddcd";
}
