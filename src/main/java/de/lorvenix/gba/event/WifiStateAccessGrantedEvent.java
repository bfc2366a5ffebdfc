package de.lorvenix.gba.event;

/**
 * wird genutzt um Die ErteilLungszugriff zu signalisieren.
 */
public class WifiStateAccessGrantedEvent {
}
