/*
 * Plain stand-in for the Google Maps API (com.google.android.gms.maps): the map is drawn by Google
 * Play services, a host program this machine lacks. Only the members the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
