/*
 * Each run makes the same prefs check as AlarmReceiver and returns success regardless, so
 * WorkManager never retries a run, even when beacons are off.
 */
package com.belbetix.fusefm.blescanner;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic work of MainActivity.doWorkManger: does what AlarmReceiver does.
 */
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AlarmReceiver.keepBeaconServiceRunning(getApplicationContext());
        return Result.success();
    }
}
