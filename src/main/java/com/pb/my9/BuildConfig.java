package com.pb.my9;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
