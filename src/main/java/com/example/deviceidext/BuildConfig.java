package com.example.deviceidext;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
