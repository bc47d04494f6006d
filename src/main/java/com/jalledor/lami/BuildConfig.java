package com.jalledor.lami;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalledor.lami";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "0.4.4";
  public static final String SERVER_URL = "http://app.service-host.example/data/";
  public static final boolean DEBUG_LOG = false;
  public static final boolean USE_3D_MAP = false;
  public static final String CHANNEL = "site";
  public static final String IMAGE_URL = "http://app.service-host.example/data/";
}
