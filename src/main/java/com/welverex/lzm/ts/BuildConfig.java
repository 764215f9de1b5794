package com.welverex.lzm.ts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.welverex.lzm.ts";
  public static final String BUILD_TYPE = "release";
  public static final String MODULE_NAME="小型服务";
  public static final String BUILD_HASH="4bc8172";
  public static final boolean IS_DEBUG=false;
  public static final boolean IS_BUILD_MODULE=false;
}
