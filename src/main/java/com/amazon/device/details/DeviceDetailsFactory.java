/*
 * Builds and holds, once per process, the shared collaborators used for property lookups.
 * getInstance lazily runs createInstance with the application context. createInstance wires one
 * ObjectMapper and one string-list TypeReference into both the preferences DAO and the handler, so
 * cached lists and request lists are parsed the same way. The builder and toBuilder assemble
 * separate instances from supplied parts, and those instances never replace the stored singleton.
 * equals, hashCode and toString all cover the same six fields.
 */
package com.amazon.device.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.details.helper.NaatyamHelper;
import com.amazon.device.details.helper.SharedPreferenceDAO;
import com.amazon.org.codehaus.jackson.map.ObjectMapper;
import com.amazon.org.codehaus.jackson.type.TypeReference;

import java.util.List;

import lombok.NonNull;

/**
 * The static field holds an object that holds a Context. getInstance stores only the application
 * context, which lives as long as the process.
 */
@SuppressLint("StaticFieldLeak")
public final class DeviceDetailsFactory {

    public static final String TAG = "DDC_DeviceDetailsFactory";

    /**
     * Stays null until the first getInstance call. It is written only inside the synchronized
     * getInstance and is volatile so other threads see the finished object.
     */
    private static volatile DeviceDetailsFactory sDeviceDetailsFactory;

    private final Context mContext;

    private final NaatyamHelper mNaatyamHelper;

    private final SharedPreferenceDAO mSharedPreferenceDAO;

    private final DeviceDetailsHandler mDeviceDetailsHandler;

    private final ObjectMapper mObjectMapper;

    /**
     * Raw TypeReference describing List<String>. The same instance is handed to the DAO and the
     * handler.
     */
    private final TypeReference mStringListTypeReference;

    /**
     * Private, so instances come only from createInstance or the builder. Every part must be
     * non-null, so a builder left missing any setter fails here with a NullPointerException naming
     * that field.
     */
    private DeviceDetailsFactory(@NonNull final Context context, @NonNull final NaatyamHelper naatyamHelper,
                                 @NonNull final SharedPreferenceDAO sharedPreferenceDAO,
                                 @NonNull final DeviceDetailsHandler deviceDetailsHandler,
                                 @NonNull final ObjectMapper objectMapper,
                                 @NonNull final TypeReference typeReference) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (naatyamHelper == null) {
            throw new NullPointerException("naatyamHelper");
        }
        if (sharedPreferenceDAO == null) {
            throw new NullPointerException("sharedPreferenceDAO");
        }
        if (deviceDetailsHandler == null) {
            throw new NullPointerException("deviceDetailsHandler");
        }
        if (objectMapper == null) {
            throw new NullPointerException("objectMapper");
        }
        if (typeReference == null) {
            throw new NullPointerException("typeReference");
        }

