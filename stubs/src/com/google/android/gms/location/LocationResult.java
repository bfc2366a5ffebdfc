/*
 * Plain stand-in for the fused location provider (com.google.android.gms.location), which runs in
 * Google Play services, a host program this machine lacks. Only the members the app calls; the
 * locations come from the platform LocationManager. The
 * locations an update intent carries.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationResult {

    static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult extractResult(Intent intent) {
        ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return locations == null || locations.isEmpty() ? null : new LocationResult(locations);
    }

    public Location getLastLocation() {
        return locations.get(locations.size() - 1);
    }
}
