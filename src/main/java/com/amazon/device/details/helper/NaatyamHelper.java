/*
 * Reads a key-value policy from the Naatyam library, but only on devices that report both the
 * Naatyam and Jackson system features. The check runs once in the constructor, and its result
 * gates every later getPolicy call. On devices lacking either feature, Naatyam.getInstance is
 * never called and getPolicy returns an empty map.
 */
package com.amazon.device.details.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.device.details.common.utils.SLog;
import com.amazon.naatyam.Naatyam;
import com.amazon.naatyam.PartnerManagementPolicyException;
import com.amazon.naatyam.Policy;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * Wrapper class for Naatyam
 */
@SuppressWarnings("squid:S1166")
public class NaatyamHelper {

    private static final String TAG = "DDC_NaatyamHelper";

    private static final String FEATURE_NAATYAM_LIBRARY = "com.fireos.sdk.naatyamlib";
    private static final String FEATURE_JACKSON = "com.fireos.sdk.jackson";
    /**
     * Fixed at construction; when false, mNaatyam is left null, so every use of mNaatyam must sit
     * behind this flag.
     */
    private final boolean naatyamAvailable;

    private Naatyam mNaatyam;

    public NaatyamHelper(@NonNull final Context context) {
        if (isNaatyamAvailable(context)) {
            this.naatyamAvailable = true;
            this.mNaatyam = Naatyam.getInstance(context);
        } else {
            this.naatyamAvailable = false;
        }
    }

    /**
     * Returns a map of naatyam properties
     */
    public Map<String, String> getPolicy() {
        // This empty map is returned when the features are missing, when the policy is null, or
        // when retrieval throws; otherwise the policy's own map replaces it.
        Map<String, String> keyValues = new HashMap<>();
        if (naatyamAvailable) {
            try {
                SLog.i(TAG, "Getting policy from Naatyam");
                final Policy policy = mNaatyam.getPolicy();

                if (policy != null) {
                    keyValues = policy.getKeyValues();
                }
            } catch (final PartnerManagementPolicyException e) {
                // The exception is logged and swallowed, so to callers a failed retrieval looks
                // the same as having no policy.
                SLog.e(TAG, "Error occurred while retrieving policy", e);
            }
        }
        return keyValues;
    }

    /**
     * Method to check if the naatyam and Jackson features are available for use.
     *
     * @param context the context
     * @return true if Naatyam and Jackson are available, false otherwise.
     */
    private boolean isNaatyamAvailable(@NonNull final Context context) {
        final PackageManager pm = context.getPackageManager();
        final boolean isNaatyamFeatureAvailable = pm.hasSystemFeature(FEATURE_NAATYAM_LIBRARY);
        final boolean isJacksonAvailable = pm.hasSystemFeature(FEATURE_JACKSON);

        // Both features are required; if either is missing the result is false and Naatyam is
        // never touched.
        return isNaatyamFeatureAvailable && isJacksonAvailable;
    }

    /**
     * @return naatyamAvailable
     */
    boolean getNaatyamAvailable() {
        return naatyamAvailable;
    }
}
