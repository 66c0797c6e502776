package com.solroria.restaurantapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.solroria.sample_restaurant_production";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1679302878;
  public static final String VERSION_NAME = "1679302878";
}
