package com.melrolia.fqc.child;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
