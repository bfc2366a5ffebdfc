/*
 * Event with one flag, startListener, which is false unless the second constructor passes true.
 */
package de.lorvenix.gba.event;

public class RequestLocationEvent {

    public boolean startListener = false;
    public RequestLocationEvent() { }
    public RequestLocationEvent(boolean startLocationListener) {
        this.startListener = startLocationListener;
    }

}
