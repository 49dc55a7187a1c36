/*
 * Turns a domain plus a JSON array of property names into a JSON object string of names and
 * values. getProperties reads the "domain" and "properties" query parameters, checks the domain,
 * and for "system" hands off to getSystemProperties. That method first tries the SharedPreferences
 * cache, then the NaatyamHelper policy map while the "naatyamProperties" marker is absent, then
 * SystemPropertyUtils. Cache and policy keys carry a "domain." prefix while the output uses bare
 * names, and getDomainPropToPropMap translates between the two. A missing parameter, a parse
 * failure or an unsupported domain yields null.
 */
package com.amazon.device.details;

import android.content.Context;
import android.net.Uri;

import com.amazon.device.details.common.domain.ValidDomains;
import com.amazon.device.details.common.utils.SLog;
import com.amazon.device.details.common.utils.SystemPropertyUtils;
import com.amazon.device.details.helper.NaatyamHelper;
import com.amazon.device.details.helper.SharedPreferenceDAO;
import com.amazon.org.codehaus.jackson.map.ObjectMapper;
import com.amazon.org.codehaus.jackson.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

public class DeviceDetailsHandler {

    private static final String TAG = "DDC_DDHandler";

    /**
     * Used both to read the incoming name list and to write the outgoing result map.
     */
    private final ObjectMapper mObjectMapper;
    private final TypeReference mStringListTypeReference;
    private final Context mContext;

    public DeviceDetailsHandler(@NonNull final Context context, @NonNull final ObjectMapper objectMapper,
                                @NonNull final TypeReference typeReference) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (objectMapper == null) {
            throw new NullPointerException("objectMapper");
        }
        if (typeReference == null) {
            throw new NullPointerException("typeReference");
        }

