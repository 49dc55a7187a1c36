package com.amazon.device.details.utils;

/**
 * A utility class for path constants.
 * It is a utility class and cannot be instantiated.
 */
public final class PathConstants {

    /** Path to get properties. */
    public static final String GET_PROPERTIES_PATH = "get_properties";

    /** To prevent instantiation. */
    private PathConstants() {
    }
}
