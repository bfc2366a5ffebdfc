/*
 * Plain data holder for one crash: app and device identifiers, a system description, a timestamp
 * and the stack trace text, each with a getter and setter.
 */
package de.lorvenix.gba.exception;

import java.util.Date;

public class CrashReport {
    private String appId;
    private String deviceId;
    private String system;
    /**
     * CustomUncaughtExceptionHandler fills the other four fields but not this one, so reports it
     * builds carry a null timestamp.
     */
    private Date timestamp;
    /**
     * Holds the text written by Throwable.printStackTrace, not a structured trace.
     */
    private String stackTrace;

    public String getAppId() {
        return appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getSystem() {
        return system;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
