/*
 * Exposes BuildConfig values as static checks for variant-specific behavior. Some checks read a
 * boolean flag directly. The others compare FLAVOR with a fixed name, so their results depend only
 * on that string.
 */
package com.meldaro.kids.journal.build;

import com.meldaro.kids.journal.BuildConfig;

public final class Build {

  public static boolean IS_CLASSMAG() {
    return BuildConfig.FEATURING;
  }

  public static boolean IS_JOURNAL() {
    return BuildConfig.FLAVOR.equals("journal");
  }

  public static boolean IS_DIBICAST() {
    return BuildConfig.FLAVOR.equals("bibicast");
  }

  public static boolean IS_PONY() {
    return BuildConfig.DISNEY;
  }

  public static boolean IS_TALES() {
    return BuildConfig.FLAVOR.equals("tales");
  }

  public static boolean BUILT_IN_CATALOG() {
    return BuildConfig.BUILT_IN_CATALOG;
  }

  public static boolean HAS_PROGRESS() {
    return BuildConfig.HAS_PROGRESS;
  }

  public static boolean HIDE_PRICE() {
    return BuildConfig.HIDE_PRICE;
  }
}
