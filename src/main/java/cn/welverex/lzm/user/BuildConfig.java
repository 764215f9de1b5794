package cn.welverex.lzm.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean IS_DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.welverex.lzm.user";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_HASH = "7a946da";
  public static final String MODULE_NAME = "用户信息";
  public static final boolean IS_BUILD_MODULE = false;
}
