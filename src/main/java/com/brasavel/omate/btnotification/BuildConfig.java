package com.brasavel.omate.btnotification;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
