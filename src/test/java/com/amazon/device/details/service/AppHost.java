/*
 * Helpers that play the device and the system under Robolectric. reset clears static state between
 * tests. givePolicy writes the file that Naatyam.getPolicy reads and declares the features the app
 * checks for. runWork stands in for JobScheduler: it creates CacheUpdationService, hands it one
 * intent and destroys it. runWork expects RecordingNotificationManager to be the
 * NotificationManager's shadow, since Shadow.extract is cast to it, and reports the first
 * notification posted during that run.
 */
package com.amazon.device.details.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.amazon.device.details.DeviceDetailsFactory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's and the system's part for the tests and the example, run in Robolectric.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Drops the statics that outlive one Robolectric test and keep its Application. */
    public static void reset() throws ReflectiveOperationException {
        // Setting sDeviceDetailsFactory back to null by reflection makes the next getInstance
        // build a new factory for the current Application.
        final Field factory = DeviceDetailsFactory.class.getDeclaredField("sDeviceDetailsFactory");
        factory.setAccessible(true);
        factory.set(null, null);
        // JobIntentService keeps its work enqueuers in a static map keyed by component. Clearing
        // it stops an enqueuer bound to an earlier test's Context from being reused.
        final Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Declares the partner-policy features and places the policy where the device keeps it. */
    public static void givePolicy(final Context context, final String policy) throws IOException {
        final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // Both features are declared present before the policy file is written.
        packageManager.setSystemFeature("com.fireos.sdk.naatyamlib", true);
        packageManager.setSystemFeature("com.fireos.sdk.jackson", true);
        // Any earlier policy file is overwritten. ISO-8859-1 matches the charset that
        // Properties.load uses for byte streams, which is how Naatyam.getPolicy reads this file.
        Files.write(new File(context.getFilesDir(), "naatyam_policy.properties").toPath(),
                policy.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Does what JobScheduler does with enqueued work: starts the service and hands it the work.
     *
     * @return the title of the foreground notification that the service showed, or null.
     */
    public static String runWork(final Context context, final Intent work) {
        final RecordingNotificationManager notifications =
                Shadow.extract(context.getSystemService(NotificationManager.class));
        // The list is cleared first so the returned title comes from this run only.
        notifications.posted.clear();
        final ServiceController<CacheUpdationService> controller =
                Robolectric.buildService(CacheUpdationService.class).create();
        // onHandleWork runs on the caller's thread, so the work has finished by the time the
        // service is destroyed.
        controller.get().onHandleWork(work);
        controller.destroy();
        return notifications.posted.isEmpty() ? null
                : notifications.posted.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    /** Keeps each posted notification, which stopForeground would otherwise take away. */
    @Implements(NotificationManager.class)
    public static class RecordingNotificationManager extends ShadowNotificationManager {

        private final List<Notification> posted = new ArrayList<>();

        @Implementation
        @Override
        protected void notify(final int id, final Notification notification) {
            posted.add(notification);
            // Calling super keeps the default shadow behaviour after the notification is recorded.
            super.notify(id, notification);
        }
    }
}
