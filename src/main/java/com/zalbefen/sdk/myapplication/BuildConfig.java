package com.zalbefen.sdk.myapplication;

/**
 * The app's build constants, which MiAppApplication reads by reflection.
 */
public final class BuildConfig {
    public static final String APP_ID = "2882303761500000001";
    public static final String APP_KEY = "5500000000001";
    public static final String ORIENTATION = "landscape";
}
