package com.amazon.device.details.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.details.service.CacheUpdationService;

import lombok.NonNull;

@SuppressWarnings("squid:S1217")
public class PropertyUpdateListener extends BroadcastReceiver {

    @Override
    public void onReceive(final @NonNull Context context, final @NonNull Intent intent) {

        //As a Broadcast receiver we don't care what intent action is.
        //Whenever a valid broadcast comes we will have to update our cache.
        //That's why we put a boolean='shouldForceUpdateCache' extra true.
        intent.putExtra("shouldForceUpdateCache", true);

        // A true flag makes the service skip the isDataCached check and reload the policy even
        // when data is already cached.
        CacheUpdationService.enqueueWork(context, intent);
    }
}
