package com.talrotor.talrotorApp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrotor.talrotorApp";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "37433541373444";
  public static final String OAK = "YOUR_APP_KEY";
  public static final String VERSION_NAME = "2.2.4";
  public static final int VERSION_CODE = 228;
}
