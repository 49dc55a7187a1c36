package com.amazon.device.details.utils;

/**
 * A class that holds static constant strings.
 * It is a utility class and cannot be instantiated.
 */
public final class Constants {

    /** Prefix for log tags. */
    public static final String TAG_PREFIX = "DDC_";

    /** The action string of the intent used to send property updates. */
    public static final String PROPERTY_UPDATE_INTENT_ACTION = "com.amazon.device.details.PROPERTY_UPDATE";

    /** The name of the Naatyam property cache. */
    public static final String NAATYAM_PROPERTY_CACHE = "naatyamProperties";

    /** The key of the data cached flag. */
    public static final String IS_DATA_CACHED = "_isDataCached";

    /** Jackson SDK feature name. */
    public static final String FEATURE_JACKSON = "com.fireos.sdk.jackson";

    /** The NaatyamLibrary SDK feature name. */
    public static final String FEATURE_NAATYAM_LIBRARY = "com.fireos.sdk.naatyamlib";

    /** The action string of the intent used to send policy updates. */
    public static final String POLICY_UPDATE_INTENT_ACTION = "com.amazon.naatyam.POLICY_UPDATE";

    /** The action string of the boot completed intent. */
    public static final String BOOT_COMPLETED_INTENT_ACTION = "android.intent.action.BOOT_COMPLETED";

    /** The property key 'domain'. */
    public static final String DOMAIN = "domain";

    /** The key to access properties. */
    public static final String PROPERTIES = "properties";

    /** The key of the cache update flag. */
    public static final String SHOULD_FORCE_UPDATE_CACHE = "shouldForceUpdateCache";

    /** To prevent instantiation. */
    private Constants() {
    }
}
