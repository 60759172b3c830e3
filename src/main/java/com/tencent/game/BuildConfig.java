package com.tencent.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.driver.sixlpjb3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sixlpj";
  public static final int VERSION_CODE = 10259;
  public static final String VERSION_NAME = "10259.01.08";
  public static final String SPREADCODE = "";
  public static final int OPENPUSH = 0;
  public static final String CHANNEL = "";
  public static final String DOMAIN = "https://service.example:8085";
}
