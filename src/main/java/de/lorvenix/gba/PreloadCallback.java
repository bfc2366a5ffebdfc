/*
 * Reports preload progress as a current count out of a total.
 */
package de.lorvenix.gba;

public interface PreloadCallback {

    void progress(int current, int total);

}
