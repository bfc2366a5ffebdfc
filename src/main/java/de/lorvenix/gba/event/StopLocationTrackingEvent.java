package de.lorvenix.gba.event;

/**
 * Stoppt das Location Tracking
 */
public class StopLocationTrackingEvent {
}
