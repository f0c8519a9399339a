package com.bririnex.gatesonic;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
