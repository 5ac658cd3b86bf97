package com.elrito.zdnet;

public final class BuildConfig {
  public static final Boolean DISTRIBUTION = Boolean.valueOf("true");
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elrito.zdnet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "distribution";
  public static final int VERSION_CODE = 147;
  public static final String VERSION_NAME = "3.0.23";
  /** Site address; the JVM system property app.baseUrl points the app at another host. */
  public static final String BASE_URL = System.getProperty("app.baseUrl", "https://www.zdnet.com");
}
