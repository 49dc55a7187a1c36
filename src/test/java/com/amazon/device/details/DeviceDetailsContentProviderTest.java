/*
 * Robolectric tests of the device-details content provider, reached through the app's
 * ContentResolver at the get_properties URI. Each query passes a domain and a URL-encoded JSON
 * array of property names, then reads the first column's name and the first row's string; the
 * properties helper parses that string as a JSON map with Jackson. The tests check the lookup
 * order (cached preference, then policy, then system property), the default for an unset OEM
 * model, a null cell for malformed or unsupported queries, and that writes and getType throw.
 * Every test starts from AppHost.reset, so no factory carries over from an earlier test's
 * Application.
 */
package com.amazon.device.details;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.device.details.service.AppHost;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsContentProviderTest {

    private static final String GET_PROPERTIES = "content://amazon.device.details/get_properties";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // This must run before anything touches the provider, otherwise a DeviceDetailsFactory
        // built for an earlier test's Application would be reused.
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private String[] query(final String uri) {
        // No projection, selection or sort order is passed, and try-with-resources closes the
        // cursor; the helper expects exactly one row whose first column is named after the
        // request.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            // The cursor starts before the first row, so moveToFirst is needed before
            // getColumnName and getString can read row 0.
            cursor.moveToFirst();
            return new String[]{cursor.getColumnName(0), cursor.getString(0)};
        }
    }

    private Map<?, ?> properties(final String names) throws Exception {
        // Uri.encode percent-encodes the brackets and quotes so the array arrives as one query
        // parameter, e.g. ["ro.cached"] becomes %5B%22ro.cached%22%5D.
        final String[] cell = query(GET_PROPERTIES + "?domain=system&properties=" + Uri.encode(names));
        assertEquals("get_properties", cell[0]);
        return new ObjectMapper().readValue(cell[1], Map.class);
    }

    @Test
    public void answersFromCacheThenPolicyThenSystemAndCachesWhatItRead() throws Exception {
        // Preference keys are the domain prefix plus the property name, so system.ro.cached
        // answers a system-domain query for ro.cached.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("system.ro.cached", "from cache").commit();
        AppHost.givePolicy(app, "system.ro.nrdp.oemmodel=from policy\n");
        // The override makes the value visible through android.os.SystemProperties inside
        // Robolectric.
        ShadowSystemProperties.override("ro.test.value", "from system");

        final Map<String, String> expected = new HashMap<>();
        expected.put("ro.cached", "from cache");
        expected.put("ro.nrdp.oemmodel", "from policy");
        expected.put("ro.test.value", "from system");
        assertEquals(expected, properties("[\"ro.cached\",\"ro.nrdp.oemmodel\",\"ro.test.value\"]"));
        // After the first read, the provider marks the cache as filled in the preferences named
        // after the package.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("naatyamProperties_isDataCached", false));

        // Cached now: later changes of the system are not seen; the policy is no longer read.
        ShadowSystemProperties.override("ro.test.value", "changed");
        // The new policy also holds ro.later, but the cache flag is already set and the policy is
        // not consulted. ro.later therefore falls through to the system property and comes back as
        // "from system".
        AppHost.givePolicy(app, "system.ro.later=from policy\n");
        ShadowSystemProperties.override("ro.later", "from system");
        expected.put("ro.later", "from system");
        assertEquals(expected, properties("[\"ro.cached\",\"ro.nrdp.oemmodel\",\"ro.test.value\",\"ro.later\"]"));
    }

    @Test
    public void unsetOemModelGetsItsDefaultAndDomainCaseIsIgnored() throws Exception {
        // Nothing sets ro.nrdp.oemmodel in this test, so the answer is the default 0_0, even
        // though the domain is written in upper case.
        final String[] cell = query(GET_PROPERTIES + "?domain=SYSTEM&properties=" + Uri.encode("[\"ro.nrdp.oemmodel\"]"));
        assertEquals("{\"ro.nrdp.oemmodel\":\"0_0\"}", cell[1]);
    }

    @Test
    public void badQueriesGiveANullCell() {
        final String list = Uri.encode("[\"ro.build.version.sdk\"]");
        // The four cases are: no domain, no properties, a properties value that is not a JSON
        // array, and a domain other than system. Each still yields a row, but its cell is null.
        assertNull(query(GET_PROPERTIES + "?properties=" + list)[1]);
        assertNull(query(GET_PROPERTIES + "?domain=system")[1]);
        assertNull(query(GET_PROPERTIES + "?domain=system&properties=ro.build.version.sdk")[1]);
        assertNull(query(GET_PROPERTIES + "?domain=vendor&properties=" + list)[1]);

        // A path other than get_properties still yields a row, with its column named
        // unknown_field.
        final String[] unknown = query("content://amazon.device.details/other?domain=system&properties=" + list);
        assertEquals("unknown_field", unknown[0]);
        assertNull(unknown[1]);
    }

    @Test
    public void writesAndTypeAreRefused() {
        final ContentResolver resolver = app.getContentResolver();
        final Uri uri = Uri.parse(GET_PROPERTIES);
        // getType is called on the provider object itself rather than through the resolver, so the
        // local provider instance is taken from the client.
        final ContentProvider provider = resolver.acquireContentProviderClient(uri).getLocalContentProvider();
        assertNotNull(provider);

        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri, new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
        assertThrows(UnsupportedOperationException.class, () -> provider.getType(uri));
    }
}
