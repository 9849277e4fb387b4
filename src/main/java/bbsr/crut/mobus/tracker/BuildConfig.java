package bbsr.crut.mobus.tracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bbsr.crut.mobus.tracker";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210140;
  public static final String VERSION_NAME = "3.8";
}
