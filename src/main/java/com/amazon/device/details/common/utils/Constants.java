package com.amazon.device.details.common.utils;

/**
 * Class that holds constants used across the service.
 */
public final class Constants {
    /**
     * The char sequence used as the default value for a system property.
     */
    static final String PROPERTY_DEFAULT_VALUE = "";

    /**
     * The system property key for the oem model.
     */
    static final String OEM_MODEL_PROPERTY = "ro.nrdp.oemmodel";

    /**
     * The default value for the oem model is 0_0.
     */
    static final String OEM_MODEL_DEFAULT_VALUE = "0_0";

    /**
     * Start of every log tag in this package, e.g. "DDComm_" plus "SystemPropUtils".
     */
    static final String TAG_PREFIX = "DDComm_";

    private Constants(){
        // To prevent subclassing and instance creation.
    }
}
