package com.amazon.device.details.common.utils;

import android.support.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.NonNull;

/**
 * Helper class for reading system properties through the hidden
 * android.os.SystemProperties class, accessed by reflection.
 */
public final class SystemPropertyUtils {

    private static final String TAG = Constants.TAG_PREFIX + "SystemPropUtils";


    // Getter method's formal parameter types - get(String, String)
    private static final Class[] GET_PARAM_TYPES = new Class[] { String.class, String.class };

    private static final Class SYSTEM_PROPERTIES_CLASS = getHiddenClass("android.os.SystemProperties");

    /**
     * Static fields initialize top to bottom, so the class and parameter types must be set before
     * this lookup runs; otherwise it finds no matching method and stays null.
     */
    @Nullable
    private static final Method GETTER = getHiddenMethod(SYSTEM_PROPERTIES_CLASS, "get", GET_PARAM_TYPES);

    private SystemPropertyUtils() {
        // prevent creating an object of this class
    }

    /**
     * This method returns value of specified system property key using SystemProperty class.
     *
     * @param key
     *            System property key. Ex.: ro.nrdp.oemkey
     * @return Value of the system property or null if not found.
     */
    @Nullable
    public static String get(@NonNull final String key) {
        String property = null;

        // Null when the class or method lookup failed at class load; every call then returns null
        // without logging.
        if (GETTER == null) {
            return null;
        }

        try {
            // The receiver is null because get is static. The default is passed along, so an unset
            // property yields it, e.g. "0_0" for the OEM model, not null.
            property = (String) GETTER.invoke(null, key, getDefaultValue(key));

        } catch (IllegalAccessException | InvocationTargetException e) {
            // On failure property stays null, so callers get null rather than the default.
            SLog.e(TAG, "Failed to read the system property due to:", e);
        }

        return property;
    }

    /**
     * Returns the Class object associated with the SystemProperties class.
     *
     * @return Corresponding Class object, or null if it couldn't find anything.
     */
    private static Class getHiddenClass(@NonNull final String hiddenClassName) {
        Class classRef = null;

        try {
            classRef = Class.forName(hiddenClassName);
        } catch (ClassNotFoundException e) {
            SLog.e(TAG, "Unable to find the SystemProperties class due to: ", e);
        }

        return classRef;
    }

    /**
     * Gets the Method object associates with the specified the hiddenMethodName and the classToFindFrom.
     *
     * @param classToFindFrom
     *            class whose method is needed.
     * @param hiddenMethodName
     *            string name of the method which is to be retrieved
     * @param paramTypes
     *            array of formal parameter types for the hiddenMethodName
     * @return Method object associated with hiddenMethodName,
     *         or null if it couldn't find anything.
     */
    private static Method getHiddenMethod(@Nullable final Class classToFindFrom,
                                         @NonNull final String hiddenMethodName, final Class[] paramTypes) {
        Method method = null;

        if (classToFindFrom != null) {
            try {
                // getMethod finds only public methods.
                method = classToFindFrom.getMethod(hiddenMethodName, paramTypes);
            } catch (NoSuchMethodException e) {
                SLog.e(TAG, "Failed to find method " + hiddenMethodName + " in class " + classToFindFrom.getName(), e);
            }
        }
        return method;
    }

    /**
     * Returns the default value for the given system property key.
     *
     * @param key
     *            System property key. Ex.: ro.nrdp.oemkey
     * @return the default value of the key or {@code PROPERTY_DEFAULT_VALUE}
     */
    static String getDefaultValue(final String key) {
        // Switching on a null key throws NullPointerException.
        switch(key) {
            case Constants.OEM_MODEL_PROPERTY:
                return Constants.OEM_MODEL_DEFAULT_VALUE;
            default:
                return Constants.PROPERTY_DEFAULT_VALUE;
        }
    }

}
