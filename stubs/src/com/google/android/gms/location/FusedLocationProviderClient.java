/*
 * Plain stand-in for the fused location provider (com.google.android.gms.location), which runs in
 * Google Play services, a host program this machine lacks. Only the members the app calls; the
 * locations come from the platform LocationManager. Updates
 * are sent to the given PendingIntent, as the real client does.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private static final Map<PendingIntent, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent callback) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> {
            ArrayList<Location> locations = new ArrayList<>();
            locations.add(location);
            try {
                callback.send(context, 0, new Intent().putParcelableArrayListExtra(LocationResult.EXTRA_LOCATIONS, locations));
            } catch (PendingIntent.CanceledException e) {
                removeLocationUpdates(callback);
            }
        };
        LISTENERS.put(callback, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, listener, Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null)
            locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
