package com.talrovo.cordovaplugin;

/**
 * Filled in by the build from the Maven property build.type (debug unless -Dbuild.type=release).
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "${build.type}";
}
