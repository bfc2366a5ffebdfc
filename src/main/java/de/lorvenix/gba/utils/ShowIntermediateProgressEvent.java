package de.lorvenix.gba.utils;

/**
 * Posted before and after a component activation; each post toggles the global progress.
 */
public class ShowIntermediateProgressEvent {
}
