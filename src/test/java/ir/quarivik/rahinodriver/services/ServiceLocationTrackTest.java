/*
 * Runs the location-tracking service under Robolectric and checks that a fix reaching it lands in
 * DataBase.getlocations() as a four-decimal "lat,lng" string, and that a fix sent after
 * stopListener does not. Fine and coarse location permissions are granted and the GPS provider is
 * enabled before the service is built, because canGetLocation is asserted straight after start.
 * Each simulated fix is followed by idling the main looper, so the queued listener callback runs
 * before the assertion. For example, fix(35.7, 51.4) is expected as "35.7000,51.4000".
 */
package ir.quarivik.rahinodriver.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import ir.quarivik.rahinodriver.dataBase.DataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocationTrackTest {

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void keepsEachFixUntilTheListenerStops() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // startCommand(0, 1) calls onStartCommand after create, with no flags and start id 1.
        ServiceLocationTrack service = Robolectric.buildService(ServiceLocationTrack.class)
                .create().startCommand(0, 1).get();
        assertTrue(service.canGetLocation());

        shadowOf(manager).simulateLocation(fix(35.7, 51.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataBase.getlocations().contains("35.7000,51.4000"));

        service.stopListener();
        // Past the service's minimum interval, so only the removed listener keeps this one out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        shadowOf(manager).simulateLocation(fix(36.1, 52.2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataBase.getlocations().contains("36.1000,52.2000"));
    }
}
