/*
 * Plain stand-in for the fused location provider (com.google.android.gms.location), which runs in
 * Google Play services, a host program this machine lacks. Only the members the app calls; the
 * locations come from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }
}
