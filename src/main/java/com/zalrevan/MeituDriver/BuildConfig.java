package com.zalrevan.MeituDriver;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
