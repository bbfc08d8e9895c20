package de.renmezo.oasisplayer;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String EXOPLAYER_VERSION = "Versions@45634583.exoplayer";
    public static final String LIBRARY_PACKAGE_NAME = "de.renmezo.oasisplayer";
    public static final String VERSION_NAME = "18.3.3";
}
