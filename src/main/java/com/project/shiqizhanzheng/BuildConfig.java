package com.project.shiqizhanzheng;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
