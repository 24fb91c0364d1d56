package com.quamevan.tv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quamevan.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bbs";
  public static final int VERSION_CODE = 88888888;
  public static final String VERSION_NAME = "88888888";
  public static final String CHANNEL_NAME = "1043";
  public static final String PLATFORM = "android_tv";
}
