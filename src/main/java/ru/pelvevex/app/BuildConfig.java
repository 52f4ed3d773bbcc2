package ru.pelvevex.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.pelvevex.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 234;
    public static final String VERSION_NAME = "0.72.3";
}
