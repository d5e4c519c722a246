package com.alnolix.pclservice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.alnolix.pclservice";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "2.12.01";
  public static final String LibraryTag = "PCLSERVICELIB";
  public static final String FLAVOR = "full";
  public static final String VersionAddon = "1.22.01";
  public static final Boolean isTestVersion = false;
  public static final Long LimitTimeUsed = 1616517599857L;
}
