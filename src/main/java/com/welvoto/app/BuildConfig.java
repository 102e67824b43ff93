package com.welvoto.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.welvoto.app.dev";
  public static final String BUILD_TYPE = "debug";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String VERSION_NAME = "0.4.51-dev";
  public static final int VERSION_CODE = 55;
  public static final String SUPABASE_URL = "https://project-ref.example";
  public static final String SUPABASE_CHAVE = "SUPABASE_PUBLISHABLE_KEY_PLACEHOLDER";
  public static final String ATUALIZACOES = "https://project-ref.example/storage/v1/object/public/android";
}
