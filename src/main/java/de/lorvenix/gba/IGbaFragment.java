/*
 * Lets a fragment report, as an int, the screen orientation it requests.
 */
package de.lorvenix.gba;

public interface IGbaFragment {

    public int getRequestedOrientation();

}
