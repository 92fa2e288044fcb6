package com.dravanex.normalscale;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dravanex.normalscale";
  public static final String BUILD_TYPE = "release";
}
