package dev.android.space;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dev.android.space";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.1.12.0f";
  public static final int VERSION_CODE = 20;
}
