/*
 * Android service that records device locations in DataBase. onStartCommand starts listening for
 * updates and registers the repeating alarm once. Each fix then reaches keepLocation, and
 * stopTracking or onDestroy undo both. The static helpers are shared with ServiceTrackingFast,
 * AlarmReceiver and MyWorker. Because of that, lastKept is common state across all of them, and
 * every kept fix measures its distance from whichever caller stored the previous one.
 */
package ir.quarivik.rahinodriver.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectLocation;

/**
 * Started and bound by MainActivity while the driver is online: keeps every fix the GPS and
 * network providers give in DataBase, and the last known one on each alarm tick.
 */
public class ServiceLocationTrack extends Service implements LocationListener {

    /**
     * Also passed to Helper.startAlarm.
     */
    private static final String TAG = "ServiceLocationTrack";
    /**
     * Static, so it outlives service restarts within the process. It is null only before the first
     * kept fix, which is why that first fix is stored with distance "0".
     */
    private static Location lastKept;
    private final IBinder binder = new LocationServiceBinder();
    private LocationManager locationManager;
    /**
     * Null whenever no alarm receiver is registered. This guards onStartCommand against
     * registering twice and the teardown methods against unregistering twice.
     */
    private AlarmReceiver alarmReceiver;

    public class LocationServiceBinder extends Binder {
        public ServiceLocationTrack getService() {
            return ServiceLocationTrack.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each start command asks again for updates, so a permission granted after the first start is
     * picked up; the same listener only replaces its old request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks for a fix at most every 30000 ms (30 s) and only after at least 20 m of movement.
        requestUpdates(this, this, 30000, 20);
        // Repeated start commands reuse the receiver from the first one.
        if (alarmReceiver == null)
            alarmReceiver = Helper.startAlarm(this, 1, TAG);
        // Asks the system to recreate the service after it is killed, and the recreated service's
        // start command requests updates again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * True when either provider is on, even if the location permission is missing.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showSettingsAlert(Context context) {
        Helper.locationEnabled(context, true);
    }

    public void stopListener() {
        locationManager.removeUpdates(this);
    }

    /**
     * Nulls the field after unregistering, so the onDestroy that follows stopSelf skips a second
     * unregister, which would throw IllegalArgumentException.
     */
    public void stopTracking() {
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Stops the listener before the service goes away, so onLocationChanged is not called on a
        // destroyed service.
        stopListener();
        if (alarmReceiver != null)
            unregisterReceiver(alarmReceiver);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        keepLocation(this, location);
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

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Listens on the GPS and network providers the device has; without the permission it does
     * nothing.
     */
    static void requestUpdates(Context context, LocationListener listener, long minTime, float minDistance) {
        if (!hasPermission(context))
            return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Skips providers the device lacks, because requesting updates from an absent provider
            // throws IllegalArgumentException.
            if (manager.getAllProviders().contains(provider))
                manager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    /**
     * Stores the fix with the date, time, metres from the previously kept fix and whether GPS is on.
     */
    static void keepLocation(Context context, Location location) {
        // The distance is rounded to whole metres, so a move of 12.6 m is stored as "13".
        String distance = lastKept == null ? "0" : String.valueOf(Math.round(Helper.measureLinearDistance(
                lastKept.getLatitude(), lastKept.getLongitude(), location.getLatitude(), location.getLongitude())));
        ObjectLocation objectLocation = new ObjectLocation(location.getLatitude(), location.getLongitude(),
                Helper.getDate(), Helper.getTime(), distance, String.valueOf(Helper.locationEnabled(context, false)));
        DataBase dataBase = new DataBase();
        // The new id is the stored count plus one: with 5 rows already kept, this fix gets id 6.
        objectLocation.setId(dataBase.locationData().size() + 1);
        dataBase.addLocation(objectLocation);
        // Updated only after the row is added, so the next fix measures from this one.
        lastKept = location;
    }

    static void keepLastKnownLocation(Context context) {
        if (!hasPermission(context))
            return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first, and the network fix is used only when GPS has none. If both are
        // null, nothing is stored.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null)
            keepLocation(context, location);
    }
}
