package com.evladex.officetalk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
