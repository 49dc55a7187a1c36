/*
 * Runs the app inside Robolectric as a single JUnit test driven by JVM system properties, and
 * prints what happens. Each prop.NAME property is copied into the emulated system properties, and
 * the policy option names a file that becomes the app's policy. Each comma-separated broadcast
 * action is sent and, if it enqueued the job, run through AppHost.runWork. Finally, the uri option
 * is queried through the content resolver. Properties and policy are applied first, so the work
 * and the provider both see them.
 */
package com.amazon.device.details;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.amazon.device.details.listener.BootCompleteListener;
import com.amazon.device.details.service.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host, and prints what its jobs give back.
 * Options are system properties (see the README): policy, prop.NAME, broadcast and uri.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsExample {

    @Test
    public void run() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();

        for (final String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("prop.")) {
                // For example, -Dprop.ro.test.value=x overrides ro.test.value with x.
                ShadowSystemProperties.override(name.substring("prop.".length()), System.getProperty(name));
            }
        }
        final String policy = System.getProperty("policy");
        if (policy != null) {
            // The file is decoded as ISO-8859-1, and givePolicy encodes it with the same charset,
            // so its bytes reach the policy file unchanged.
            AppHost.givePolicy(app, new String(Files.readAllBytes(Paths.get(policy)), StandardCharsets.ISO_8859_1));
        }

        final String broadcasts = System.getProperty("broadcast");
        if (broadcasts != null) {
            final JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
            for (final String action : broadcasts.split(",")) {
                System.out.println("broadcast: " + action);
                final Intent intent = new Intent(action);
                app.sendBroadcast(intent);
                // Idling the main looper delivers the broadcast to its receivers before the job is
                // looked up.
                shadowOf(Looper.getMainLooper()).idle();

                // A missing pending job with id 1000, the id the receiver tests also check, means
                // this action enqueued no work.
                if (jobScheduler.getPendingJob(1000) == null) {
                    System.out.println("  no work enqueued");
                } else {
                    final List<Intent> sent = shadowOf(app).getBroadcastIntents();
                    // The count taken before the work runs lets the loop below print only the
                    // broadcasts that the work itself sent.
                    final int before = sent.size();
                    System.out.println("  notification: " + AppHost.runWork(app, intent));
                    // The job is cancelled after being run by hand, so the next action's check
                    // sees only what that action enqueued.
                    jobScheduler.cancel(1000);
                    for (final Intent broadcast : sent.subList(before, sent.size())) {
                        System.out.println("  sent: " + broadcast.getAction());
                    }
                }
                final int state = app.getPackageManager().getComponentEnabledSetting(
                        new ComponentName(app, BootCompleteListener.class));
                System.out.println("  boot receiver enabled: "
                        + (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
                // TreeMap sorts the preference keys so the output order is stable.
                System.out.println("  preferences: " + new TreeMap<>(
                        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getAll()));
            }
        }

        final String uri = System.getProperty("uri");
        if (uri != null) {
            try (Cursor cursor = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    System.out.println(cursor.getColumnName(i) + ": " + cursor.getString(i));
                }
            }
        }
    }
}
