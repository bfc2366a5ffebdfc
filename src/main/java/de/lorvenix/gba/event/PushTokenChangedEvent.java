/*
 * Event carrying a token string in a public field.
 */
package de.lorvenix.gba.event;

public class PushTokenChangedEvent {
    public String token;

    public PushTokenChangedEvent(String token) {
        this.token = token;
    }
}
