package de.lorvenix.portal.dto;

import java.io.Serializable;

/**
 * A configured iBeacon: its identifiers, the proximity that triggers it and the component it activates.
 */
public class Beacon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String uuid;
    private Integer majorVersion;
    private Integer minorVersion;
    private String proximity;
    private String message;
    private boolean enabled;
    private String componentRef;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(Integer majorVersion) {
        this.majorVersion = majorVersion;
    }

    public Integer getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(Integer minorVersion) {
        this.minorVersion = minorVersion;
    }

    public String getProximity() {
        return proximity;
    }

    public void setProximity(String proximity) {
        this.proximity = proximity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getComponentRef() {
        return componentRef;
    }

    public void setComponentRef(String componentRef) {
        this.componentRef = componentRef;
    }

}
