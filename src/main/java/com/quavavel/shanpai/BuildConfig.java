package com.quavavel.shanpai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
