/*
 * Robolectric tests of the work CacheUpdationService does after a policy update. policyUpdate
 * sends the POLICY_UPDATE broadcast, lets its receiver enqueue the work, then runs it through
 * AppHost.runWork and returns the notification title. propertyUpdatesSent counts the
 * PROPERTY_UPDATE broadcasts sent so far. The tests check that a new policy replaces the cached
 * keys and is announced, that the announcement comes after the write, and that a missing or
 * unreadable policy is cached as empty without an announcement.
 */
package com.amazon.device.details.service;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazon.device.details.DeviceDetailsFactory;
import com.amazon.device.details.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheUpdationServiceTest {

    private static final String PROPERTY_UPDATE = "com.amazon.device.details.PROPERTY_UPDATE";

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Sends the policy update as the system does and runs the work that its receiver enqueued. */
    private String policyUpdate() {
        final Intent update = new Intent("com.amazon.naatyam.POLICY_UPDATE");
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        return AppHost.runWork(app, update);
    }

    private long propertyUpdatesSent() {
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // This counts every broadcast the app has sent during the test, so the number grows across
        // calls: 1 after the first update, 2 after the second.
        return sent.stream().filter(intent -> PROPERTY_UPDATE.equals(intent.getAction())).count();
    }

    @Test
    public void policyUpdateReplacesTheCachedPolicyAndAnnouncesIt() throws Exception {
        AppHost.givePolicy(app, "system.a=1\nsystem.b=2\n");
        assertEquals(app.getString(R.string.cache_updation), policyUpdate());
        assertEquals(1, propertyUpdatesSent());

        // The second policy drops a and changes b, so after the update only system.b=3 and
        // system.c=4 remain in the cache.
        AppHost.givePolicy(app, "system.b=3\nsystem.c=4\n");
        policyUpdate();
        assertEquals(2, propertyUpdatesSent());

        final Map<String, Object> expected = new HashMap<>();
        expected.put("system.b", "3");
        expected.put("system.c", "4");
        expected.put("naatyamProperties_isDataCached", true);
        final Map<String, Object> cached = new HashMap<>(preferences.getAll());
        // naatyamProperties is left out of this comparison; its value is checked only in the last
        // test.
        cached.remove("naatyamProperties");
        assertEquals(expected, cached);
    }

    @Test
    public void propertyUpdateGoesOutOnlyOnceTheNewPolicyIsCached() throws Exception {
        AppHost.givePolicy(app, "system.a=1\n");
        final List<String> cachedWhenSent = new ArrayList<>();
        // The wrapper sends nothing. It records what the cache holds for system.a at the moment
        // the service sends its broadcast.
        final Context receiverSide = new ContextWrapper(app) {
            @Override
            public void sendBroadcast(final Intent intent) {
                cachedWhenSent.add(preferences.getString("system.a", null));
            }
        };
        final DeviceDetailsFactory factory = DeviceDetailsFactory.getInstance(app);
        Robolectric.buildService(CacheUpdationService.class).create().get().checkAndUpdateSharedPreference(
                receiverSide, factory.getNaatyamHelper(), factory.getSharedPreferenceDAO(),
                new Intent().putExtra("shouldForceUpdateCache", true), factory.getObjectMapper());

        // A single entry of "1" shows that the broadcast went out once, after system.a had been
        // written.
        assertEquals(List.of("1"), cachedWhenSent);
    }

    @Test
    public void missingOrUnreadablePolicyCachesNothingAndIsNotAnnounced() throws Exception {
        AppHost.givePolicy(app, "system.a=\\uZZZZ\n");
        policyUpdate();
        // Once the file is gone, getPolicy returns null for the second update.
        assertTrue(new File(app.getFilesDir(), "naatyam_policy.properties").delete());
        policyUpdate();

        assertEquals(0, propertyUpdatesSent());
        // In both cases the cache flag is still set, and the cached list is an empty JSON array.
        assertTrue(preferences.getBoolean("naatyamProperties_isDataCached", false));
        assertEquals("[]", preferences.getString("naatyamProperties", null));
    }
}
