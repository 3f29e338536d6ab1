package com.galrolin.iptv;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.galrolin.iptv.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phone";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "0.8.10";
  public static final boolean DEBUG = false;
  public static final boolean USE_KEYSTORE_STORE = true;
  public static final boolean USE_PBKDF2_FALLBACK = false;
}