        mObjectMapper = objectMapper;
        mStringListTypeReference = typeReference;
        mContext = context;
    }

    /**
     * Example: domain=System and properties=["x","y"] lowercases the domain to "system", parses
     * the names into [x, y], and returns a string such as {"x":...,"y":...}. Returns null when
     * either parameter is absent, the names are not a JSON string array, or the domain is
     * unsupported.
     */
    public String getProperties(@NonNull final Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }

        String domain = uri.getQueryParameter("domain");
        String properties = uri.getQueryParameter("properties");
        String result = null;

        if ((null == domain) || (null == properties)) {
            SLog.e(TAG, "Domain or/and properties are not specified");

            return result;
        } else {
            List<String> propertyNames = null;

            try {
                // Malformed JSON or JSON of another shape raises IOException, which is logged, and
                // the method returns null.
                propertyNames = mObjectMapper.readValue(properties, mStringListTypeReference);
            } catch (IOException e) {
                SLog.e(TAG, "Unable to parse property names", e);

                return result;
            }

            Context appContext = mContext.getApplicationContext();
            // Takes the helper and the DAO from the process singleton rather than from this
            // object's fields.
            DeviceDetailsFactory deviceDetailsFactory = DeviceDetailsFactory.getInstance(appContext);

            NaatyamHelper naatyamHelper = deviceDetailsFactory.getNaatyamHelper();
            SharedPreferenceDAO sharedPreferenceDAO = deviceDetailsFactory.getSharedPreferenceDAO();

            // Locale.ENGLISH keeps the lowercasing independent of the device locale, so "SYSTEM"
            // becomes "system" and matches the enum constant.
            domain = domain.toLowerCase(Locale.ENGLISH);

            // Checked before valueOf, because Enum.valueOf throws IllegalArgumentException for a
            // name with no constant.
            if (!ValidDomains.contains(domain)) {
                SLog.e(TAG, "Unsupported domain : " + domain);
            } else {
                switch (ValidDomains.valueOf(domain)) {
                    case system:
                        result = getSystemProperties(domain, naatyamHelper, sharedPreferenceDAO, propertyNames);
                        break;

                    default:
                        SLog.e(TAG, "Unsupported domain : " + domain);
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Example: names [a, b, c] become keys system.a, system.b and system.c. If the cache holds
     * system.a, then a comes from the cache. If the marker is unset and the policy holds system.b,
     * then b comes from the policy. c is then read as system property "c" and cached. Policy keys
     * must carry the domain prefix to match, because lookups use the prefixed keys.
     */
    private String getSystemProperties(@NonNull final String domain, @NonNull final NaatyamHelper naatyamHelper,
                                       @NonNull final SharedPreferenceDAO sharedPreferenceDAO,
                                       @NonNull final List<String> propertyNames) {
        if (domain == null) {
            throw new NullPointerException("domain");
        }
        if (naatyamHelper == null) {
            throw new NullPointerException("naatyamHelper");
        }
        if (sharedPreferenceDAO == null) {
            throw new NullPointerException("sharedPreferenceDAO");
        }
        if (propertyNames == null) {
            throw new NullPointerException("propertyNames");
        }

        String result = null;
        // Keyed by bare property name. This map is what gets serialized and returned.
        Map<String, String> resultantPropertyMap = new HashMap<String, String>();
        Map<String, String> domainPropToPropMap = getDomainPropToPropMap(domain, propertyNames);
        // A HashMap key set has no fixed order, and a name requested twice becomes a single key.
        List<String> domainPropKeys = new ArrayList<String>(domainPropToPropMap.keySet());
        Map<String, String> cachedProperties = sharedPreferenceDAO.getValues(domainPropKeys);
        List<String> nonCachedProperties = getRemainingPropertiesAndUpdateMap(cachedProperties, domainPropKeys,
                domainPropToPropMap, resultantPropertyMap);

        if (!nonCachedProperties.isEmpty()) {
            // The policy is fetched only while the marker key is absent. Once the marker is set,
            // keys missing from the cache go straight to system properties.
            if (!sharedPreferenceDAO.isDataCached("naatyamProperties")) {
                SLog.i(TAG, "Naatyam values not cached");

                Map<String, String> policyValues = naatyamHelper.getPolicy();
                List<String> systemPropertiesKeys = getRemainingPropertiesAndUpdateMap(policyValues,
                        nonCachedProperties, domainPropToPropMap, resultantPropertyMap);
                Map<String, String> systemPropertiesMap = getPropertiesFromSystemAndUpdateMap(systemPropertiesKeys,
                        domainPropToPropMap, resultantPropertyMap);

                // Saves the values read from the system together with the whole policy map,
                // passing the marker key that isDataCached checks above.
                sharedPreferenceDAO.putValues(systemPropertiesMap, policyValues, "naatyamProperties");
            } else {
                SLog.i(TAG, "Naatyam values cached");

                Map<String, String> systemPropertiesMap = getPropertiesFromSystemAndUpdateMap(nonCachedProperties,
                        domainPropToPropMap, resultantPropertyMap);

                // Only values read from the system are written back, so a repeat request for the
                // same keys is answered from the cache.
                sharedPreferenceDAO.putValues(systemPropertiesMap);
            }
        }

        try {
            // If writing fails, the result stays null. An empty name list produces "{}".
            result = mObjectMapper.writeValueAsString(resultantPropertyMap);
        } catch (IOException e) {
            SLog.e(TAG, "Error parsing output properties map", e);
        }

        return result;
    }

    /**
     * Reads each value from SystemPropertyUtils by bare name. It fills the result under the bare
     * name and returns a map under the prefixed key, which is the form the cache stores.
     */
    private Map<String, String> getPropertiesFromSystemAndUpdateMap(
            @NonNull final List<String> domainPropertyKeys, @NonNull final Map<String, String> domainPropToPropMap,
            @NonNull final Map<String, String> resultantPropertyMap) {
        if (domainPropertyKeys == null) {
            throw new NullPointerException("domainPropertyKeys");
        }
        if (domainPropToPropMap == null) {
            throw new NullPointerException("domainPropToPropMap");
        }
        if (resultantPropertyMap == null) {
            throw new NullPointerException("resultantPropertyMap");
        }

        SLog.i(TAG, "Count of properties from system : " + domainPropertyKeys.size());
        Map<String, String> systemProperties = new HashMap<String, String>();

        for (String domainProperty : domainPropertyKeys) {
            String property = domainPropToPropMap.get(domainProperty);
            String value = SystemPropertyUtils.get(property);

            resultantPropertyMap.put(property, value);
            systemProperties.put(domainProperty, value);
        }

        return systemProperties;
    }

    private List<String> getRemainingPropertiesAndUpdateMap(
            @NonNull final Map<String, String> keyValues, @NonNull final List<String> domainProperties,
            @NonNull final Map<String, String> domainPropToPropMap,
            @NonNull final Map<String, String> propertiesMap
    ) {
        if (keyValues == null) {
            throw new NullPointerException("keyValues");
        }
        if (domainProperties == null) {
            throw new NullPointerException("domainProperties");
        }
        if (domainPropToPropMap == null) {
            throw new NullPointerException("domainPropToPropMap");
        }
        if (propertiesMap == null) {
            throw new NullPointerException("propertiesMap");
        }

        // Works on a copy, so removing matched keys does not disturb the loop over
        // domainProperties. The test is containsKey, so a key present with a null value still
        // counts as found.
        List<String> remainingProperties = new ArrayList<String>(domainProperties);

        for (String domainProperty : domainProperties) {
            if (keyValues.containsKey(domainProperty)) {
                String value = keyValues.get(domainProperty);

                propertiesMap.put(domainPropToPropMap.get(domainProperty), value);
                remainingProperties.remove(domainProperty);
            }
        }

        return remainingProperties;
    }

    /**
     * Maps each prefixed key to its bare name. For example, domain system and name x give system.x
     * mapping to x. Duplicate names collapse into one entry.
     */
    private Map<String, String> getDomainPropToPropMap(
            @NonNull final String domain, @NonNull final List<String> propertyNames) {
        if (domain == null) {
            throw new NullPointerException("domain");
        }
        if (propertyNames == null) {
            throw new NullPointerException("propertyNames");
        }

        Map<String, String> domainPropToPropMap = new HashMap<String, String>();

        for (String property : propertyNames) {
            String domainBasedProperty = domain + "." + property;

            domainPropToPropMap.put(domainBasedProperty, property);
        }

        return domainPropToPropMap;
    }
}
