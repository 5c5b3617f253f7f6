package com.dalvoza.ink;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String PACKAGE_NAME = "com.dalvoza.ink";
  public static final int BUILD_NUMBER = 0;
  public static final String BUILD_TYPE = "debug";
  public static final String BUILD_TIME = "2014-08-11T08:05Z";
  public static final String GIT_BRANCH = "";
  public static final String GIT_SHA = "";

  public static final String FLAVOR = "allAbi";
  public static final int VERSION_CODE = 2020024000;
  public static final String VERSION_NAME = "2.4.0-dev-0";
  public static final String PROVIDER_AUTHORITY = "com.dalvoza.ink.provider";
}
