/*
 * Robolectric tests of the boot receiver. A BOOT_COMPLETED broadcast must enqueue job 1000 and
 * disable the receiver's component, and running that work through AppHost.runWork fills the
 * preference cache from the policy only once. Any other action, passed straight to onReceive, must
 * leave both unchanged.
 */
package com.amazon.device.details.listener;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.amazon.device.details.service.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteListenerTest {

    private Application app;
    private ComponentName receiver;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        receiver = new ComponentName(app, BootCompleteListener.class);
    }

    @Test
    public void bootEnqueuesTheJobDisablesItselfAndTheWorkFillsTheCacheOnce() throws Exception {
        AppHost.givePolicy(app, "system.ro.nrdp.oemmodel=first\n");
        final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        // The broadcast is only queued until the main looper is idled; after that the receiver has
        // run and the job can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1000));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));

        final SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // This runs the enqueued work as the job scheduler would, with the boot intent. The
        // policy's system.ro.nrdp.oemmodel ends up under the same key in preferences.
        AppHost.runWork(app, boot);
        assertEquals("first", preferences.getString("system.ro.nrdp.oemmodel", null));

        // Already cached: a later boot's work leaves the cache as it is.
        AppHost.givePolicy(app, "system.ro.nrdp.oemmodel=second\n");
        AppHost.runWork(app, boot);
        assertEquals("first", preferences.getString("system.ro.nrdp.oemmodel", null));
    }

    @Test
    public void anotherActionLeavesTheReceiverEnabledAndEnqueuesNothing() {
        // Calling onReceive directly skips broadcast delivery, so no looper idle is needed.
        new BootCompleteListener().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));

        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(1000));
        // DEFAULT is what the package manager reports while nothing has set the component's state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
