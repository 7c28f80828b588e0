package com.dorvira.android.ytn;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorvira.android.ytn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.0.0.6";
  public static final int VERSION_CODE = 4006;
}
