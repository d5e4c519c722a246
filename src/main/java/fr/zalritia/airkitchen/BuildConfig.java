package fr.zalritia.airkitchen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.zalritia.airkitchen.es.prod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ak";
  public static final int VERSION_CODE = 530050004;
  public static final String VERSION_NAME = "5.30.5";
}
