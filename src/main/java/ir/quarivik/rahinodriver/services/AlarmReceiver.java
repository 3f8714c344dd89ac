package ir.quarivik.rahinodriver.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by Helper.startAlarm; each tick of the repeating alarm keeps the last known fix.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceLocationTrack.keepLastKnownLocation(context);
    }
}
