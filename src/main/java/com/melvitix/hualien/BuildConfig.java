package com.melvitix.hualien;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
