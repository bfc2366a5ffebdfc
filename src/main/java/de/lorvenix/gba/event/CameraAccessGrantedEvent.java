/*
 * Carries no data; receivers act on its type alone.
 */
package de.lorvenix.gba.event;

public class CameraAccessGrantedEvent {

}
