/*
 * Stand-in for Play services location (com.google.android.gms:play-services-location): its client
 * needs the Play services app, which Robolectric has not. Only the members the app calls, handing on
 * to android.location.LocationManager; Tasks come from the real play-services-tasks package.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
