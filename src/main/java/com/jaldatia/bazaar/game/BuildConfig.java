package com.jaldatia.bazaar.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.jaldatia.bazaar.game";
  public static final String GAMEHUB_VERSION = "1.0.0-alpha-4";
}
