package com.amazon.device.details.utils;

/**
 * A utility class with final static notification constants.
 */
public final class NotificationConstants {

    /** The Cache Updation notification ID.*/
    public static final int CACHE_UPDATION_NOTIFICATION_ID = 1500;

    /** To prevent instantiation.*/
    private NotificationConstants() {
    }
}
