package ir.quarivik.rahinodriver.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic job (tag "locationUpdate") that keeps the last known fix while the driver is online.
 */
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        ServiceLocationTrack.keepLastKnownLocation(getApplicationContext());
        return Result.success();
    }
}
