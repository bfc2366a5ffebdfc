/*
 * Empty event class; receivers react to its type alone.
 */
package de.lorvenix.gba.event;

public class LoadModuleIconsEvent {
}
