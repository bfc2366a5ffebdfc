/*
 * Event without fields; its type is the whole message.
 */
package de.lorvenix.gba.event;

public class ExtStorageAccessGrantedEvent {
}
