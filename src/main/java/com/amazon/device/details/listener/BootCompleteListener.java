/*
 * Handles the boot-completed broadcast by queuing a non-forced cache update on
 * CacheUpdationService and then disabling its own component. After that it no longer receives
 * broadcasts until it is enabled again. Broadcasts with any other action are only logged, and the
 * receiver stays enabled for them.
 */
package com.amazon.device.details.listener;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.amazon.device.details.common.utils.SLog;
import com.amazon.device.details.service.CacheUpdationService;

import lombok.NonNull;

@SuppressWarnings("squid:S1217")
public class BootCompleteListener extends BroadcastReceiver {

    private static final String TAG = "DDC_BootCompleteLisner";

    @Override
    public void onReceive(final @NonNull Context context, final @NonNull Intent intent) {
        final String intentAction = intent.getAction();
        SLog.i(TAG, "Broadcast Received with action : " + intentAction);

        if (!Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
            SLog.e(TAG, "Received invalid Broadcast action " + intentAction);
        } else {
            //After a reboot, update the device details cache unless it is already cached.
            intent.putExtra("shouldForceUpdateCache", false);
            // The received intent itself becomes the work item, carrying the false flag so an
            // already cached result is kept.
            CacheUpdationService.enqueueWork(context, intent);

            // Disable BootCompleteListener after this broadcast.
            final PackageManager packageManager = context.getPackageManager();
            final ComponentName componentName = new ComponentName(context, BootCompleteListener.class);
            // DONT_KILL_APP stops the system from killing the app's process when this component's
            // state changes.
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
