/*
 * Wraps one Location, stored as given in a public field.
 */
package de.lorvenix.gba.event;

import android.location.Location;

public class LocationUpdateEvent {
    public Location location;

    public LocationUpdateEvent(Location l) {
        this.location = l;
    }

}
