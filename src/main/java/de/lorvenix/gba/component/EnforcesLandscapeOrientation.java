package de.lorvenix.gba.component;

/**
 * Marks fragments that always use landscape layout
 */
public interface EnforcesLandscapeOrientation {

}
