/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Play services location): the
 * priority constant the app passes to getCurrentLocation.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
