package hk.org.ha.telerehab;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hk.org.ha.telerehab";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String VERSION_NAME = "1.5";
  public static final int VERSION_CODE = 7;
}
