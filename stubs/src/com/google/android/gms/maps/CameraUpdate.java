/*
 * Plain stand-in for the Google Maps API (com.google.android.gms.maps): the map is drawn by Google
 * Play services, a host program this machine lacks. Only the members the app calls. A camera
 * position: its target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