        mContext = context;
        mNaatyamHelper = naatyamHelper;
        mSharedPreferenceDAO = sharedPreferenceDAO;
        mDeviceDetailsHandler = deviceDetailsHandler;
        mObjectMapper = objectMapper;
        mStringListTypeReference = typeReference;
    }

    public static DeviceDetailsFactoryBuilder builder() {
        return new DeviceDetailsFactoryBuilder();
    }

    /**
     * Returns a builder prefilled with this instance's parts, so one part can be swapped before
     * calling build. The result is a new object and the singleton is unchanged.
     */
    public DeviceDetailsFactoryBuilder toBuilder() {
        return new DeviceDetailsFactoryBuilder().context(mContext).naatyamHelper(mNaatyamHelper)
                .sharedPreferenceDAO(mSharedPreferenceDAO).deviceDetailsHandler(mDeviceDetailsHandler)
                .objectMapper(mObjectMapper).stringListTypeReference(mStringListTypeReference);
    }

    public Context getContext() {
        return mContext;
    }

    public NaatyamHelper getNaatyamHelper() {
        return mNaatyamHelper;
    }

    public SharedPreferenceDAO getSharedPreferenceDAO() {
        return mSharedPreferenceDAO;
    }

    public DeviceDetailsHandler getDeviceDetailsHandler() {
        return mDeviceDetailsHandler;
    }

    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    public TypeReference getStringListTypeReference() {
        return mStringListTypeReference;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DeviceDetailsFactory)) {
            return false;
        }

        DeviceDetailsFactory other = (DeviceDetailsFactory) o;

        return areEqual(getContext(), other.getContext())
                && areEqual(getNaatyamHelper(), other.getNaatyamHelper())
                && areEqual(getSharedPreferenceDAO(), other.getSharedPreferenceDAO())
                && areEqual(getDeviceDetailsHandler(), other.getDeviceDetailsHandler())
                && areEqual(getObjectMapper(), other.getObjectMapper())
                && areEqual(getStringListTypeReference(), other.getStringListTypeReference());
    }

    /**
     * Null-safe equality: two nulls are equal, and a null is never equal to a non-null value.
     */
    private static boolean areEqual(final Object first, final Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Starts at 1 and, for each field in turn, multiplies the running result by 59 and adds that
     * field's hash. Field order therefore changes the value, and it matches the fields compared in
     * equals, so equal factories hash alike.
     */
    @Override
    public int hashCode() {
        int result = 1;

        result = result * 59 + hashOf(getContext());
        result = result * 59 + hashOf(getNaatyamHelper());
        result = result * 59 + hashOf(getSharedPreferenceDAO());
        result = result * 59 + hashOf(getDeviceDetailsHandler());
        result = result * 59 + hashOf(getObjectMapper());
        result = result * 59 + hashOf(getStringListTypeReference());

        return result;
    }

    private static int hashOf(final Object value) {
        // A null field contributes the constant 43 instead of calling hashCode on it.
        return value == null ? 43 : value.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceDetailsFactory(mContext=" + getContext() + ", mNaatyamHelper=" + getNaatyamHelper()
                + ", mSharedPreferenceDAO=" + getSharedPreferenceDAO() + ", mDeviceDetailsHandler="
                + getDeviceDetailsHandler() + ", mObjectMapper=" + getObjectMapper() + ", mStringListTypeReference="
                + getStringListTypeReference() + ")";
    }

    @NonNull
    private static DeviceDetailsFactory createInstance(@NonNull final Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        // The preferences file is named after the app's package and opened private. It is the
        // store the DAO reads from and writes to.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        ObjectMapper objectMapper = new ObjectMapper();
        // The anonymous subclass captures the generic type List<String>, so Jackson can turn a
        // JSON array into a list of strings instead of an untyped list.
        TypeReference typeReference = new TypeReference<List<String>>() {};
        NaatyamHelper naatyamHelper = new NaatyamHelper(context);
        SharedPreferenceDAO sharedPreferenceDAO = new SharedPreferenceDAO(sharedPreferences, objectMapper,
                typeReference);
        // The handler receives the same mapper and type reference as the DAO, so both use one
        // parsing setup.
        DeviceDetailsHandler deviceDetailsHandler = new DeviceDetailsHandler(context, objectMapper, typeReference);

        return new DeviceDetailsFactory(context, naatyamHelper, sharedPreferenceDAO, deviceDetailsHandler,
                objectMapper, typeReference);
    }

    /**
     * synchronized so that concurrent first calls build only one instance. Once the instance
     * exists, later calls ignore their context argument apart from the null check.
     */
    @NonNull
    public static synchronized DeviceDetailsFactory getInstance(@NonNull final Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        if (null == sDeviceDetailsFactory) {
            // Stores the application context rather than the caller's context, so an Activity or
            // provider context is never kept alive by the static field.
            sDeviceDetailsFactory = createInstance(context.getApplicationContext());
        }

        return sDeviceDetailsFactory;
    }

    /**
     * A mutable builder that does no checking until build. Each setter returns the builder for
     * chaining. Its constructor is package-private, so code outside the package starts from
     * builder().
     */
    public static class DeviceDetailsFactoryBuilder {

        private Context context;

        private DeviceDetailsHandler deviceDetailsHandler;

        private NaatyamHelper naatyamHelper;

        private ObjectMapper objectMapper;

        private SharedPreferenceDAO sharedPreferenceDAO;

        private TypeReference stringListTypeReference;

        DeviceDetailsFactoryBuilder() {
        }

        /**
         * Passes the fields in constructor order. Any field never set is null here and makes the
         * constructor throw.
         */
        public DeviceDetailsFactory build() {
            return new DeviceDetailsFactory(context, naatyamHelper, sharedPreferenceDAO, deviceDetailsHandler,
                    objectMapper, stringListTypeReference);
        }

        public DeviceDetailsFactoryBuilder context(final Context context) {
            this.context = context;
            return this;
        }

        public DeviceDetailsFactoryBuilder deviceDetailsHandler(final DeviceDetailsHandler deviceDetailsHandler) {
            this.deviceDetailsHandler = deviceDetailsHandler;
            return this;
        }

        public DeviceDetailsFactoryBuilder naatyamHelper(final NaatyamHelper naatyamHelper) {
            this.naatyamHelper = naatyamHelper;
            return this;
        }

        public DeviceDetailsFactoryBuilder objectMapper(final ObjectMapper objectMapper) {
            this.objectMapper = objectMapper;
            return this;
        }

        public DeviceDetailsFactoryBuilder sharedPreferenceDAO(final SharedPreferenceDAO sharedPreferenceDAO) {
            this.sharedPreferenceDAO = sharedPreferenceDAO;
            return this;
        }

        public DeviceDetailsFactoryBuilder stringListTypeReference(final TypeReference stringListTypeReference) {
            this.stringListTypeReference = stringListTypeReference;
            return this;
        }

        @Override
        public String toString() {
            return "DeviceDetailsFactory.DeviceDetailsFactoryBuilder(context=" + context + ", naatyamHelper="
                    + naatyamHelper + ", sharedPreferenceDAO=" + sharedPreferenceDAO + ", deviceDetailsHandler="
                    + deviceDetailsHandler + ", objectMapper=" + objectMapper + ", stringListTypeReference="
                    + stringListTypeReference + ")";
        }
    }
}
