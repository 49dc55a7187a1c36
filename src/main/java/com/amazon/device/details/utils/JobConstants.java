package com.amazon.device.details.utils;

/**
 * A class that holds job constants.
 * It is a utility class and cannot be instantiated.
 */

public final class JobConstants {

    /** The Cache Updation Job ID.*/
    public static final int CACHE_UPDATION_JOB_ID = 1000;

    /** To prevent instantiation.*/
    private JobConstants() {
    }
}
