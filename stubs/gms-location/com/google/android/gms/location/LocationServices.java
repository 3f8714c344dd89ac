/*
 * Stand-in for com.google.android.gms.location.LocationServices (Play services location): the
 * fused client it hands out answers from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
