package com.talleria.fretest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
