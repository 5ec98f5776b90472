package com.norbera.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
        @Deprecated
        public static final String APPLICATION_ID = "com.norbera.common";
        public static final String BUILD_TYPE = "release";
        public static final boolean DEBUG = false;
        public static final String FLAVOR = "normal";
        public static final String LIBRARY_PACKAGE_NAME = "com.norbera.common";
        public static final int VERSION_CODE = 10;
        public static final String VERSION_NAME = "1.9";
}
