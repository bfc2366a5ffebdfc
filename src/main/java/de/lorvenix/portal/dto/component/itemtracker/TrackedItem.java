package de.lorvenix.portal.dto.component.itemtracker;

import java.io.Serializable;
import java.util.Date;

/**
 * An item of an item tracker: its marker and last position ({longitude, latitude}).
 */
public class TrackedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String itemTrackerId;
    private String deviceId;
    private String pinCode;
    private String name;
    private String marker;
    private double[] position;
    private Date lastPositionUpdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemTrackerId() {
        return itemTrackerId;
    }

    public void setItemTrackerId(String itemTrackerId) {
        this.itemTrackerId = itemTrackerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public double[] getPosition() {
        return position;
    }

    public void setPosition(double[] position) {
        this.position = position;
    }

    public Date getLastPositionUpdate() {
        return lastPositionUpdate;
    }

    public void setLastPositionUpdate(Date lastPositionUpdate) {
        this.lastPositionUpdate = lastPositionUpdate;
    }

}
