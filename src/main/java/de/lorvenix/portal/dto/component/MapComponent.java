/*
 * Read-only map settings: points, marker legend, starting centre and zoom, map type, and whether
 * to show the user's position.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.Poi;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Map component: its POIs, the marker keys with their legend labels, centre, zoom and map type.
 */
public class MapComponent extends Component implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The getters return these lists themselves, so changes by callers alter the component.
     */
    private List<Poi> pois = new ArrayList<Poi>();
    /**
     * Two separate lists; nothing here keeps them the same length.
     */
    private List<String> markersUsed = new ArrayList<String>();
    private List<String> markerLabels = new ArrayList<String>();
    private double latitude;
    private double longitude;
    /**
     * The map type is kept as the int code sent and is not translated here.
     */
    private int mapType;
    /**
     * The zoom and the centre are 0 unless the data sets them.
     */
    private float zoomLevel;
    private boolean showUserLocation;

    public List<Poi> getPois() {
        return pois;
    }

    public List<String> getMarkersUsed() {
        return markersUsed;
    }

    public List<String> getMarkerLabels() {
        return markerLabels;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMapType() {
        return mapType;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public boolean isShowUserLocation() {
        return showUserLocation;
    }

}
