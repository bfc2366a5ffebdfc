/*
 * Read-only beacon definition as received; only getters are exposed, so nothing on the device
 * changes it.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * A configured iBeacon: its identifiers, the proximity that triggers it and its message.
 */
public class Beacon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String uuid;
    /**
     * Major and minor are boxed, so null means the value was absent, which differs from 0.
     */
    private Integer majorVersion;
    private Integer minorVersion;
    private String proximity;
    private String message;
    /**
     * enabled stays false unless the data sets it.
     */
    private boolean enabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getMajorVersion() {
        return majorVersion;
    }

    public Integer getMinorVersion() {
        return minorVersion;
    }

    public String getProximity() {
        return proximity;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
