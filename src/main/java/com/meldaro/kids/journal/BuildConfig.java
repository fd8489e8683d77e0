package com.meldaro.kids.journal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String GOOGLE_PLAY_ADDRESS = "";
  public static final String APPLICATION_ID = "com.meldaro.kids.neposeda";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "neposeda";
  public static final int VERSION_CODE = 158;
  public static final String VERSION_NAME = "2.4.0";
  public static final boolean LANGUAGE_SELECTION = false;
  public static final boolean BUILT_IN_CATALOG = true;
  public static final boolean DISNEY = false;
  public static final boolean FEATURING = false;
  public static final boolean HAS_PROGRESS = true;
  public static final boolean HIDE_FAB = false;
  public static final boolean HIDE_PRICE = false;
  public static final String SCHOOL_PROMO_ID = "";
}
