/*
 * One tracked item. The device fills in its tracker id, device id, PIN, position and update time,
 * and reads back its marker and position. pinCode and lastPositionUpdate can only be written here.
 */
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
    /**
     * The array is stored and returned as it is, not copied, so writing into it changes this
     * item's position.
     */
    private double[] position;
    private Date lastPositionUpdate;

    public void setItemTrackerId(String itemTrackerId) {
        this.itemTrackerId = itemTrackerId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getMarker() {
        return marker;
    }

    public double[] getPosition() {
        return position;
    }

    public void setPosition(double[] position) {
        this.position = position;
    }

    public void setLastPositionUpdate(Date lastPositionUpdate) {
        this.lastPositionUpdate = lastPositionUpdate;
    }

}
