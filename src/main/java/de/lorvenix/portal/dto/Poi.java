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
    private String markerKey;
    private String markerText;
    private boolean selected;
    private String link;
    private String internallink_component;
    private String internallink_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public void setMarkerText(String markerText) {
        this.markerText = markerText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInternallink_component() {
        return internallink_component;
    }

    public void setInternallink_component(String internallink_component) {
        this.internallink_component = internallink_component;
    }

    public String getInternallink_id() {
        return internallink_id;
    }

    public void setInternallink_id(String internallink_id) {
        this.internallink_id = internallink_id;
    }

    private transient LatLng latLng;
    private transient int markerRes;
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
