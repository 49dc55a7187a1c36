package com.amazon.device.details.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.JobIntentService;

import com.amazon.device.details.DeviceDetailsFactory;
import com.amazon.device.details.R;
import com.amazon.device.details.common.utils.SLog;
import com.amazon.device.details.helper.NaatyamHelper;
import com.amazon.device.details.helper.SharedPreferenceDAO;
import com.amazon.device.details.utils.JobConstants;
import com.amazon.device.details.utils.NotificationConstants;
import com.amazon.org.codehaus.jackson.map.ObjectMapper;

import java.util.Collections;
import java.util.Map;

import lombok.NonNull;

/**
 * Reloads the Naatyam policy into SharedPreferences on a background thread, showing a foreground
 * notification while it runs.
 */
public class CacheUpdationService extends JobIntentService {
    private static final String TAG = "DDC_CacheUpdation";

    private static final String CHANNEL_ID = "deviceDetailsChannelId";

    /**
     * JobIntentService requires the same job id for all work enqueued for one service class, so
     * CACHE_UPDATION_JOB_ID must not change between callers.
     */
    public static void enqueueWork(final @NonNull Context context,
                                   final @NonNull Intent work) {
        //The id for this service is 1000.
        enqueueWork(context, CacheUpdationService.class, JobConstants.CACHE_UPDATION_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(final @NonNull Intent intent) {
        final Context appContext = getApplicationContext();

        final DeviceDetailsFactory deviceDetailsFactory = DeviceDetailsFactory.getInstance(appContext);
        final NaatyamHelper naatyamHelper = deviceDetailsFactory.getNaatyamHelper();
        final SharedPreferenceDAO sharedPreferenceDAO = deviceDetailsFactory.getSharedPreferenceDAO();
        final ObjectMapper objectMapper = deviceDetailsFactory.getObjectMapper();

        final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        //Run as a foreground service while the cache is being updated.
        startForeground(appContext, notificationManager);
        checkAndUpdateSharedPreference(appContext, naatyamHelper, sharedPreferenceDAO, intent, objectMapper);
        stopForeground();
    }

    /**
     * Update the shared preference with the naatyam values, unless they are already cached
     * and no forced update is requested.
     * @param intent : The intent with which the service was started which has a boolean extra
     * 'shouldForceUpdateCache' which indicates if we should force update the cache.
     */
    @VisibleForTesting
    void checkAndUpdateSharedPreference(final @NonNull Context appContext,
                                        final @NonNull NaatyamHelper naatyamHelper,
                                        final @NonNull SharedPreferenceDAO sharedPreferenceDAO,
                                        final @NonNull Intent intent,
                                        final @NonNull ObjectMapper objectMapper) {
        // A missing extra counts as false, so only the cached flag decides whether to update.
        boolean shouldForceUpdate = intent.getBooleanExtra("shouldForceUpdateCache", false);

        // This key must match the one passed to putValues below, or the cached check never sees
        // the stored flag.
        if (!shouldForceUpdate && sharedPreferenceDAO.isDataCached("naatyamProperties")) {
            SLog.i(TAG, "Not Updating Cache");
        } else {
            final Map<String, String> propertyMap = naatyamHelper.getPolicy();

            //Replace the previously cached naatyam properties.
            sharedPreferenceDAO.putValues(Collections.emptyMap(), propertyMap, "naatyamProperties");

            //Send a broadcast if the naatyam values received are not empty.
            if (!propertyMap.isEmpty()) {
                sendPropertyUpdateGlobalBroadcast(appContext);
            }
        }
    }

    private void sendPropertyUpdateGlobalBroadcast(final Context appContext) {
        SLog.i(TAG, "Sending property update broadcast");
        final Intent propertyUpdateIntent = new Intent();
        propertyUpdateIntent.setAction("com.amazon.device.details.PROPERTY_UPDATE");
        appContext.sendBroadcast(propertyUpdateIntent);
    }

    /**
     * Runs the service in the foreground with a notification.
     *
     * @param appContext the application context.
     */
    private void startForeground(final @NonNull Context appContext, final @NonNull NotificationManager notificationManager) {
        final Notification.Builder notificationBuilder;
        //Notification channels are needed from Android O (SDK 26) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values does nothing, so calling
            // this on every job is harmless.
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getApplicationContext().getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            notificationBuilder = new Notification.Builder(appContext);
        }

        final Notification notification = notificationBuilder
                .setContentTitle(appContext.getResources().getString(R.string.cache_updation))
                .setSmallIcon(R.drawable.ic_launcher).build();

        // The notification id must be non-zero for startForeground.
        startForeground(NotificationConstants.CACHE_UPDATION_NOTIFICATION_ID, notification);
    }

    /**
     * Leaves the foreground state and removes the notification.
     */
    private void stopForeground() {
        stopForeground(true);
    }
}
