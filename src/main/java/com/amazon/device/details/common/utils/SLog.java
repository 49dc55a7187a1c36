/*
 * Static pass-through to android.util.Log at info, debug and error levels; each method hands its
 * tag, message and any throwable on unchanged, and the private constructor prevents instances.
 */
package com.amazon.device.details.common.utils;

import android.util.Log;

/**
 * Logging helper used across the service; writes to the Android log.
 */
public final class SLog {

    private SLog() {
        // To prevent subclassing and instance creation.
    }

    public static void i(final String tag, final String message) {
        Log.i(tag, message);
    }

    public static void d(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void e(final String tag, final String message) {
        Log.e(tag, message);
    }

    public static void e(final String tag, final String message, final Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
