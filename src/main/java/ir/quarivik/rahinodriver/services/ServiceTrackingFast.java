package ir.quarivik.rahinodriver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import ir.quarivik.rahinodriver.fragments.Fragment1MapCedar;

/**
 * Started on every resume of the trip map: keeps a fix every few seconds and stops itself at the
 * first fix that arrives once the map is no longer in front.
 */
public class ServiceTrackingFast extends Service implements LocationListener {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceLocationTrack.requestUpdates(this, this, 3000, 0);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (Fragment1MapCedar.isInMap)
            ServiceLocationTrack.keepLocation(this, location);
        else
            stopSelf();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
