package com.lanbera.instatv.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
