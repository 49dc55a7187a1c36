/*
 * Stores string properties in SharedPreferences as either permanent values written as they are or
 * temporary values tied to a caller-chosen cache key. For temporary values, the key names are also
 * saved as JSON under the cache key, using the injected ObjectMapper. Each temporary write first
 * removes the keys listed by the previous write, then puts the new values and key list and sets a
 * "<cacheKey>_isDataCached" flag, all through one Editor applied asynchronously. isDataCached then
 * reports whether such a write has been applied for that cache key.
 */
package com.amazon.device.details.helper;

import android.content.SharedPreferences;

import com.amazon.device.details.common.utils.SLog;
import com.amazon.org.codehaus.jackson.map.ObjectMapper;
import com.amazon.org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class SharedPreferenceDAO {

    private static final String TAG = "DDC_SharedPrefs";

    private final ObjectMapper mObjectMapper;
    /**
     * Decodes the stored key-name JSON; invalidatePolicyValues iterates the result as a List of
     * String, so it must describe that type.
     */
    private final TypeReference mTypeReference;
    private final SharedPreferences mSharedPreferences;

    public SharedPreferenceDAO(@NonNull final SharedPreferences sharedPreferences,
                               @NonNull final ObjectMapper objectMapper,
                               @NonNull final TypeReference typeReference) {
        mSharedPreferences = sharedPreferences;
        mObjectMapper = objectMapper;
        mTypeReference = typeReference;
    }

    /**
     * Keys with no stored string are skipped rather than mapped to null, so an empty result means
     * none of the keys were found.
     */
    public Map<String, String> getValues(final List<String> keys) {
        final Map<String, String> keyValues = new HashMap<>();

        for (final String key : keys) {
            SLog.d(TAG, "Key to get : " + key);

            final String value = mSharedPreferences.getString(key, null);

            if (value != null) {
                keyValues.put(key, value);
            }
        }

        SLog.i(TAG, "Count of values obtained from shared preference : " + keyValues.size());

        return keyValues;
    }

    public void putValues(final Map<String, String> permanentProps) {
        SLog.i(TAG, "Count of values to put into shared preference : Permanent : " + permanentProps.size());

        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Persist keys and values in shared preference.
        putPropertiesInEditor(permanentProps, editor);

        // Persist in Storage.
        editor.apply();
    }

    /**
     * Example: the previous key list is ["a","b"] and temporaryProps is {b=2, c=3}. Then "a" is
     * removed, "b" becomes 2, "c" is set to 3, and the stored list now names b and c. Removal is
     * requested before the puts, so a key present in both the old and new sets ends up with its
     * new value.
     */
    public void putValues(final Map<String, String> permanentProps,
                          final Map<String, String> temporaryProps,
                          final String tempPropCacheKey) {
        SLog.i(TAG, "Count to put into shared preference : Permanent : " + permanentProps.size() + " Temporary : " + temporaryProps.size());

        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Remove previously cached temporary values
        invalidatePolicyValues(editor, tempPropCacheKey);

        // Persist keys and values in shared preference.
        putPropertiesInEditor(permanentProps, editor);

        // Records the new temporary key names so the next call to this method can remove them.
        putTempPropertiesInEditor(temporaryProps, editor, tempPropCacheKey);

        // The flag is set even when temporaryProps is empty, so an empty fetch still counts as
        // cached.
        String dataCachedKey = getDataCachedKey(tempPropCacheKey);
        // put booleanValue 'true'
        editor.putBoolean(dataCachedKey, true);

        // Persist in Storage.
        editor.apply();
    }

    /**
     * Whether the temporary cache property exists.
     * @return true if key/properties available
     */
    public boolean isDataCached(@NonNull String tempPropCacheKey) {
        // For cache key "k" this reads the boolean "k_isDataCached", which defaults to false if no
        // temporary write has been applied.
        String dataCachedkey = getDataCachedKey(tempPropCacheKey);
        return mSharedPreferences.getBoolean(dataCachedkey, false);
    }

    /**
     * Removes previously stored temporary properties
     */
    private void invalidatePolicyValues(@NonNull SharedPreferences.Editor editor, @NonNull String tempPropCacheKey) {

        // The key list is read from stored state, not from the pending editor, so it reflects the
        // last applied write.
        final String policyKeys = mSharedPreferences.getString(tempPropCacheKey, null);

        if (policyKeys != null) {
            try {
                final List<String> keys = mObjectMapper.readValue(policyKeys, mTypeReference);

                for (final String key : keys) {
                    SLog.d(TAG, "Invalidate key : " + key);
                    editor.remove(key);
                }

            } catch (final IOException e) {
                // On a parse failure nothing is removed, so stale temporary keys stay while the
                // new ones are still written.
                SLog.e(TAG, "Error getting policy keys", e);
            }
        }
    }

    private void putTempPropertiesInEditor(Map<String, String> propertyValues, SharedPreferences.Editor editor,
                                           String tempPropCacheKey) {
        // Store the temporary key names, so they can be removed later.
        try {
            // If serialization fails, the key list is not rewritten but the values are still put
            // below, so the older stored list remains and the new keys will not be removed later.
            final String tempPropertyKeysAsString = mObjectMapper.writeValueAsString(propertyValues.keySet());
            editor.putString(tempPropCacheKey, tempPropertyKeysAsString);

        } catch (final IOException e) {
            SLog.e(TAG, "Error parsing naatyam values", e);
        }
        putPropertiesInEditor(propertyValues, editor);
    }

    private void putPropertiesInEditor(Map<String, String> propertyValues, SharedPreferences.Editor editor) {
        for (final Map.Entry<String, String> entry : propertyValues.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();

            SLog.d(TAG, "Put, Key : " + key + " Value : " + value);
            editor.putString(key, value);
        }
    }

    private String getDataCachedKey(@NonNull String tempPropCacheKey) {
        return tempPropCacheKey + "_isDataCached";
    }
}
