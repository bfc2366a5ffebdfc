/*
 * Empty event that asks for the current booklet to be sent to the server.
 */
package de.lorvenix.gba.component.bonusbooklet;

public class SyncBookletRequest {
    public SyncBookletRequest() {
        super();
    }
}
