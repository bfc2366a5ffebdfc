/*
 * A map point as the server sends it, plus three fields worked out on the device for display. The
 * transient fields are skipped by Java serialization. A deserialized Poi therefore has latLng and
 * distance null and markerRes 0 until they are set again.
 */
package de.lorvenix.portal.dto;

import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

/**
 * A point of interest on a map. latLng, markerRes and distance are filled in on the device.
 */
public class Poi implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String subtitle;
    private double latitude;
    private double longitude;
    private String marker;
    /**
     * marker and markerKey have setters, unlike the other server fields, so the device can replace
     * them.
     */
    private String markerKey;
    private String markerText;
    private boolean selected;
    private String link;
    private String internallink_component;
    private String internallink_id;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getMarkerKey() {
        return markerKey;
    }

    public void setMarkerKey(String markerKey) {
        this.markerKey = markerKey;
    }

    public String getMarkerText() {
        return markerText;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getLink() {
        return link;
    }

    public String getInternallink_component() {
        return internallink_component;
    }

    public String getInternallink_id() {
        return internallink_id;
    }

    /**
     * Not part of the serialized form; each must be set again after a Poi is restored.
     */
    private transient LatLng latLng;
    /**
     * 0 means no marker resource has been set yet.
     */
    private transient int markerRes;
    /**
     * Boxed so that null means no distance has been computed yet; the setter takes a primitive, so
     * it cannot reset the distance to null.
     */
    private transient Double distance;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getMarkerRes() {
        return markerRes;
    }

    public void setMarkerRes(int markerRes) {
        this.markerRes = markerRes;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

}
